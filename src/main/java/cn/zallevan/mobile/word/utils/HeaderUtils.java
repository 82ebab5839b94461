/*
 * Builds the common request headers anew on each call: the platform constant, the current time in
 * milliseconds as a string, and the app's package name.
 */
package cn.zallevan.mobile.word.utils;

import android.content.Context;

import cc.norsavio.lib.config.ProjectConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口公共请求头
 */
public class HeaderUtils {

    /**
     * A new map per call lets callers add entries freely, and keeps the timestamp tied to the
     * moment of the request.
     */
    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("sys", ProjectConfig.PLATFORM);
        headers.put("timestamp", String.valueOf(System.currentTimeMillis()));
        headers.put("project", context.getPackageName());
        return headers;
    }
}
