/*
 * Reads and writes the editor's extension settings in the NORSAVIO_EXT_SLIDE prefs file through
 * PrefsUtils. Fonts are kept as JSON text, and the history interval is kept as a decimal string.
 */
package cc.norsavio.slideextlib.utils;

import android.content.Context;

import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.utilslib.utils.PrefsUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 演示编辑器扩展配置
 */
public class SharedExtSlideUtils {
    public static final String FILE = "NORSAVIO_EXT_SLIDE";

    public static void setFonts(Context context, String value) {
        PrefsUtils.put(context, FILE, "fonts", value);
    }

    /**
     * 项目配置的字体(名称, fontFamily, 下载地址), 未设置时为空
     */
    public static List<FontBean> getFonts(Context context) {
        // The "[]" default makes an unset key parse to an empty list instead of null.
        return new Gson().fromJson(PrefsUtils.get(context, FILE, "fonts", "[]"), new TypeToken<List<FontBean>>() {
        }.getType());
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
        // The value is stored as text and parsed on every read, so a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(PrefsUtils.get(context, FILE, "historyInterval", "10"));
    }
}
