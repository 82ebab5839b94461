/*
 * Carries one document event as a mutable message: which document by docKey, whether it is cloud
 * or local, and what was done. All three fields stay null until their setters run.
 */
package cc.norsavio.doc.base.event;

/**
 * 文档事件: 哪篇文档(docKey), 云端或本地, 做了什么
 */
public class HandleEventMsg {

    public enum Way {
        CLOUD, LOCAL
    }

    /**
     * 新增, 修改, 移动, 删除, 放弃
     */
    public enum Type {
        INSERT, UPDATE, MOVE, DEL, ABAN
    }

    private String docKey;
    private Way way;
    private Type type;

    public String getDocKey() {
        return docKey;
    }

    public void setDocKey(String docKey) {
        this.docKey = docKey;
    }

    public Way getWay() {
        return way;
    }

    public void setWay(Way way) {
        this.way = way;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
