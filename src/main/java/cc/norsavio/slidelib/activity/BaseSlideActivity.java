/*
 * Hosts the slide editor page in a WebView built in code and carries messages both ways. Outgoing
 * calls go through callPage, which encodes the arguments and either runs the script or queues it
 * in pendingScripts until the page reports loaded. Incoming messages reach SlideBridge, move to
 * the main thread and are dispatched by onPageMessage to hooks that subclasses override.
 * initSettings registers the bridge, and WebView exposes it only to pages loaded after
 * registration, so it has to run before loadDocument.
 */
package cc.norsavio.slidelib.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.slidelib.bean.AIGCBean;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.config.JsConfig;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.view.ChangeDialog;
import cc.norsavio.viewlib.view.LoadingIndicatorView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 演示编辑页基类: 页面 assets/slide.html 在 WebView 中, 经 window.system.onMessage({target, data}) 报来
 * 动作(action)、文档 JSON(json)、导出(pptx, pdf)、绘图(draw)、选中元素(select)、相册/拍照(album, camera)、
 * 文档用到的字体(fonts);
 * Java 调用页面的 NorsavioSlide.<函数>('<参数 JSON 数组的 Base64>'). 页面报来 loaded 前的调用先排队.
 */
public abstract class BaseSlideActivity extends BaseActivity implements ChangeDialog.OnDialogListener {
    public static final String SLIDE_PAGE_URL = "file:///android_asset/slide.html";
    public static final String JS_INTERFACE_NAME = "system";
    /**
     * slideHandler answers this code by recreating the activity, which rebuilds the WebView and
     * loads the page again.
     */
    public static final int MSG_RELOAD = 30002;

    public FrameLayout rootLayout;
    public WebView webView;
    public LinearLayout loadingLayout;
    // 页面已报 loaded, 排队的调用已发出
    public boolean pageReady;
    /**
     * Holds the scripts queued before loaded. It is touched only on the main thread, in callPage's
     * runnable and in onPageMessage, so it needs no locking.
     */
    public List<String> pendingScripts = new ArrayList<>();

    // 编辑页在前台
    public boolean slideActive;
    public boolean initialized;
    // 页面报来编辑
    public boolean modified;
    // 下载的字体放到这里(结尾 /)
    public String localDataDir;
    // 选中的是图片元素时替换它
    public boolean replaceMode = true;
    public boolean elementSelected;
    public ElementBean selectedElement;
    // 正在等页面的 PDF / PPTX 导出
    public boolean exportingPdf;
    public boolean exportActive;
    // 页面已加载(loaded), 幻灯片已显示(loadslided): 之后才接收文档 JSON, 才能保存
    public boolean isPageLoaded;
    public boolean inputReady;
    public boolean slideReady;
    // 编辑保存后重新加载(否则关闭)
    public boolean reloadOnSave;
    public Handler slideHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_RELOAD) {
                recreate();
            }
        }
    };

    @Override
    public void setContentLayout() {
        rootLayout = new FrameLayout(this);
        // rootLayout is a FrameLayout so that the loading overlay can stack above the WebView.
        webView = new WebView(this);
        rootLayout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);
        // The fonts directory under the app's private files dir, which refreshLocalData sends to
        // the page.
        localDataDir = getFilesDir().getPath() + JsConfig.FONT_PATH;
    }

    @Override
    protected void onResume() {
        super.onResume();
        slideActive = true;
    }

    @Override
    protected void onDestroy() {
        slideActive = false;
        webView.destroy();
        super.onDestroy();
    }

    /**
     * WebView 设置和页面的桥
     */
    public void initSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.addJavascriptInterface(new SlideBridge(), JS_INTERFACE_NAME);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * 打开编辑页面
     */
    public void loadDocument() {
        // Posted to the main handler, so this can be called from any thread.
        slideHandler.post(() -> webView.loadUrl(SLIDE_PAGE_URL));
    }

    /**
     * 生成中: 打开编辑页面, 加载动画一直显示到页面报来 loaded
     */
    public void startLoading() {
        // Same as loadDocument. An overlay from showLoading stays up, because onPageMessage
        // removes it only on loaded.
        loadDocument();
    }

    public void showLoading(LoadingIndicatorView indicatorView, int backgroundRes, String text, int colorRes) {
        loadingLayout = new LinearLayout(this);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.setBackgroundResource(backgroundRes);
        if (indicatorView != null) {
            loadingLayout.addView(indicatorView);
        }
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(this, colorRes));
        loadingLayout.addView(textView);
        // The overlay fills the frame above the WebView, and the field keeps it so hideLoading can
        // remove it.
        rootLayout.addView(loadingLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hideLoading() {
        // The null check makes repeated or early calls harmless; it runs on every loaded message.
        if (loadingLayout != null) {
            rootLayout.removeView(loadingLayout);
            loadingLayout = null;
        }
    }

    // ---- 调用页面 ----

    /**
     * 页面的 NorsavioSlide.name(参数); 可在任何线程调用
     */
    public void callPage(String name, Object... args) {
        // The arguments become one JSON array, then UTF-8 Base64 without line breaks, so quotes
        // and newlines cannot break the single-quoted JS string. For example, setPreview(true)
        // sends [true], encoded as W3RydWVd, giving
        // javascript:NorsavioSlide.setPreview('W3RydWVd').
        String b64 = Base64.encodeToString(new Gson().toJson(Arrays.asList(args)).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String script = "javascript:NorsavioSlide." + name + "('" + b64 + "')";
        // The ready check and the queue both run on the main thread. A call racing the loaded
        // message is therefore either queued before the flush or run after it, and the order is
        // kept.
        runOnUiThread(() -> {
            if (pageReady) {
                webView.evaluateJavascript(script, null);
            } else {
                pendingScripts.add(script);
            }
        });
    }

    /**
     * 导出: "json" 答 json, "pptx" 答 pptx, "pdf" 答 pdf (Base64); 图片地址按 fileUrlMap 换成 data URL
     */
    public void exportDocument(String type, Map<String, String> fileUrlMap, AIGCBean aigcBean) {
        // The flags are set before the page is asked, so they are already on when the pptx or pdf
        // reply arrives; json sets neither.
        if (JsConfig.PPTX.equals(type)) {
            exportActive = true;
        } else if (JsConfig.PDF.equals(type)) {
            exportingPdf = true;
        }
        callPage("exportDocument", type, fileUrlMap, aigcBean);
    }

    /**
     * 页面消息: "json" 为整个文档, "slide" 为追加的幻灯片
     */
    public void sendToWeb(String type, Map data) {
        callPage("receive", type, data);
    }

    public void sendElementUpdate(String type, Map data) {
        callPage("updateElement", type, data);
    }

    public void insertImage(String id, String src) {
        callPage("insertImage", id, src);
    }

    public void replaceImage(String id, String src) {
        callPage("replaceImage", id, src);
    }

    public void setPreview(Boolean preview) {
        // A null Boolean is sent as false.
        callPage("setPreview", Boolean.TRUE.equals(preview));
    }

    public void setAiRemind(Boolean remind) {
        callPage("setAiRemind", Boolean.TRUE.equals(remind));
    }

    public void setHistoryRestore(Boolean enable) {
        callPage("setHistoryRestore", Boolean.TRUE.equals(enable));
    }

    public void loadLanguages(String languages) {
        callPage("setLanguages", languages);
    }

    /**
     * 字体目录有了新字体
     */
    public void refreshLocalData() {
        callPage("refreshFonts", localDataDir);
    }

    /**
     * 给页面的幻灯片 JSON (页面收的是明文 JSON)
     */
    public String encryptContent(String json) {
        return json;
    }

    public void showErrorTip(String text) {
        runOnUiThread(() -> ToastUtils.show(this, text));
    }

    public void showLoadFailed() {
        showErrorTip("加载失败");
    }

    // ---- 页面报来的事件(主线程) ----

    public void onWebAction(String action) {
    }

    // 导出的文档 JSON
    public void onTextChanged(String data) {
    }

    public void onPptxData(String data) {
    }

    public void onPdfExported(String data) {
    }

    public void saveDrawingImage(String base64Encode) {
    }

    public void onAlbumClick() {
    }

    // 页面报来编辑
    public void onDataChanged(String data) {
        // The base version only records that an edit happened and does not read data.
        modified = true;
    }

    public void onCameraClick() {
    }

    // 页面报来文档用到的字体
    public void onFontsLoaded(List<FontBean> fonts) {
    }

    @Override
    public void handleDialogAction() {
    }

    @Override
    public void onConfirmAction(String content) {
    }

    @Override
    public void onDialogCancel() {
    }

    public void onPageMessage(String target, String data) {
        // Only an action message whose data equals LOADED opens the gate. Queued scripts run in
        // the order they were added, then the list is emptied and the overlay is removed.
        if (JsConfig.LOADED.equals(data) && "action".equals(target)) {
            pageReady = true;
            for (String script : pendingScripts) {
                webView.evaluateJavascript(script, null);
            }
            pendingScripts.clear();
            hideLoading();
        }
        // The loaded message also falls through to here and reaches onWebAction, so subclasses see
        // it too.
        if ("action".equals(target)) {
            onWebAction(data);
        } else if ("edit".equals(target)) {
            onDataChanged(data);
        } else if (JsConfig.JSON.equals(target)) {
            onTextChanged(data);
        } else if (JsConfig.PPTX.equals(target)) {
            onPptxData(data);
        } else if (JsConfig.PDF.equals(target)) {
            onPdfExported(data);
        } else if ("draw".equals(target)) {
            saveDrawingImage(data);
        } else if (JsConfig.SELECT.equals(target)) {
            // A select with null data clears the selection; otherwise the JSON is mapped onto
            // ElementBean, and elementSelected follows the result.
            selectedElement = data == null ? null : new Gson().fromJson(data, ElementBean.class);
            elementSelected = selectedElement != null;
        } else if ("album".equals(target)) {
            onAlbumClick();
        } else if ("camera".equals(target)) {
            onCameraClick();
        } else if (JsConfig.FONTS.equals(target)) {
            // Data is parsed as a JSON array of FontBean, whose fields are matched by name.
            onFontsLoaded(new Gson().fromJson(data, new TypeToken<List<FontBean>>() {
            }.getType()));
        }
    }

    /**
     * 页面的 window.system: onMessage('{"target": ..., "data": ...}'), 在主线程处理
     */
    public class SlideBridge {
        @JavascriptInterface
        public void onMessage(String message) {
            // WebView calls this on a background thread, not the main one, so the work is passed
            // on with runOnUiThread.
            try {
                JSONObject object = new JSONObject(message);
                // optString gives "" for a missing target, which matches no branch.
                String target = object.optString("target");
                // Missing data and JSON null both become Java null. An object or array is passed
                // on as its JSON text, and a number as its digits.
                String data = object.isNull("data") ? null : object.get("data").toString();
                runOnUiThread(() -> onPageMessage(target, data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
