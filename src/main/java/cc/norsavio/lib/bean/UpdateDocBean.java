package cc.norsavio.lib.bean;

/**
 * Answer of updateDoc: the changed cloud document, with its key k.
 */
public class UpdateDocBean {
    private int stateCode;
    private String msg;
    private DocBean data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public DocBean getData() {
        return data;
    }
}
