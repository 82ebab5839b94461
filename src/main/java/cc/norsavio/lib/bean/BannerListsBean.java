package cc.norsavio.lib.bean;

import java.util.List;

/**
 * Answer of getBannerLists: one BannerBean per requested group id.
 */
public class BannerListsBean {
    private int stateCode;
    private String msg;
    private List<BannerBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public List<BannerBean> getData() {
        return data;
    }
}
