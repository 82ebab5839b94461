/*
 * Read-only: Gson fills mark from the cached JSON that finishGenerate writes.
 */
package cc.norsavio.slideextlib.bean;

/**
 * 大纲文档的缓存内容: Markdown
 */
public class OutlineDataBean {
    private String mark;

    public String getMark() {
        return mark;
    }
}
