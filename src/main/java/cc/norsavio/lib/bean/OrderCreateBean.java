package cc.norsavio.lib.bean;

/**
 * Answer of orderCreate: the new (unpaid) order.
 */
public class OrderCreateBean {
    private int stateCode;
    private String msg;
    private OrderBean data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public OrderBean getData() {
        return data;
    }
}
