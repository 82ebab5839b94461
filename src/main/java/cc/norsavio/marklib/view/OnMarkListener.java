/*
 * Declares one callback for each kind of message from the editing page. Every method has an empty
 * default body, so an implementation overrides only the ones it needs. A method added here breaks
 * no existing implementer.
 */
package cc.norsavio.marklib.view;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑页面的消息 (window.system.onMessage), 在页面的线程上到达; 未用到的消息不做处理
 */
public interface OnMarkListener {
    default void onHtmlData(JSONObject data) {
    }

    default void onTextData(String text) {
    }

    default void onJsonData(JSONObject data) {
    }

    // {markdown: 全文}
    default void onMarkData(JSONObject data) {
    }

    default void onWordsNumber(long number) {
    }

    default void onMarkImagesData(JSONArray images) {
    }

    default void onTitleData(String title) {
    }

    default void onMarkFocus(boolean focus) {
    }

    default void onMarkBlur(boolean blur) {
    }

    default void onSaveData(String contentType, String value) {
    }

    default void onMarkStyles(JSONArray styles) {
    }

    default void onJsLoaded(JSONObject data) {
    }

    default void onMarkContinueData(String data) {
    }

    default void onLoaded(boolean loaded) {
    }

    // 用户编辑过内容
    default void onMarkEditStatus(boolean edited) {
    }

    default void onRendererCrash(String reason) {
    }
}
