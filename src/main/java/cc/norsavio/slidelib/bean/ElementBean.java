/*
 * Read-only holder that onPageMessage fills from the page's select JSON. Fields with no matching
 * key stay null or 0.
 */
package cc.norsavio.slidelib.bean;

/**
 * 页面中选中的元素: 类型(text, image, shape ...)和宽高
 */
public class ElementBean {
    private String id;
    private String type;
    private float width;
    private float height;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
