/*
 * Resolves a color attribute from the context's theme, either as an int or as #RRGGBB text.
 */
package cc.norsavio.utilslib.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * 主题属性
 */
public class SystemUtils {

    /**
     * 主题中 attr 的颜色(颜色或颜色引用); 没有时为 0
     */
    public static int getAttrColor(Context context, int attr) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, 0);
        // TypedArray instances are pooled, so each one must be recycled after the read.
        array.recycle();
        return color;
    }

    /**
     * 主题中 attr 的颜色, "#RRGGBB"(不含透明度); 主题没有该属性时为 ""
     */
    public static String getAttrColorString(Context context, int attr) {
        // The attribute is checked here first, so a missing attribute gives "" rather than
        // "#000000" from the 0 default.
        if (!context.getTheme().resolveAttribute(attr, new TypedValue(), true)) {
            return "";
        }
        // The mask drops alpha, so 0x80FF5722 becomes "#FF5722".
        return String.format("#%06X", 0xFFFFFF & getAttrColor(context, attr));
    }
}
