/*
 * Carries one save event for a presentation document as a mutable message built through setters.
 * Only docId, type, cloud and pos have getters; filePath, version, edited, prev and timeStamp can
 * only be written here.
 */
package cc.norsavio.doc.base.event;

/**
 * 演示文档保存事件: 变更(CHANGE)或历史版本(HISTORY), 云端与否, 版本及差异记录位置
 */
public class SaveEventMsg {

    public enum Type {
        CHANGE, HISTORY
    }

    private Long docId;
    private Type type;
    private boolean cloud;
    private String filePath;
    private int version;
    /**
     * edited is a boxed Boolean, so it stays null until set, while cloud defaults to false.
     */
    private Boolean edited;
    private Long prev;
    private Long pos;
    /**
     * timeStamp is a primitive long, so an event sent without setting it carries 0.
     */
    private long timeStamp;

    public Long getDocId() {
        return docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isCloud() {
        return cloud;
    }

    public void setCloud(boolean cloud) {
        this.cloud = cloud;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setEdited(Boolean edited) {
        this.edited = edited;
    }

    public void setPrev(Long prev) {
        this.prev = prev;
    }

    public Long getPos() {
        return pos;
    }

    public void setPos(Long pos) {
        this.pos = pos;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
