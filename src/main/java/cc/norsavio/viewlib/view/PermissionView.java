/*
 * Popup placed at the top of the screen that shows a title over an explanation. Both text views
 * start empty and are filled by setContent.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;

/**
 * 权限使用说明(顶部): 标题和说明
 */
public class PermissionView extends BasePopupView {
    public TextView titleView;
    public TextView contentView;

    public PermissionView(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 32, 40, 32);
        titleView = new TextView(context);
        contentView = new TextView(context);
        layout.addView(titleView);
        layout.addView(contentView);
        addView(layout);
    }

    @Override
    protected int getPopupGravity() {
        // Returns TOP so that the base popup positions this view at the top of the screen.
        return Gravity.TOP;
    }

    public void setContent(String title, String content) {
        titleView.setText(title);
        contentView.setText(content);
    }
}
