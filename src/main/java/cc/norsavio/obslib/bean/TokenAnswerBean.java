package cc.norsavio.obslib.bean;

/**
 * Answer of a token call: stateCode 0 means data holds the token.
 */
public class TokenAnswerBean<T> {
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
