/*
 * Shows a short toast and ignores a null context; it uses the application context, so the toast
 * holds no reference to an activity.
 */
package cc.norsavio.utilslib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
