/*
 * Hosts the sheet page in a WebView. The constructor enables JavaScript, storage, zoom and file
 * access, registers the shared JsCallbackReceiver as "system" and loads the bundled sheet.html.
 * Scripts go through runScript, which reschedules them every 100 ms until onPageFinished reports
 * the sheet URL and then posts them for evaluateJavascript. Touch events also feed a
 * ScaleGestureDetector that tracks its own zoom factor in scale. It sends that factor to the page
 * as setSheetZoom calls, with SHEETZOOM begin and end messages to the listener around each
 * gesture.
 */
package cc.norsavio.sheetlib.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetWebViewAbstract extends WebViewBase {

    /**
     * Set in onPageFinished and true only while the last finished URL is SHEET_URL. Navigating
     * anywhere else makes runScript queue scripts again.
     */
    public boolean pageReady = false;
    /**
     * When true, each sent script and each page console message is logged at error level.
     */
    public boolean debug = false;
    public static final String JS_INTERFACE_NAME = "system";
    public static final String SHEET_URL = "file:///android_asset/sheet.html"; // Sheet默认加载l路径

    /**
     * Current zoom factor, which the gesture handler keeps between 0.2 and 3.0. setScale can
     * overwrite it outside a gesture without that clamp.
     */
    public float scale = 1.0f; // 缩放比例
    /**
     * True from onScaleBegin until the end of onScaleEnd.
     */
    public boolean scaling = false;
    public ScaleGestureDetector scaleDetector;

    public SheetWebViewAbstract(Context context) {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event before the WebView's own handling, and the detector's
        // result does not change the return value.
        scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void runScript(String script) {
        // 页面（css，js）加载未完成时，每100ms重试执行脚本
        if (pageReady) {
            if (debug && !TextUtils.isEmpty(script))
                Log.e("trigger", script);
            postScript(script);
        } else {
            // Every retry uses the same 100 ms delay, so scripts queued in order are retried and
            // finally posted in that order. The retries continue for as long as pageReady stays
            // false.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    runScript(script);
                }
            }, 100);
        }
    }

    public final void postScript(String script) {
        // Posting with zero delay moves evaluation onto the view's main thread, where
        // evaluateJavascript must run, even when runScript was called from a worker thread.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                String source = "javascript:" + script;
                evaluateJavascript(source, null);
            }
        }, 0);
    }

    public SheetWebViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);// 支持内容放大
        webSettings.setDisplayZoomControls(false);

        // Registered before loadUrl so the page can reach the receiver as window.system from its
        // first load.
        addJavascriptInterface(JsCallbackReceiver.getInstance(), JS_INTERFACE_NAME);

        WebSettings settings = getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            settings.setAllowFileAccess(true);
        }
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        // Must run before any touch arrives, because onTouchEvent uses scaleDetector without a
        // null check.
        initScaleDetector();

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Compared case-insensitively. After any other page finishes loading, this becomes
                // false.
                pageReady = url.equalsIgnoreCase(SHEET_URL);
            }

        });

        // 调试
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (debug && !TextUtils.isEmpty(consoleMessage.message())) {
                    Log.e("console", consoleMessage.message());
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // 加载默认sheet。html
        loadUrl(SHEET_URL);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setScale(float scale) {
        // Ignored while a pinch is in progress, so the gesture's running value is not replaced
        // partway through.
        if (!scaling) {
            this.scale = scale;
        }
    }

    public final void initScaleDetector() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: 2.8 times a factor of 1.2 gives 3.36, which is clamped to 3.0.
                // Likewise, 0.25 times 0.5 gives 0.125, which is raised to 0.2.
                scale *= detector.getScaleFactor();

                if (scale >= 3.0d) {
                    scale = 3.0f;
                } else if (scale < 0.2) {
                    scale = 0.2f;
                }

                // The 0 marks an intermediate step, and onScaleEnd later sends the final value
                // with 1.
                runScript("NorsavioSheet.setSheetZoom(" + scale + ",0)");

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("target", "SHEETZOOM");
                    object.put("data", "BEGINSCALE");
                    // Sent through the shared receiver like a page message. If a listener is set,
                    // it gets onSheetZoom("BEGINSCALE") on the main thread.
                    JsCallbackReceiver.getInstance().onMessage(object.toString());
                } catch (JSONException ignored) {
                }
                scaling = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("target", "SHEETZOOM");
                    object.put("data", "ENDSCALE");
                    JsCallbackReceiver.getInstance().onMessage(object.toString());
                } catch (JSONException ignored) {
                }
                runScript("NorsavioSheet.setSheetZoom(" + scale + ",1)");
                // Cleared last, so a setScale call made while the listener handles ENDSCALE is
                // still ignored.
                scaling = false;
            }
        });
    }
}
