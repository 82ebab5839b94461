/*
 * Reads stored document data and pulls image tags out of Markdown. Stored data may be a JSON
 * object or plain text; parseMarkData turns both into a map, and readDocText picks the text out of
 * that map. parseImages scans content with IMAGE and returns one map per tag.
 */
package cc.norsavio.lib.utils;

import android.content.Context;

import cc.norsavio.obslib.utils.DiskLruCacheUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Markdown 文档数据
 */
public class MarkUtils {

    /**
     * 旧版文档的 data: JSON 对象按字段取出, 纯文本作为 content
     */
    public static Map<String, Object> parseMarkData(String data) {
        try {
            // Gson fills a map from a JSON object, with numbers coming back as Double. Text that
            // is not an object throws and falls through to the plain-text branch.
            Map<String, Object> map = new Gson().fromJson(data, Map.class);
            // fromJson returns null for empty input, which also ends in the plain-text branch.
            if (map != null) {
                return map;
            }
        } catch (JsonParseException | ClassCastException e) {
            // 不是 JSON 对象
        }
        Map<String, Object> map = new HashMap<>();
        map.put("content", data);
        return map;
    }

    /**
     * 文档的文字: 本地缓存(键为文档 key)中的 mark, 没有时为 content; 都没有时为 ""
     */
    public static String readDocText(Context context, String docKey) {
        String data = DiskLruCacheUtils.read(context, docKey);
        if (data == null || data.isEmpty()) {
            return "";
        }
        Map<String, Object> map = parseMarkData(data);
        // "mark" is used only when it is a String; otherwise "content" is used, and a result that
        // is not a string gives "".
        Object text = map.get("mark") instanceof String ? map.get("mark") : map.get("content");
        return text instanceof String ? (String) text : "";
    }

    // ![说明](地址 "标题")
    public static final Pattern IMAGE = Pattern.compile("!\\[([^\\]]*)\\]\\(([^)\\s]*)(?:\\s+\"[^\"]*\")?\\)");

    /**
     * 去掉零宽字符, 换行统一为 \n
     */
    public static String cleanContent(String content) {
        return content == null ? "" : content.replace("\r\n", "\n").replaceAll("[\u200B\uFEFF]", "");
    }

    /**
     * 内容中的图片: 0 整段标记, 1 已缓存的存储键(说明以 .BASE64 结尾时, 否则为空), 2 图片地址或路径;
     * unique 为 true 时相同的标记只取一次
     */
    public static List<Map<Integer, String>> parseImages(String content, boolean unique) {
        List<Map<Integer, String>> images = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        Matcher matcher = IMAGE.matcher(content == null ? "" : content);
        while (matcher.find()) {
            // With unique set, a tag repeated character for character is skipped. Tags that differ
            // only in their title text count as different.
            if (unique && seen.contains(matcher.group())) {
                continue;
            }
            seen.add(matcher.group());
            Map<Integer, String> image = new HashMap<>();
            image.put(0, matcher.group());
            // Group 1 is the alt text. For example, "![p1.jpg.BASE64](a.jpg)" gives key
            // "p1.jpg.BASE64" and path "a.jpg"; the optional title is dropped.
            image.put(1, matcher.group(1).endsWith(".BASE64") ? matcher.group(1) : "");
            image.put(2, matcher.group(2));
            images.add(image);
        }
        return images;
    }
}
