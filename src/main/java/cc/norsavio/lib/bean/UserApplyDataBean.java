package cc.norsavio.lib.bean;

/**
 * Answer of userApply: whether the user may use a template.
 */
public class UserApplyDataBean {
    private int stateCode;
    private String msg;
    private ApplyBean data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public ApplyBean getData() {
        return data;
    }
}
