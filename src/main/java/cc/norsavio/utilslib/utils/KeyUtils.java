/*
 * Builds keys and titles from a caller's prefix; each call draws on UUID.randomUUID() or the
 * clock, so repeated calls give different results.
 */
package cc.norsavio.utilslib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 唯一键生成
 */
public class KeyUtils {

    /**
     * 设备码: 前缀 + 32 位随机串
     */
    public static String createCode(String prefix) {
        // UUID text is 36 characters; removing its 4 hyphens leaves 32 hex digits, which are then
        // upper-cased.
        return prefix + UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    /**
     * 文档键: 前缀_时间_随机串
     */
    public static String createKey(String prefix) {
        // The first 8 characters of a UUID string are the hex digits before its first hyphen,
        // giving keys of the form OUTLINE_millis_8hex.
        return prefix + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * 新文档的默认标题: 前缀 + 创建时间, 如 "文档202405061030"
     */
    public static String createTitle(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA).format(new Date());
    }
}
