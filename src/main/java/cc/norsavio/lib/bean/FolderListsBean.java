package cc.norsavio.lib.bean;

import java.util.List;

/**
 * Answer of getFolderLists: the user's cloud folders.
 */
public class FolderListsBean {
    private int stateCode;
    private String msg;
    private List<FolderBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public List<FolderBean> getData() {
        return data;
    }
}
