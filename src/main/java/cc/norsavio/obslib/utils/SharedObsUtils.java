package cc.norsavio.obslib.utils;

import android.content.Context;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.utilslib.utils.PrefsUtils;

/**
 * 对象存储配置
 */
public class SharedObsUtils {
    public static final String FILE = "NORSAVIO_OBS";

    public static void setBaseUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "baseUrl", value);
    }

    public static void setDataBaseUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "dataBaseUrl", value);
    }

    public static void setImgBase64BaseUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "imgBase64BaseUrl", value);
    }

    public static void setBackupsBaseUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "backupsBaseUrl", value);
    }

    public static void setHistoryBaseUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "historyBaseUrl", value);
    }

    public static void setAliOssImgStyle(Context context, String value) {
        PrefsUtils.put(context, FILE, "aliOssImgStyle", value);
    }

    public static void setVioOssImgStyle(Context context, String value) {
        PrefsUtils.put(context, FILE, "vioOssImgStyle", value);
    }

    public static void setModerationCategories(Context context, String value) {
        PrefsUtils.put(context, FILE, "moderationCategories", value);
    }

    public static void setModerationConfidence(Context context, double value) {
        PrefsUtils.put(context, FILE, "moderationConfidence", value);
    }

    /**
     * The storage's base url (ends with "/"), through LocalServer.url; "" when the project
     * configuration gave none.
     */
    public static String getBaseUrl(Context context) {
        return LocalServer.url(PrefsUtils.get(context, FILE, "baseUrl", ""));
    }

    public static String getBackupsBaseUrl(Context context) {
        return LocalServer.url(PrefsUtils.get(context, FILE, "backupsBaseUrl", ""));
    }

    public static String getHistoryBaseUrl(Context context) {
        return LocalServer.url(PrefsUtils.get(context, FILE, "historyBaseUrl", ""));
    }
}
