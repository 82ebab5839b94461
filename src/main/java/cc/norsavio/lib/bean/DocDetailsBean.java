package cc.norsavio.lib.bean;

/**
 * Answer of getDocDetails(id): where the content of a cloud document stands.
 */
public class DocDetailsBean {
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
