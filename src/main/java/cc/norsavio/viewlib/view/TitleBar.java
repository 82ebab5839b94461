/*
 * Horizontal title bar built in code for a BaseActivity. It holds a back button, a centered
 * single-line title that takes the remaining width, and a right-hand button that stays invisible
 * until text or an icon is set. Back goes through the activity's OnBackPressedDispatcher, so
 * registered back callbacks run, and the right button calls the activity's onAppMoreClick.
 */
package cc.norsavio.viewlib.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.norsavio.baselib.activity.BaseActivity;

/**
 * 标题栏: 返回 | 标题 | 右侧文字按钮
 */
public class TitleBar extends LinearLayout {
    public TextView backView;
    public TextView titleView;
    public TextView moreView;

    public TitleBar(BaseActivity activity) {
        super(activity);
        setGravity(Gravity.CENTER_VERTICAL);
        // 48 dp in pixels, for example 144 px at density 3; both side buttons are squares of this
        // size.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMinimumHeight(height);
        backView = new TextView(activity);
        backView.setText("‹");
        backView.setTextSize(28);
        backView.setGravity(Gravity.CENTER);
        backView.setOnClickListener(v -> activity.getOnBackPressedDispatcher().onBackPressed());
        addView(backView, new LayoutParams(height, height));
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        // Width 0 with weight 1 gives the title all the space left by the two buttons.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        moreView = new TextView(activity);
        moreView.setGravity(Gravity.CENTER);
        // INVISIBLE, unlike GONE, keeps the right button's space, so the title stays centered
        // between two equal slots.
        moreView.setVisibility(View.INVISIBLE);
        moreView.setOnClickListener(v -> activity.onAppMoreClick());
        addView(moreView, new LayoutParams(height, height));
        initStyle();
    }

    /**
     * 默认样式: 白底黑字
     */
    public void initStyle() {
        setBackgroundColor(Color.WHITE);
        setAppTitleColor(Color.BLACK);
        setIconColor(Color.BLACK);
        setAppTitleSize(18);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setAppTitleSize(int sp) {
        titleView.setTextSize(sp);
    }

    public void setAppTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setAppTitleBackground(int color) {
        setBackgroundColor(color);
    }

    public void setIconColor(int color) {
        backView.setTextColor(color);
        moreView.setTextColor(color);
    }

    public void setMenuButtonStyle(int textSp, int width, int height) {
        moreView.setTextSize(textSp);
        // Replaces the right button's layout params, so width and height are pixels, and unequal
        // slots move the title off center.
        moreView.setLayoutParams(new LayoutParams(width, height));
    }

    public void setAppMore(String text) {
        moreView.setText(text);
        moreView.setVisibility(View.VISIBLE);
    }

    public void setAppMoreSize(int sp) {
        moreView.setTextSize(sp);
    }

    public void setAppMoreColor(int color) {
        moreView.setTextColor(color);
    }

    /**
     * 右侧按钮显示为图标
     */
    public void setIconAppMore(int resId) {
        moreView.setText("");
        // The icon goes in the start slot at its intrinsic size; the text is cleared first so only
        // the icon shows.
        moreView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        moreView.setVisibility(View.VISIBLE);
    }
}
