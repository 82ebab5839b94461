package cc.norsavio.utilslib.utils;

/**
 * 文本整理
 */
public class PatternUtils {

    /**
     * 去掉控制字符(保留换行和制表), 连续空行并为一个, 去掉首尾空白; null 为 ""
     */
    public static String cleanText(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[\\p{Cntrl}&&[^\n\t]]", "").replaceAll("\n\\s*\n(\\s*\n)+", "\n\n").trim();
    }

    /**
     * 大纲文字: 去掉 Markdown 标记(**, __, `), trim 为 true 时去掉首尾空白
     */
    public static String formatText(String text, boolean trim) {
        if (text == null) {
            return "";
        }
        text = text.replace("**", "").replace("__", "").replace("`", "");
        return trim ? text.trim() : text;
    }
}
