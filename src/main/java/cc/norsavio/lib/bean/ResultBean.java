package cc.norsavio.lib.bean;

/**
 * An answer of the app's API: stateCode 0 = done (60009 = login expired), msg, and its data.
 */
public class ResultBean<T> {
    private int stateCode;
    private String msg;
    private T data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
