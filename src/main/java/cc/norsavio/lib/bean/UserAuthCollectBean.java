package cc.norsavio.lib.bean;

/**
 * Answer of collect: data is the new collect, null after a cancel; 60024 = already collected, 60025 = not collected.
 */
public class UserAuthCollectBean {
    private int stateCode;
    private String msg;
    private UserCollectBean data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public UserCollectBean getData() {
        return data;
    }
}
