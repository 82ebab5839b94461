package com.luck.picture.lib.config;

import android.content.Context;

import cc.norsavio.utilslib.utils.SystemUtils;

import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.TitleBarStyle;

/**
 * App code in the library's package: the picker's look.
 */
public class PictureSelectorConfig {

    /**
     * The library's default style with its title bar in the app theme's primary colour.
     */
    public static PictureSelectorStyle createStyle(Context context) {
        PictureSelectorStyle style = new PictureSelectorStyle();
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setTitleBackgroundColor(SystemUtils.getAttrColor(context, androidx.appcompat.R.attr.colorPrimary));
        style.setTitleBarStyle(titleBarStyle);
        return style;
    }
}
