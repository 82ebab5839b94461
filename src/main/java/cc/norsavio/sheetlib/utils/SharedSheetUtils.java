package cc.norsavio.sheetlib.utils;

import android.content.Context;

import cc.norsavio.utilslib.utils.PrefsUtils;

/**
 * 表格编辑器配置
 */
public class SharedSheetUtils {
    public static final String FILE = "NORSAVIO_SHEET";

    public static void setJsCodeObjectKey(Context context, String value) {
        PrefsUtils.put(context, FILE, "jsCodeObjectKey", value);
    }

    public static String getJsCodeObjectKey(Context context) {
        return PrefsUtils.get(context, FILE, "jsCodeObjectKey", "");
    }
}
