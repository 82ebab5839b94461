package cc.norsavio.lib.bean;

/**
 * One picture of a banner group, and what a tap on it opens (type): "template" the template
 * templateId, "lists" the templates of categoryId, "web" the page url.
 */
public class BannerItemBean {
    private String imgUrl;
    private String type;
    private int templateId;
    private int categoryId;
    private String url;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getType() {
        return type;
    }

    public int getTemplateId() {
        return templateId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getUrl() {
        return url;
    }
}
