package cc.norsavio.lib.utils;

import android.content.Context;

import cc.norsavio.lib.config.ProjectConfig;

public class OnlineUtils {
    // Returns false when the stored version code is lower than this build's version code
    public static boolean isVersionSupported(Context context) {
        boolean isSucceed = true;
        try {
            // Equal codes count as supported; stored 251 against 252 returns false. Any exception
            // leaves true.
            if (SharedUtils.getVerCode(context) < ProjectConfig.VERSION_CODE) {
                isSucceed = false;
            }
        } catch (Exception e) {
        }
        return isSucceed;
    }
}
