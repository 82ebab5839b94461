/*
 * Holder for one outline page, set and read field by field with no checks on any value.
 */
package cc.norsavio.slideextlib.bean;

import java.util.Map;

/**
 * 大纲中的一页: 页面 key (k), 母版 key (mk), 标题, 类型(1 封面, 2 目录, 3 章节, 4 内页, 5 结束), 元素
 */
public class SlideOutlineBean {
    private String k;
    private String mk;
    private String title;
    private int type;
    /**
     * Maps names to untyped values, so nested data arrives as whatever the JSON parser builds, and
     * callers must cast it.
     */
    private Map<String, Object> elements;

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public String getMk() {
        return mk;
    }

    public void setMk(String mk) {
        this.mk = mk;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Map<String, Object> getElements() {
        return elements;
    }

    public void setElements(Map<String, Object> elements) {
        this.elements = elements;
    }
}
