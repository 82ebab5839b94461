package cc.norsavio.lib.utils;

import android.content.Context;

import cc.norsavio.obslib.utils.DiskLruCacheUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Markdown 文档数据
 */
public class MarkUtils {

    /**
     * 旧版文档的 data: JSON 对象按字段取出, 纯文本作为 content
     */
    public static Map<String, Object> parseMarkData(String data) {
        try {
            Map<String, Object> map = new Gson().fromJson(data, Map.class);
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
        Object text = map.get("mark") instanceof String ? map.get("mark") : map.get("content");
        return text instanceof String ? (String) text : "";
    }
}
