package cc.norsavio.filelib.web;

/**
 * 文件解析的结果回传: {"target": 文件的 mime 类型, "data": 文本, 失败时为 "err"}
 */
public interface JsCallbackReceiver {
    void onMessage(String msg);
}
