package cc.norsavio.lib.bean;

/**
 * Answer of createDoc: the cloud document, with its server id.
 */
public class CreateDocBean {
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
