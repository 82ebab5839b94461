package cn.zallevan.mobile.word.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.utils.SharedUtils;

import cn.zallevan.mobile.word.R;

public class MyWebPayActivity extends BaseActivity {
    public WebView webView;
    // 是否已跳转外部App（微信/支付宝）
    public boolean launchedExternalApp = false;
    // 进度条
    public ProgressBar progressBar;
    // 地址
    public String payUrl;
    // handler
    public Handler handler = new Handler();

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_my_web_pay);
    }

    @Override
    public void initView() {
        progressBar = findViewById(R.id.progressBar);
        webView = (WebView) this.findViewById(R.id.webPay);
    }

    @Override
    public void initData() {
        // payUrl stays null when the intent has no "url" extra and is passed as is to loadUrl in
        // initLogic.
        payUrl = getIntent().getStringExtra("url");
    }

    @Override
    public void initLogic() {
        // White track with a tab_press fill; onProgressChanged sets the value and page start and
        // finish toggle visibility.
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(MyWebPayActivity.this, R.color.tab_press)));

        // Settings and clients are installed before the first loadUrl, so the initial page already
        // gets them and its scheme links are intercepted.
        configureWebView();
        webView.loadUrl(payUrl);
    }

    @Override
    public void onClick(View v) {
        // hook
    }

    // 从外部支付应用返回后关闭页面
    @Override
    public void onResumeEvent() {
        if (launchedExternalApp) {
            // Destroy and finish are deferred by 200 ms on the handler instead of running inside
            // the resume callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 释放 WebView 资源
                    webView.destroy();
                    MyWebPayActivity.this.finish();
                }
            }, 200L);

            // Cleared at once, before the delayed task runs, so another resume inside the 200 ms
            // window does not queue a second destroy and finish.
            launchedExternalApp = false;
        }
    }

    @Override
    public void onPauseEvent() {
    }

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 启用数据库
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // 设置WebView以适应视图端口大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // 允许 WebView 访问文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // File access is switched on only on Android 10 (API 29) and above; older versions
            // keep the platform default.
            webSettings.setAllowFileAccess(true);
        }

        // 启用 WebView 的插件支持
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // 设置 WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 更新进度条
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored, so the screen keeps its previous title text.
                if (!TextUtils.isEmpty(title)) {
                    MyWebPayActivity.this.setTitleText(title);
                }
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // The base WebChromeClient denies the page's permission request.
                super.onPermissionRequest(request);
            }
        });

        // 设置 WebViewClient，重写方法进行一些特定处理
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 动态控制 URL 的默认行为
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("weixin://")) {
                        // intent is an inherited field reused for each launch;
                        // FLAG_ACTIVITY_NEW_TASK starts the target in its own task.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        openActivity(intent);
                        reloadPage();

                        // Set after the launch so the next onResumeEvent closes this page.
                        launchedExternalApp = true;

                        return true;
                    } else if (url.startsWith("alipays://")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        openActivity(intent);
                        launchedExternalApp = true;

                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            // Newer WebViews call this overload and older ones call the String one, so both must
            // handle the same schemes.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // 动态控制 URL 的默认行为
                if (request.getUrl() != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                    if (request.getUrl().toString().startsWith("weixin://")) {
                        intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        openActivity(intent);
                        reloadPage();

                        launchedExternalApp = true;

                        return true;
                    } else if (request.getUrl().toString().startsWith("alipays://")) {
                        intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        openActivity(intent);
                        launchedExternalApp = true;

                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown on every page start and hidden on every finish, including the redirect
                // loaded by reloadPage.
                super.onPageStarted(view, url, favicon);
                // 在页面开始加载时显示进度条
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 在页面加载完成时隐藏进度条
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    // 跳转微信后延迟重新加载页面
    public final void reloadPage() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(SharedUtils.getPayRedirectUrl(MyWebPayActivity.this));
            }
        }, 300L);
    }
}
