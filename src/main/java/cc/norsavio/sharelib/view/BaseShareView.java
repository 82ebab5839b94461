package cc.norsavio.sharelib.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;

/**
 * 分享弹窗: 标题和分享按钮; 点击分享按钮时 share()
 */
public abstract class BaseShareView extends BottomPopupView {
    public TextView titleView;
    public TextView shareView;

    public BaseShareView(Context context, String shareText) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 36, 0, 36);
        layout.addView(titleView);
        shareView = new TextView(context);
        shareView.setText(shareText);
        shareView.setTextSize(16);
        shareView.setGravity(Gravity.CENTER);
        shareView.setPadding(0, 36, 0, 36);
        shareView.setOnClickListener(v -> share());
        layout.addView(shareView);
        addView(layout);
    }

    public abstract void share();
}
