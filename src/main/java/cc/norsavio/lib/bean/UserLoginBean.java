package cc.norsavio.lib.bean;

/**
 * Answer of start, login, register, resetPwd and binding: the user in data.
 */
public class UserLoginBean {
    private int stateCode;
    private String msg;
    private UserBean data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public UserBean getData() {
        return data;
    }
}
