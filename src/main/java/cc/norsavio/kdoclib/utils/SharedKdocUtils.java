/*
 * Stores online document settings in one preferences file named by FILE, one key per setting, and
 * reads some of them back. The address getters pass the stored value through LocalServer.url
 * before returning it, while project and appid are returned as stored, with "" when absent. List
 * settings are kept as JSON string arrays and decoded with Gson in getUrls.
 */
package cc.norsavio.kdoclib.utils;

import android.content.Context;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.utilslib.utils.PrefsUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线文档配置
 */
public class SharedKdocUtils {
    /**
     * Every setter and getter uses this preferences file name, so changing it cuts off access to
     * values already saved under the old name.
     */
    public static final String FILE = "NORSAVIO_KDOC";

    /**
     * Setters store the value as given. Several keys written here, such as authorizeUrl,
     * redirectUri, maxPage and parentid, have no getter in this class.
     */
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

    /**
     * maxPage is the only setting stored as an int; every other setter stores a String.
     */
    public static void setMaxPage(Context context, int value) {
        PrefsUtils.put(context, FILE, "maxPage", value);
    }

    public static void setParentid(Context context, String value) {
        PrefsUtils.put(context, FILE, "parentid", value);
    }

    /**
     * 在线文档地址(以 / 结尾), 经 LocalServer.url; 未配置时为空
     */
    public static String getBaseUrl(Context context) {
        return LocalServer.url(PrefsUtils.get(context, FILE, "baseUrl", ""));
    }

    /**
     * No LocalServer.url mapping here, unlike the address getters, so the raw stored value or ""
     * comes back.
     */
    public static String getProject(Context context) {
        return PrefsUtils.get(context, FILE, "project", "");
    }

    public static String getAppid(Context context) {
        return PrefsUtils.get(context, FILE, "appid", "");
    }

    /**
     * 由应用处理的地址前缀, 各经 LocalServer.url
     */
    public static List<String> getIntercepts(Context context) {
        // Uses the same decoding as getAdopts; the two differ only in the preferences key.
        return getUrls(context, "intercepts");
    }

    /**
     * 在页面内打开的地址前缀, 各经 LocalServer.url
     */
    public static List<String> getAdopts(Context context) {
        return getUrls(context, "adopts");
    }

    public static String getBackUri(Context context) {
        return LocalServer.url(PrefsUtils.get(context, FILE, "backUri", ""));
    }

    public static String getLoginUri(Context context) {
        return LocalServer.url(PrefsUtils.get(context, FILE, "loginUri", ""));
    }

    // 以 JSON 保存的地址列表
    public static List<String> getUrls(Context context, String key) {
        // A new list is built instead of returning the decoded one, so each entry can be mapped
        // through LocalServer.url.
        List<String> urls = new ArrayList<>();
        // The "[]" default makes a missing key decode to an empty list, so the loop runs zero
        // times and an empty list is returned.
        List<String> saved = new Gson().fromJson(PrefsUtils.get(context, FILE, key, "[]"), new TypeToken<List<String>>() {
        }.getType());
        for (String url : saved) {
            // Entries are mapped one by one, so the result keeps the stored order and any
            // duplicates.
            urls.add(LocalServer.url(url));
        }
        return urls;
    }
}
