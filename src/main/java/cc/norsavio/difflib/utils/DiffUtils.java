/*
 * Computes and applies RFC 6902 JSON patches between Jackson trees, using one shared ObjectMapper
 * to parse text. diff turns a base tree and JSON text into patch text, and applyPatch applies such
 * text to a base tree.
 */
package cc.norsavio.difflib.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.fabric8.zjsonpatch.JsonDiff;
import io.fabric8.zjsonpatch.JsonPatch;

/**
 * JSON 差异(RFC 6902 JSON Patch, 由 zjsonpatch 计算和应用)
 */
public class DiffUtils {
    public static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * base 到 json 的补丁(JSON 数组文本); 相同时为 ""
     */
    public static String diff(JsonNode base, String json) throws JsonProcessingException {
        // readTree throws JsonProcessingException on malformed json, and the exception goes to the
        // caller.
        JsonNode patch = diffNodes(base, MAPPER.readTree(json));
        // An empty patch array becomes "", so callers can test for no change without parsing the
        // patch.
        return patch.size() == 0 ? "" : patch.toString();
    }

    public static JsonNode diffNodes(JsonNode source, JsonNode target) {
        return JsonDiff.asJson(source, target);
    }

    /**
     * 在 base 上应用补丁(JSON 数组文本), 返回新的节点(base 不变)
     */
    public static JsonNode applyPatch(JsonNode base, String patch) throws JsonProcessingException {
        return JsonPatch.apply(MAPPER.readTree(patch), base);
    }
}
