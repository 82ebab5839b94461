package cc.norsavio.lib.bean;

/**
 * Answer of sendSms: data.code is "OK" when the code went out.
 */
public class SendCodeBean extends ResultBean<SendCodeBean.DataBean> {
    public static class DataBean {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
