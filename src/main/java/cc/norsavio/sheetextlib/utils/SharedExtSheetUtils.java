package cc.norsavio.sheetextlib.utils;

import android.content.Context;

import cc.norsavio.utilslib.utils.PrefsUtils;

/**
 * 表格编辑器扩展配置
 */
public class SharedExtSheetUtils {
    public static final String FILE = "NORSAVIO_EXT_SHEET";

    public static void setLoadingImageUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "loadingImageUrl", value);
    }

    public static void setUpLoadingImageUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "upLoadingImageUrl", value);
    }

    public static void setVersionMob(Context context, int value) {
        PrefsUtils.put(context, FILE, "versionMob", value);
    }

    public static String getLoadingImageUrl(Context context) {
        return PrefsUtils.get(context, FILE, "loadingImageUrl", "");
    }

    public static String getUpLoadingImageUrl(Context context) {
        return PrefsUtils.get(context, FILE, "upLoadingImageUrl", "");
    }

    public static int getVersionMob(Context context) {
        return Integer.parseInt(PrefsUtils.get(context, FILE, "versionMob", "0"));
    }
}
