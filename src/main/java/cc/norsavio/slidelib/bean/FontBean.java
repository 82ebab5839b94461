/*
 * Filled only by Gson, from saved prefs or from a fonts message, since it has no setters.
 */
package cc.norsavio.slidelib.bean;

/**
 * 字体: 页面报来文档用到的字体(fontFamily); 项目配置的字体另有下载地址(url)
 */
public class FontBean {
    private String fontFamily;
    private String url;

    public String getFontFamily() {
        return fontFamily;
    }

    public String getUrl() {
        return url;
    }
}
