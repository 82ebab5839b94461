/*
 * Receives JSON messages shaped as {"target": ..., "data": ...} and passes each one to the
 * OnSheetListener method that matches its target string. Every SheetWebViewAbstract registers this
 * single shared instance under the name "system". The pinch-zoom detector also feeds it SHEETZOOM
 * messages directly, so the one listener set through setOnSheetListener serves all views. A
 * message with a missing key, an empty or unlisted target, or data of the wrong type produces no
 * callback.
 */
package cc.norsavio.sheetlib.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cc.norsavio.sheetlib.view.OnSheetListener;

import org.json.JSONException;
import org.json.JSONObject;

public class JsCallbackReceiver {

    /**
     * Created lazily by getInstance. Because the field is public, whatever is stored here is what
     * every later getInstance call returns.
     */
    public static JsCallbackReceiver instance;

    /**
     * Returns the shared receiver and creates it on the first call. Each sheet view's constructor
     * goes through here, so they all end up with this same object.
     */
    public static JsCallbackReceiver getInstance() {
        if (instance == null) {
            instance = new JsCallbackReceiver();
        }
        return instance;
    }

    /**
     * Written by setOnSheetListener. While it is null, onMessage discards everything it receives.
     */
    public OnSheetListener listener;

    /**
     * The page calls this as system.onMessage(...), and those calls run on a WebView background
     * thread rather than the main thread. The synthetic SHEETZOOM messages from the scale detector
     * arrive on the main thread instead.
     */
    @JavascriptInterface
    public void onMessage(String msg) {

        // Messages that arrive while no listener is set are dropped, not queued. The listener is
        // read once, so one cleared meanwhile still gets this message.
        OnSheetListener listener = this.listener;
        if (TextUtils.isEmpty(msg) || listener == null) return;

        String target;
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(msg);
            // Both keys must be present even for targets whose data is simple. For example,
            // {"target":"LOADED"} without data is dropped.
            if (!jsonObject.has("target") || !jsonObject.has("data")) return;

            target = jsonObject.getString("target");
            if (TextUtils.isEmpty(target)) {
                return;
            }

            // Matching is exact and case-sensitive, so "loaded" or any target not listed falls
            // through with no callback. Each case reads data with the typed getter its listener
            // method takes, and a mismatch throws JSONException, which ends the call silently. For
            // example, {"target":"SETSHEETACTIVE","data":"x"} fails in getInt and nothing is
            // delivered.
            switch (target) {

                case "LOADED":
                    listener.onLoaded(jsonObject.getBoolean("data"));
                    break;

                case "JSLOADED":
                    listener.onJsLoaded(jsonObject.getJSONObject("data"));
                    break;

                case "SELECTED":
                    listener.onSelected(jsonObject.getBoolean("data"));
                    break;

                case "SELECTCELLTAG":
                    listener.onSelectCellTag(jsonObject.getString("data"));
                    break;

                case "DBSELECTCELLTAG":
                    listener.onDbSelectCellTag(jsonObject.getString("data"));
                    break;

                case "FORMULA":
                    listener.onFormula(jsonObject.getString("data"));
                    break;

                case "SELECTEDWH":
                    listener.onSelectedWH(jsonObject.getJSONObject("data"));
                    break;

                case "SHEETZOOM":
                    listener.onSheetZoom(jsonObject.getString("data"));
                    break;

                case "SETSHEETZOOM":
                    // JSON numbers are read as double and narrowed to float. So 1.25 arrives as
                    // 1.25f, while values with more precision lose digits.
                    listener.onSetSheetZoom((float) jsonObject.getDouble("data"));
                    break;

                case "SHEETACTIVE":
                    listener.onSheetActive(jsonObject.getJSONArray("data"));
                    break;

                case "SETSHEETACTIVE":
                    listener.onSetSheetActive(jsonObject.getInt("data"));
                    break;

                case "DELSHEET":
                    listener.onDelSheet(jsonObject.getInt("data"));
                    break;

                case "SHEETMAXNUM":
                    listener.onSheetMaxNum(jsonObject.getInt("data"));
                    break;

                case "GETCELLVALUE":
                    listener.onGetCellValue(jsonObject.getString("data"));
                    break;

                // This target is a MIME type string rather than an uppercase keyword, and its data
                // is handed over as a string.
                case "application/octet-stream":
                    listener.onOctetStream(jsonObject.getString("data"));
                    break;

                case "SHEETDATA":
                    listener.onSheetData(jsonObject.getJSONObject("data"));
                    break;

                case "SETCELLSTYLES":
                    listener.onSetCellStyles(jsonObject.getJSONObject("data"));
                    break;

                case "INSERTROW":
                    listener.onInsertRow(jsonObject.getJSONObject("data"));
                    break;

                case "DELETEROW":
                    listener.onDeleteRow(jsonObject.getBoolean("data"));
                    break;

                case "INSERTCOLUMN":
                    listener.onInsertColumn(jsonObject.getJSONObject("data"));
                    break;

                case "DELETECOLUMN":
                    listener.onDeleteColumn(jsonObject.getBoolean("data"));
                    break;

                case "DELETECELL":
                    listener.onDeleteCell(jsonObject.getBoolean("data"));
                    break;

                case "SETRANGEMERGE":
                    listener.onSetRangeMerge(jsonObject.getBoolean("data"));
                    break;

                case "CANCELRANGEMERGE":
                    listener.onCancelRangeMerge(jsonObject.getBoolean("data"));
                    break;

                case "SETRANGEBORDER":
                    listener.onSetRangeBorder(jsonObject.getJSONObject("data"));
                    break;

                case "SETSHEETNAME":
                    listener.onSetSheetName(jsonObject.getJSONObject("data"));
                    break;

            }

        } catch (JSONException e) {
        }

    }

    /**
     * Replaces any previous listener for every view that shares this receiver. Passing null makes
     * later messages be dropped.
     */
    public void setOnSheetListener(OnSheetListener listener) {
        this.listener = listener;
    }

}
