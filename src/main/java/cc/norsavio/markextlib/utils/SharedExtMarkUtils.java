/*
 * Stores editor extension settings in the NORSAVIO_EXT_MARK preferences file through PrefsUtils.
 * Each setter writes one key, and getImageUrl reads one key back.
 */
package cc.norsavio.markextlib.utils;

import android.content.Context;

import cc.norsavio.baselib.api.LocalServer;

import cc.norsavio.utilslib.utils.PrefsUtils;

/**
 * Markdown编辑器扩展配置
 */
public class SharedExtMarkUtils {
    public static final String FILE = "NORSAVIO_EXT_MARK";

    public static void setVfsFontsUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "vfsFontsUrl", value);
    }

    public static void setLoadingImageUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "loadingImageUrl", value);
    }

    public static void setUpLoadingImageUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "upLoadingImageUrl", value);
    }

    /**
     * versionMob is stored as an int, unlike the string keys beside it.
     */
    public static void setVersionMob(Context context, int value) {
        PrefsUtils.put(context, FILE, "versionMob", value);
    }

    /**
     * 图片处理中显示的占位图(项目配置的 loadingImageUrl), 经 LocalServer.url; 未配置时为空
     */
    public static String getImageUrl(Context context) {
        // Reads loadingImageUrl, not upLoadingImageUrl, defaulting to "" when unset, and passes it
        // through LocalServer.url.
        return LocalServer.url(PrefsUtils.get(context, FILE, "loadingImageUrl", ""));
    }
}
