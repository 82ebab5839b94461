package cc.norsavio.sheetlib.view;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 表格页面(sheet.html)发来的消息, 见 JsCallbackReceiver 的 target; 只需实现关心的消息。
 * 页面消息在 WebView 的桥接线程上到达, 更新界面前需切到主线程。
 */
public interface OnSheetListener {
    default void onLoaded(boolean loaded) {
    }

    default void onJsLoaded(JSONObject data) {
    }

    default void onSelected(boolean selected) {
    }

    // 选中的单元格, 如 "B2"
    default void onSelectCellTag(String cellTag) {
    }

    // 双击的单元格: 进入编辑
    default void onDbSelectCellTag(String cellTag) {
    }

    default void onFormula(String formula) {
    }

    default void onSelectedWH(JSONObject data) {
    }

    default void onSheetZoom(String state) {
    }

    default void onSetSheetZoom(float zoom) {
    }

    // 工作表名称列表
    default void onSheetActive(JSONArray sheets) {
    }

    default void onSetSheetActive(int index) {
    }

    default void onDelSheet(int index) {
    }

    default void onSheetMaxNum(int number) {
    }

    // 选中单元格的值
    default void onGetCellValue(String value) {
    }

    // 导出的文件(Base64)
    default void onOctetStream(String data) {
    }

    // 整个表格的 JSON
    default void onSheetData(JSONObject data) {
    }

    default void onSetCellStyles(JSONObject styles) {
    }

    default void onInsertRow(JSONObject data) {
    }

    default void onDeleteRow(boolean deleted) {
    }

    default void onInsertColumn(JSONObject data) {
    }

    default void onDeleteColumn(boolean deleted) {
    }

    default void onDeleteCell(boolean deleted) {
    }

    default void onSetRangeMerge(boolean merged) {
    }

    default void onCancelRangeMerge(boolean cancelled) {
    }

    default void onSetRangeBorder(JSONObject data) {
    }

    default void onSetSheetName(JSONObject data) {
    }
}
