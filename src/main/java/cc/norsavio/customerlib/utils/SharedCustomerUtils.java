/*
 * Writes each customer-service setting under its own key in one preferences file through
 * PrefsUtils. Of these keys, only customerUrl is read back here, and it is passed through the
 * local-server rewrite first.
 */
package cc.norsavio.customerlib.utils;

import android.content.Context;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.utilslib.utils.PrefsUtils;

/**
 * 客服配置
 */
public class SharedCustomerUtils {
    /**
     * Values saved under this file name are only found again while the name stays the same.
     */
    public static final String FILE = "NORSAVIO_CUSTOMER";

    public static void setBaseUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "baseUrl", value);
    }

    public static void setCustomerUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "customerUrl", value);
    }

    public static void setCmsgUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "cmsgUrl", value);
    }

    public static void setCustomerLogoUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "customerLogoUrl", value);
    }

    public static void setWxCustomerUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "wxCustomerUrl", value);
    }

    public static void setQyUrl(Context context, String value) {
        PrefsUtils.put(context, FILE, "qyUrl", value);
    }

    public static void setDownFormats(Context context, String value) {
        PrefsUtils.put(context, FILE, "downFormats", value);
    }

    /**
     * 客服页地址(项目配置的 customerUrl), 经 LocalServer.url; 未配置时为空
     */
    public static String getCustomerUrl(Context context) {
        // An unset key reads as "", which LocalServer.url returns unchanged; a set value keeps
        // only its path after the server part when norsavio.server is set.
        return LocalServer.url(PrefsUtils.get(context, FILE, "customerUrl", ""));
    }
}
