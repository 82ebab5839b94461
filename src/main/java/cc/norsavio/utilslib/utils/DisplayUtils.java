/*
 * Converts dp to pixels by screen density; for example, 16 dp at density 2.0 gives 32 px.
 */
package cc.norsavio.utilslib.utils;

import android.content.Context;

public class DisplayUtils {

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
