package cc.norsavio.lib.bean;

import java.util.List;

/**
 * The logged-in user. It is stored whole as JSON (SharedUtils userInfo), and readers of that JSON
 * look for the keys "token" and "isQuit", so the field names stay as they are.
 */
public class UserBean {
    private long id;
    private String unionid;
    private String nickname;
    /**
     * Account type, kept by dblib with the user.
     */
    private int type;
    /**
     * 0 = withdrawn or disabled.
     */
    private int status;
    private String token;
    private boolean isQuit;
    private InfoBean info;
    private UserBindingBean binding;
    private List<UserVipBean> vips;

    public long getId() {
        return id;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public boolean isQuit() {
        return isQuit;
    }

    public void setQuit(boolean quit) {
        isQuit = quit;
    }

    public InfoBean getInfo() {
        return info;
    }

    public UserBindingBean getBinding() {
        return binding;
    }

    public void setBinding(UserBindingBean binding) {
        this.binding = binding;
    }

    public List<UserVipBean> getVips() {
        return vips;
    }

    /**
     * Profile details.
     */
    public static class InfoBean {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
