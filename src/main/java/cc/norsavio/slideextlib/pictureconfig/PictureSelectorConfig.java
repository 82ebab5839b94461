/*
 * Builds crop settings for the editor's picker. Each call returns a new UCrop.Options with only
 * the aspect ratio set.
 */
package cc.norsavio.slideextlib.pictureconfig;

import android.content.Context;

import com.luck.picture.lib.style.PictureSelectorStyle;
import com.yalantis.ucrop.UCrop;

/**
 * 演示编辑器选图的裁剪设置
 */
public class PictureSelectorConfig {

    /**
     * 默认不限比例
     */
    public static UCrop.Options createCropOptions(Context context, PictureSelectorStyle style) {
        UCrop.Options options = new UCrop.Options();
        options.withAspectRatio(-1, -1);
        return options;
    }
}
