/*
 * Receives JSON text from the editor page's script and routes it by its "target" field to a single
 * OnMarkListener, calling the listener method that matches the kind of data. One shared instance
 * holds the listener, and MarkWebViewAbstract registers that instance as the page's bridge object.
 * MarkWebViewAbstract also calls onMessage directly to report a lost render process. A message is
 * dropped when it is empty, when no listener is set, or when it lacks "target" or "data". Parse
 * and type errors are caught and printed.
 */
package cc.norsavio.marklib.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cc.norsavio.marklib.view.OnMarkListener;

import org.json.JSONObject;

/**
 * 注入到web页面中的js脚本，触发后，回调到java层
 */
public class JsCallbackReceiver {

    /**
     * While this is null, onMessage returns at once, so messages that arrive before
     * setOnMarkListener are discarded, not queued.
     */
    public OnMarkListener listener;

    public static JsCallbackReceiver instance;

    /**
     * Creates the instance on first call. Every MarkWebViewAbstract constructor registers the
     * instance returned here, so all editor views share one receiver and one listener.
     */
    public static JsCallbackReceiver getInstance() {
        if (instance == null)
            instance = new JsCallbackReceiver();
        return instance;
    }

    /**
     * The annotation is what exposes this method to page script; a page cannot reach any other
     * method of this class.
     */
    @JavascriptInterface
    public void onMessage(String msg) {
        if (TextUtils.isEmpty(msg)) return;
        if (listener == null) return;
        try {
            JSONObject json = new JSONObject(msg);
            // Both keys are required: for example {"target":"LOADED"} with no "data" produces no
            // callback.
            if (!json.has("target") || !json.has("data")) return;
            String target = json.getString("target");

            if (TextUtils.isEmpty(target)) return;
            // A target that matches no case produces no callback. A typed getter that does not fit
            // the data throws JSONException into the catch below, for example "MARKFOCUS" with
            // data "abc".
            switch (target) {
                case "HTMLDATA":
                    listener.onHtmlData(json.getJSONObject("data"));
                    break;
                case "TEXTDATA":
                    listener.onTextData(json.getString("data"));
                    break;
                case "JSONDATA":
                    listener.onJsonData(json.getJSONObject("data"));
                    break;
                case "MARKDATA":
                    listener.onMarkData(json.getJSONObject("data"));
                    break;
                case "WORDSNUMBER":
                    listener.onWordsNumber(json.getLong("data"));
                    break;
                case "MARKIMGSDATA":
                    listener.onMarkImagesData(json.getJSONArray("data"));
                    break;
                case "TITLEDATA":
                    listener.onTitleData(json.getString("data"));
                    break;
                case "MARKFOCUS":
                    listener.onMarkFocus(json.getBoolean("data"));
                    break;
                case "MARKBLUR":
                    listener.onMarkBlur(json.getBoolean("data"));
                    break;
                case "SAVEDATA": {
                    // Here "data" must be an object, and it replaces json for the checks that
                    // follow.
                    json = json.getJSONObject("data");
                    if (json != null) {
                        // Both fields must be present, otherwise the save message is ignored.
                        if (json.has("contentType") && json.has("value")) {
                            listener.onSaveData(json.getString("contentType"), json.getString("value"));
                        }
                    }
                    break;
                }
                case "MARKSTYLES":
                    listener.onMarkStyles(json.getJSONArray("data"));
                    break;
                case "LOADJSED":
                    listener.onJsLoaded(json.getJSONObject("data"));
                    break;
                case "MARKCONTINUEDATA":
                    listener.onMarkContinueData(json.getString("data"));
                    break;
                case "LOADED":
                    listener.onLoaded(json.getBoolean("data"));
                    break;
                case "MARKEDITSTATUS":
                    listener.onMarkEditStatus(json.getBoolean("data"));
                    break;
                case "RENDERERCRASH":
                    listener.onRendererCrash(json.getString("data"));
                    break;
            }
        } catch (Exception e) {
            // Any malformed JSON or wrong data type ends here, and the listener is not called.
            e.printStackTrace();
        }
    }

    /**
     * Because the receiver is shared, the listener set last receives messages from every editor
     * view.
     */
    public void setOnMarkListener(OnMarkListener listener) {
        this.listener = listener;
    }
}
