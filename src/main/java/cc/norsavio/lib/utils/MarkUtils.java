package cc.norsavio.lib.utils;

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
}
