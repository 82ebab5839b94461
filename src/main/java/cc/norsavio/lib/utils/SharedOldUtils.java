/*
 * Reads and clears data left in the older preferences file, which is opened in private mode.
 */
package cc.norsavio.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 旧版本的本地数据(隐私同意与登录用户)
 */
public class SharedOldUtils {
    public static final String prefsName = "TELRIRIX";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static boolean isPrivacyAgreed(Context context) {
        // Returns false when the flag was never stored.
        return getPrefs(context).getBoolean("isPrivacyAgreed", false);
    }

    /**
     * 用户退出或注销: 清除旧版本保存的用户
     */
    public static void clearUser(Context context) {
        // apply writes to disk in the background, while the in-memory prefs change at once.
        getPrefs(context).edit().remove("userInfo").apply();
    }
}
