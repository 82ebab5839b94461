package cc.norsavio.lib.bean;

/**
 * Answer of getTemplateDownAddr: the encrypted file address (empty without entitlement) and the
 * entitlement it was decided on.
 */
public class TemplateDownAddrBean {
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
        private String downAddr;
        private ApplyBean apply;

        public String getDownAddr() {
            return downAddr;
        }

        public ApplyBean getApply() {
            return apply;
        }
    }
}
