package cc.norsavio.sharelib.bean;

/**
 * 链接分享的内容: 标题, 描述, 缩略图, 大图, 小程序路径, 链接
 */
public class ShareDataBean {
    public String title, description, thumbUrl, imageUrl, mpPath, url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMpPath(String mpPath) {
        this.mpPath = mpPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
