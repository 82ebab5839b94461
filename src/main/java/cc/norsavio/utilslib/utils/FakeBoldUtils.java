/*
 * Sets the text paint's fake-bold flag, then invalidates the view so it redraws with thicker
 * strokes.
 */
package cc.norsavio.utilslib.utils;

import android.widget.TextView;

/**
 * 中文粗体: 用画笔的伪粗体, 不换字体
 */
public class FakeBoldUtils {

    public static void setFakeBold(TextView textView) {
        textView.getPaint().setFakeBoldText(true);
        textView.invalidate();
    }
}
