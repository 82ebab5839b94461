package cc.norsavio.lib.bean;

/**
 * Answer of updateFolder: the renamed folder.
 */
public class FolderUpdateBean {
    private int stateCode;
    private String msg;
    private FolderBean data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public FolderBean getData() {
        return data;
    }
}
