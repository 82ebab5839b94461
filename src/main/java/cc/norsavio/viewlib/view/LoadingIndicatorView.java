/*
 * Indeterminate ProgressBar whose spinner color can be set with a tint.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;

/**
 * 加载动画(转圈), 颜色可设
 */
public class LoadingIndicatorView extends ProgressBar {
    /**
     * Holds the last name passed to setIndicator.
     */
    public String indicator;

    public LoadingIndicatorView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void setIndicatorColor(int color) {
        // A single-color ColorStateList tints the indeterminate drawable in every state.
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    /**
     * 动画样式名(如 "BallPulseIndicator"); 这里只画转圈
     */
    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }
}
