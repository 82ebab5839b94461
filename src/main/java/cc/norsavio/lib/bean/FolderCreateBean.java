package cc.norsavio.lib.bean;

/**
 * Answer of createFolder: the new folder.
 */
public class FolderCreateBean {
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
