package cc.norsavio.lib.bean;

/**
 * A template in a list.
 */
public class TemplateBean {
    /**
     * int: passed on as the "id" extra, read back with getIntExtra.
     */
    private int id;
    private String title;
    private String imgUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
