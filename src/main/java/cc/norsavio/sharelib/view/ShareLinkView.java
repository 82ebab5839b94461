package cc.norsavio.sharelib.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.norsavio.sharelib.bean.ShareDataBean;

import com.lxj.xpopup.core.BottomPopupView;
import com.tencent.tauth.IUiListener;

/**
 * 链接分享: 标题和分享按钮; 链接交给系统的分享面板(微信, QQ, 钉钉的 SDK 不在此)
 */
public class ShareLinkView extends BottomPopupView implements IUiListener {
    public ShareDataBean shareData;
    public String appName;
    public TextView titleView;
    public TextView shareView;

    public ShareLinkView(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 36, 0, 36);
        layout.addView(titleView);
        shareView = new TextView(context);
        shareView.setText("分享链接");
        shareView.setTextSize(16);
        shareView.setGravity(Gravity.CENTER);
        shareView.setPadding(0, 36, 0, 36);
        shareView.setOnClickListener(v -> share());
        layout.addView(shareView);
        addView(layout);
    }

    /**
     * 微信, QQ, 钉钉的 appId, 应用名, 是否有小程序及其 id
     */
    public void setAppConfig(String wxAppId, String qqAppId, String dingAppId, String appName, boolean hasMp, String mpId) {
        this.appName = appName;
    }

    public void setShareData(ShareDataBean shareData) {
        this.shareData = shareData;
        titleView.setText(shareData.getTitle());
    }

    public void share() {
        dismiss();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareData.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareData.getTitle() + "\n" + shareData.getDescription() + "\n" + shareData.getUrl());
        getContext().startActivity(Intent.createChooser(intent, appName));
    }
}
