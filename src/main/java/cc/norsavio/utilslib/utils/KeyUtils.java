package cc.norsavio.utilslib.utils;

import java.util.UUID;

/**
 * 唯一键生成
 */
public class KeyUtils {

    /**
     * 设备码: 前缀 + 32 位随机串
     */
    public static String createCode(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    /**
     * 文档键: 前缀_时间_随机串
     */
    public static String createKey(String prefix) {
        return prefix + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
    }
}
