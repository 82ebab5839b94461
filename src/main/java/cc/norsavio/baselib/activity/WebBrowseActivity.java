/*
 * Full-screen web page for the "url" extra. The page title becomes the title bar text, and a
 * progress bar tracks loading. http and https links load in place while other schemes go to
 * overridable hooks, and back steps through page history before closing.
 */
package cc.norsavio.baselib.activity;

import android.content.res.ColorStateList;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;

import cc.norsavio.baselib.R;

/**
 * 网页浏览: 打开 intent 的 "url"
 */
public class WebBrowseActivity extends BaseActivity {
    public ProgressBar progressBar;
    public WebView webView;
    public String url;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_web_browse);
    }

    @Override
    public void initView() {
        progressBar = findViewById(R.id.pbWebProgress);
        webView = findViewById(R.id.webBrowse);
    }

    @Override
    public void initData() {
        // May be null, in which case initLogic loads nothing.
        url = getIntent().getStringExtra("url");
    }

    @Override
    public void initTitle() {
        // An empty title shows the bar at once; onReceivedTitle fills it in later.
        setTitleText("");
    }

    /**
     * 进度条底色和进度颜色
     */
    public void setProgressColors(int backgroundColor, int progressColor) {
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        progressBar.setProgressTintList(ColorStateList.valueOf(progressColor));
    }

    @Override
    public void initListener() {
        // initListener runs before initLogic, so these settings apply to the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // At 100 the bar hides; any lower value shows it again, so a new navigation brings
                // it back.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitleText(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    // Returning false lets the WebView load web links itself.
                    return false;
                }
                // 应用市场链接交给子类处理
                if (link.startsWith("market://")) {
                    onMarketUrl(link);
                } else {
                    // Any other scheme ends up here, e.g. a "tel:" link; returning true below
                    // stops the WebView from loading it.
                    onAppStoreUrl(link);
                }
                return true;
            }
        });
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back walks page history first and closes the screen only when no earlier page is
                // left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void initLogic() {
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public void onMarketUrl(String url) {
    }

    public void onAppStoreUrl(String url) {
    }
}
