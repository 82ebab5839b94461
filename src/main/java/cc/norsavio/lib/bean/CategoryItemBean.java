package cc.norsavio.lib.bean;

/**
 * A sub-category. categoryId is the id of its parent CategoryBean.
 */
public class CategoryItemBean {
    private int id;
    private String name;
    private int categoryId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
