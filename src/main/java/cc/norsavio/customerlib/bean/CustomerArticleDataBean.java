/*
 * Plain data holder with public fields and setters only; Serializable, so it can travel in an
 * Intent extra or Bundle.
 */
package cc.norsavio.customerlib.bean;

import java.io.Serializable;

/**
 * 客服页带上的咨询内容(如一个模板): 标题, 图片, 描述, 链接, 发送按钮
 */
public class CustomerArticleDataBean implements Serializable {
    /**
     * All text fields start as null; actionTextColor is stored as text and not parsed here.
     */
    public String title, picture, desc, note, url, actionText, actionTextColor;
    /**
     * Stays 0 until setSendByUser is called.
     */
    public int sendByUser;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setActionTextColor(String actionTextColor) {
        this.actionTextColor = actionTextColor;
    }

    public void setSendByUser(int sendByUser) {
        this.sendByUser = sendByUser;
    }
}
