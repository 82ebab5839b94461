package cc.norsavio.lib.bean;

/**
 * Answer of getTemplateDownAddr: the encrypted file address (empty without entitlement) and the
 * entitlement it was decided on.
 */
public class TemplateDownAddrBean extends ResultBean<TemplateDownAddrBean.DataBean> {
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
