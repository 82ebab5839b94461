/*
 * Holder passed to BaseSlideActivity.exportDocument. There Gson writes its fields into the page
 * call under their own names: label, produceID, contentPropagator and propagateID.
 */
package cc.norsavio.slidelib.bean;

/**
 * AI 生成内容标识(导出 PPTX 时写入): 标签(1 为 AI 生成), 生成方、传播方、传播 id
 */
public class AIGCBean {
    /**
     * Set from Java through setLabel and read only by serialisation; an unset label goes out as 0.
     */
    private int label;
    private String produceID;
    private String contentPropagator;
    private String propagateID;

    public void setLabel(int label) {
        this.label = label;
    }

    public String getProduceID() {
        return produceID;
    }

    public void setProduceID(String produceID) {
        this.produceID = produceID;
    }

    public String getContentPropagator() {
        return contentPropagator;
    }

    public void setContentPropagator(String contentPropagator) {
        this.contentPropagator = contentPropagator;
    }

    public String getPropagateID() {
        return propagateID;
    }

    public void setPropagateID(String propagateID) {
        this.propagateID = propagateID;
    }
}
