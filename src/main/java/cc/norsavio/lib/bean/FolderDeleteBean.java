package cc.norsavio.lib.bean;

/**
 * Answer of deleteFolder.
 */
public class FolderDeleteBean {
    private int stateCode;
    private String msg;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }
}
