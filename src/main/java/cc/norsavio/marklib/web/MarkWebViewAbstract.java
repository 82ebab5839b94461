/*
 * Builds the WebView that hosts the editor page. It enables script, DOM storage and file access,
 * registers the shared JsCallbackReceiver as "system", and loads the bundled mark.html. The
 * page-finished callback sets pageLoaded only when the finished URL is that page. execJs checks
 * the flag every 100 ms and evaluates a script only once the flag is set. A lost render process of
 * this view becomes a RENDERERCRASH message sent through the same receiver.
 */
package cc.norsavio.marklib.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MarkWebViewAbstract extends WebViewBase {
    /**
     * Page script reaches the receiver under this global name, as system.onMessage(...).
     */
    public static final String JS_INTERFACE_NAME = "system";
    public static final String MARK_PAGE_URL = "file:///android_asset/mark.html";

    public WebView self;

    /**
     * This stays false until mark.html finishes loading. Finishing any other URL sets it back to
     * false, and later execJs calls then wait again.
     */
    public boolean pageLoaded = false;
    public boolean debug = false;

    public static boolean isDebug(MarkWebViewAbstract m) {
        return m.debug;
    }

    public static WebView getWebView(MarkWebViewAbstract m) {
        return m.self;
    }

    public static void setPageLoaded(MarkWebViewAbstract m, boolean loaded) {
        m.pageLoaded = loaded;
    }

    public MarkWebViewAbstract(Context context) {
        this(context, null);
    }

    public MarkWebViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);
        self = this;
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        // The interface is added before loadUrl at the end of the constructor, so the bridge
        // exists when the page runs.
        addJavascriptInterface(JsCallbackReceiver.getInstance(), JS_INTERFACE_NAME);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setDatabaseEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            getSettings().setAllowFileAccess(true);
        getSettings().setAllowFileAccessFromFileURLs(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The comparison ignores case. A finish for any other URL, such as a redirect
                // target, leaves the flag false.
                setPageLoaded(MarkWebViewAbstract.this, url.equalsIgnoreCase(MARK_PAGE_URL));
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Below API 26 this returns false, which leaves WebView's default handling in
                // place.
                if (Build.VERSION.SDK_INT < 26) return false;
                super.onRenderProcessGone(view, detail);
                try {
                    // Only the loss of this view's renderer is handled; for any other view, the
                    // method falls through to false.
                    if (getWebView(MarkWebViewAbstract.this) != null && view != null && getWebView(MarkWebViewAbstract.this) == view) {
                        // 进程挂掉，但不是自己崩溃引起，将其移除并销毁
                        if (!detail.didCrash()) {
                            // The view is detached and destroyed only when the renderer did not
                            // crash itself; after a crash, it stays attached.
                            ViewGroup vg = (ViewGroup) view.getParent();
                            if (vg != null) vg.removeView(view);
                            view.destroy();
                        }
                        // 进程挂了，执行自己的逻辑，通过回调的方式传递
                        Map<String, Object> json = new HashMap<>();
                        json.put("target", "RENDERERCRASH");
                        json.put("data", "WEBCRASH");
                        // Routing the loss through onMessage delivers onRendererCrash("WEBCRASH")
                        // to the same listener. Returning true marks the loss as handled.
                        JsCallbackReceiver.getInstance().onMessage(new JSONObject(json).toString());
                        return true;
                    }
                } catch (Exception ignored) {

                }
                return false;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Console messages are logged only when debug is on and the message is non-empty.
                if (isDebug(MarkWebViewAbstract.this) && !TextUtils.isEmpty(consoleMessage.message())) {
                    Log.e("console", consoleMessage.message());
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
        loadUrl(MARK_PAGE_URL);
    }

    public void execJs(final String script) {
        if (pageLoaded) {
            if (debug && !TextUtils.isEmpty(script))
                Log.e("trigger", script);
            evaluateScript(script);
        } else {
            // Until the page loads, the script is re-posted every 100 ms with no limit. For
            // example, with the first check at 0 ms and loading finished at 350 ms, the script
            // runs on the check at about 400 ms.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    execJs(script);
                }
            }, 100);
        }
    }

    public final void evaluateScript(final String script) {
        // Even a call made on the view's thread is queued, so the script runs after the current
        // work. The null callback discards any value the script returns.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript("javascript:" + script, null);
            }
        }, 0);
    }

    /**
     * This flag turns on logging of each script sent and of page console output.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
