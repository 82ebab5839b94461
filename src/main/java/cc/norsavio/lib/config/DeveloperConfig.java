/*
 * Holds the developer key and a lookup table from short keys to company names, filled once in a
 * static block.
 */
package cc.norsavio.lib.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 开发者公司名称配置
 */
public class DeveloperConfig {

    /**
     * 开发者 Key
     */
    public static final String DEVELOPER_KEY = "a2";

    /**
     * 开发者公司名称映射表
     */
    public static final Map<String, String> COMPANY_NAMES = new HashMap<>();
    static {
        // Only a1, a2, a3, a8 and a9 are filled, so get on any other key, such as a4, returns
        // null.
        COMPANY_NAMES.put("a1", "Example Co. One");
        COMPANY_NAMES.put("a2", "Example Co. Two");
        COMPANY_NAMES.put("a3", "Example Co. Three");
        COMPANY_NAMES.put("a8", "Example Co. Eight");
        COMPANY_NAMES.put("a9", "Example Co. Nine");
    }
}
