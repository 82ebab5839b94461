package cc.norsavio.lib.bean;

import java.util.List;

/**
 * Answer of getCategoryLists.
 */
public class CategoryListsBean {
    private int stateCode;
    private String msg;
    private List<CategoryBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public List<CategoryBean> getData() {
        return data;
    }
}
