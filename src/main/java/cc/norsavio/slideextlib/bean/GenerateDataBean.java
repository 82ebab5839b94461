/*
 * Holder for one outline line's Markdown text, kept in mark.
 */
package cc.norsavio.slideextlib.bean;

/**
 * 大纲的一行
 */
public class GenerateDataBean {
    private String mark;

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}
