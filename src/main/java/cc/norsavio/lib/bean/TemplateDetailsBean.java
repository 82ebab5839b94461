/*
 * Maps a template's details answer: DataBean holds the template's fields, its page images, an
 * InfoBean of descriptive extras, recommended templates and the user's collect state. All values
 * come from the answer through getters, and collect alone has a setter, so a caller can update it
 * in place. Numbers are primitive and read 0 when absent, while lists and nested beans read null.
 */
package cc.norsavio.lib.bean;

import java.util.List;

/**
 * Answer of getTemplateDetails; 30001 = no such template.
 */
public class TemplateDetailsBean extends ResultBean<TemplateDetailsBean.DataBean> {
    public static class DataBean {
        private String title;
        private String imgUrl;
        private int editType;
        private int categoryItemId;
        private float price;
        private int broNum;
        private int colNum;
        /**
         * Page image urls.
         */
        private List<String> images;
        private InfoBean info;
        /**
         * Recommends reuse TemplateBean, the same type as list entries, so each id is an int.
         */
        private List<TemplateBean> recommends;
        /**
         * The user's collect, null when not collected.
         */
        private UserCollectBean collect;

        public String getTitle() {
            return title;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getEditType() {
            return editType;
        }

        public int getCategoryItemId() {
            return categoryItemId;
        }

        public float getPrice() {
            return price;
        }

        public int getBroNum() {
            return broNum;
        }

        public int getColNum() {
            return colNum;
        }

        public List<String> getImages() {
            return images;
        }

        public InfoBean getInfo() {
            return info;
        }

        public List<TemplateBean> getRecommends() {
            return recommends;
        }

        public UserCollectBean getCollect() {
            return collect;
        }

        /**
         * The only setter here; setting null marks the template as not collected, per the field's
         * rule.
         */
        public void setCollect(UserCollectBean collect) {
            this.collect = collect;
        }
    }

    public static class InfoBean {
        private String videoAddr;
        private String description;
        private String colors;
        /**
         * pageNum reads 0 when absent.
         */
        private int pageNum;
        private String code;

        public String getVideoAddr() {
            return videoAddr;
        }

        public String getDescription() {
            return description;
        }

        public String getColors() {
            return colors;
        }

        public int getPageNum() {
            return pageNum;
        }

        public String getCode() {
            return code;
        }
    }
}
