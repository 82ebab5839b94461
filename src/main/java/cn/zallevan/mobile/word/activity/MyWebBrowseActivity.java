package cn.zallevan.mobile.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cc.norsavio.baselib.activity.WebBrowseActivity;
import cc.norsavio.utilslib.utils.DisplayUtils;

import cn.zallevan.mobile.word.R;

public class MyWebBrowseActivity extends WebBrowseActivity {

    @Override
    public void initTitle() {
        super.initTitle();

        setProgressColors(Color.WHITE, ContextCompat.getColor(this, R.color.tab_press));

        this.titleBar.initStyle();
        // 对工具栏字体的调整
        this.titleBar.setAppTitleSize(19);
        // 改变默认文字按钮样式
        int menuWidth = (int) DisplayUtils.dp2px(this, 62);
        this.titleBar.setMenuButtonStyle(15, menuWidth, menuWidth);
    }

    @Override
    public void onMarketUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Ignores URLs ending in "package" or in this app's own package name, compared after
        // lowercasing the URL.
        if (url.toLowerCase().endsWith("package") || url.toLowerCase().endsWith(getPackageName())) {
            return;
        }

        // Requires an "id=" with something after it, e.g. ".../details?id=" alone is rejected.
        if (!(url.indexOf("id=") >= 0 && !url.endsWith("id="))) {
            return;
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url.substring(url.lastIndexOf("id=") + 3))));
    }

    @Override
    public void onAppStoreUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.toLowerCase().endsWith("package") || url.toLowerCase().endsWith(getPackageName())) {
            return;
        }

        if (!(url.indexOf("id=") >= 0 && !url.endsWith("id="))) {
            return;
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url.substring(url.lastIndexOf("id=") + 3))));
    }
}
