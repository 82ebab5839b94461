package cc.norsavio.lib.bean;

/**
 * The mobile number bound to the account and its password; an empty value means not bound / not
 * set.
 */
public class UserBindingBean {
    private String mobile;
    private String pwd;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
