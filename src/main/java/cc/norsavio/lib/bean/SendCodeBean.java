package cc.norsavio.lib.bean;

/**
 * Answer of sendSms: data.code is "OK" when the code went out.
 */
public class SendCodeBean {
    private int stateCode;
    private String msg;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
