/*
 * Saves the jsCodeObjectKey string into the NORSAVIO_MARK preferences file; nothing here reads it
 * back.
 */
package cc.norsavio.marklib.utils;

import android.content.Context;

import cc.norsavio.utilslib.utils.PrefsUtils;

/**
 * Markdown编辑器配置
 */
public class SharedMarkUtils {
    public static final String FILE = "NORSAVIO_MARK";

    public static void setJsCodeObjectKey(Context context, String value) {
        PrefsUtils.put(context, FILE, "jsCodeObjectKey", value);
    }
}
