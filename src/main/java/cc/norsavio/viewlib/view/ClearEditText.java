/*
 * Edit text that shows a clear icon in the right compound-drawable slot while it is focused and
 * non-empty, and empties itself when a tap ends over that icon. showClearIcon runs again on every
 * text and focus change to keep the icon in step.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * 带清除按钮的输入框: 获得焦点且有内容时右侧显示清除图标, 点击图标清空内容
 */
public class ClearEditText extends AppCompatEditText {
    public Drawable clearIcon;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is square with a side equal to the text size in pixels, so 42 px text gives a
        // 42×42 icon.
        clearIcon.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
        showClearIcon();
    }

    public void showClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // The null check covers text or focus callbacks that can run inside the superclass
        // constructor, before clearIcon is assigned.
        boolean show = clearIcon != null && hasFocus() && length() > 0;
        setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        showClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        showClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
