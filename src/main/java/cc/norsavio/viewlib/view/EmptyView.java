/*
 * Text view for an empty list, inflated from layout attributes, that centers its content.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 空列表提示: 布局给出图标(drawableTop)和文字
 */
public class EmptyView extends AppCompatTextView {

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }
}
