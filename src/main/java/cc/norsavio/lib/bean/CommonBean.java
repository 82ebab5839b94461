package cc.norsavio.lib.bean;

/**
 * Answer of exit: stateCode 0 (or 60009, token already expired) means logged out.
 */
public class CommonBean {
    private int stateCode;
    private String msg;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }
}
