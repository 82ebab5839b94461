package cc.norsavio.slideextlib.utils;

import android.content.Context;

import cc.norsavio.utilslib.utils.PrefsUtils;

/**
 * 演示编辑器扩展配置
 */
public class SharedExtSlideUtils {
    public static final String FILE = "NORSAVIO_EXT_SLIDE";

    public static void setFonts(Context context, String value) {
        PrefsUtils.put(context, FILE, "fonts", value);
    }

    public static void setVersionMob(Context context, int value) {
        PrefsUtils.put(context, FILE, "versionMob", value);
    }
}
