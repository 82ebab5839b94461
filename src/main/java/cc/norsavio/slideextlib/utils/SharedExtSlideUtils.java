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

    /**
     * 页面的语言包(JSON), 未设置时为 ""
     */
    public static String getLanguages(Context context) {
        return PrefsUtils.get(context, FILE, "languages", "");
    }

    /**
     * 历史版本间隔(每几次保存一个备份), 未设置时为 10
     */
    public static int getHistoryInterval(Context context) {
        return Integer.parseInt(PrefsUtils.get(context, FILE, "historyInterval", "10"));
    }
}
