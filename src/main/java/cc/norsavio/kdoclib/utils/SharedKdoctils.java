package cc.norsavio.kdoclib.utils;

import android.content.Context;

import cc.norsavio.utilslib.utils.PrefsUtils;

/**
 * 在线文档配置
 */
public class SharedKdoctils {
    public static final String FILE = "NORSAVIO_KDOC";

    public static void setBaseUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "baseUrl", value);
    }

    public static void setProject(Context context, String value) {
        PrefsUtils.put(context, FILE, "project", value);
    }

    public static void setAppid(Context context, String value) {
        PrefsUtils.put(context, FILE, "appid", value);
    }

    public static void setAuthorizeUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "authorizeUrl", value);
    }

    public static void setRedirectUri(Context context, String value) {
        PrefsUtils.put(context, FILE, "redirectUri", value);
    }

    public static void setTestingLoginUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "testingLoginUrl", value);
    }

    public static void setIntercepts(Context context, String value) {
        PrefsUtils.put(context, FILE, "intercepts", value);
    }

    public static void setAdopts(Context context, String value) {
        PrefsUtils.put(context, FILE, "adopts", value);
    }

    public static void setBackUri(Context context, String value) {
        PrefsUtils.put(context, FILE, "backUri", value);
    }

    public static void setReportUri(Context context, String value) {
        PrefsUtils.put(context, FILE, "reportUri", value);
    }

    public static void setMeetingUri(Context context, String value) {
        PrefsUtils.put(context, FILE, "meetingUri", value);
    }

    public static void setLoginUri(Context context, String value) {
        PrefsUtils.put(context, FILE, "loginUri", value);
    }

    public static void setLinkUri(Context context, String value) {
        PrefsUtils.put(context, FILE, "linkUri", value);
    }

    public static void setWxLoginUri(Context context, String value) {
        PrefsUtils.put(context, FILE, "wxLoginUri", value);
    }

    public static void setAipptUri(Context context, String value) {
        PrefsUtils.put(context, FILE, "aipptUri", value);
    }

    public static void setMaxPage(Context context, int value) {
        PrefsUtils.put(context, FILE, "maxPage", value);
    }

    public static void setParentid(Context context, String value) {
        PrefsUtils.put(context, FILE, "parentid", value);
    }
}
