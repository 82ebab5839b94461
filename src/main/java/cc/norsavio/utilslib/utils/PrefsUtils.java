/*
 * Stores and reads string settings, using one private SharedPreferences file named by the caller
 * on each call.
 */
package cc.norsavio.utilslib.utils;

import android.content.Context;

/**
 * 各模块配置的存储: 每个模块一个 SharedPreferences 文件
 */
public class PrefsUtils {

    public static void put(Context context, String file, String key, Object value) {
        // String.valueOf turns any value into text, so null is stored as "null"; apply writes in
        // the background.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, String.valueOf(value)).apply();
    }

    public static String get(Context context, String file, String key, String defValue) {
        // Returns defValue when the key has never been put in this file.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
