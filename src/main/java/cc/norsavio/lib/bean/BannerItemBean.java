package cc.norsavio.lib.bean;

/**
 * One picture of a banner group.
 */
public class BannerItemBean {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
