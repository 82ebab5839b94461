package cc.norsavio.lib.bean;

import java.util.List;

/**
 * The VIP catalogue.
 */
public class VipListsBean {
    private int stateCode;
    private String msg;
    private List<VipBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public List<VipBean> getData() {
        return data;
    }
}
