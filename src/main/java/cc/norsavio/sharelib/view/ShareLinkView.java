package cc.norsavio.sharelib.view;

import android.content.Context;
import android.content.Intent;

import cc.norsavio.sharelib.bean.ShareDataBean;

import com.tencent.tauth.IUiListener;

/**
 * 链接分享: 标题和分享按钮; 链接交给系统的分享面板(微信, QQ, 钉钉的 SDK 不在此)
 */
public class ShareLinkView extends BaseShareView implements IUiListener {
    public ShareDataBean shareData;
    public String appName;

    public ShareLinkView(Context context) {
        super(context, "分享链接");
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

    @Override
    public void share() {
        dismiss();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareData.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareData.getTitle() + "\n" + shareData.getDescription() + "\n" + shareData.getUrl());
        getContext().startActivity(Intent.createChooser(intent, appName));
    }
}
