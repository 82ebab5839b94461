package cc.norsavio.lib.bean;

import java.util.List;

/**
 * A template category (1 = slides, 2 = documents, 3 = sheets) with its sub-categories.
 */
public class CategoryBean {
    private int id;
    private String name;
    private List<CategoryItemBean> items;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CategoryItemBean> getItems() {
        return items;
    }
}
