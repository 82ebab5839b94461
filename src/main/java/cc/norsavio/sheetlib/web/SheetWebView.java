/*
 * Implements the SheetListener command set on top of SheetWebViewAbstract. Each method checks its
 * arguments, builds one NorsavioSheet call as text and hands it to runScript. When arguments are
 * rejected, most methods return without sending anything, while setBackgroundColor and
 * setCellValue send an empty string instead. Image payloads, replacement scripts and save names
 * are encoded on a fresh worker thread. Those calls can therefore reach the page after commands
 * issued later from the caller's thread.
 */
package cc.norsavio.sheetlib.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Turns each SheetListener call into a NorsavioSheet script string. String arguments sit inside
 * single quotes, so each one goes through escapeJs or Base64 first. Calls made before the page
 * loads are retried by runScript.
 */
public class SheetWebView extends SheetWebViewAbstract implements SheetListener {

    public SheetWebView(Context context) {
        super(context);
    }

    public SheetWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 转义JS单引号字符串中的特殊字符
    private static String escapeJs(String value) {
        // Null is returned unchanged. Callers reject null or empty input before calling, except
        // setBackgroundColor, which substitutes an empty string first.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; in the reverse order, the backslash
        // added in front of a quote would itself be doubled. Example: a\b'c becomes a\\b\'c, which
        // the page reads back as a\b'c. Line breaks become \n and \r because a raw break would end
        // the single-quoted literal.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void justifyLeft() {
        runScript("NorsavioSheet.setJustifyLeft()");
    }

    @Override
    public void mergeRange() {
        runScript("NorsavioSheet.setRangeMerge()");
    }

    @Override
    public void destroySheet() {
        runScript("NorsavioSheet.destroy()");
    }

    @Override
    public void deleteCell(String deleteType) {
        if (TextUtils.isEmpty(deleteType)) {
            return;
        }
        runScript("NorsavioSheet.deleteCell('" + escapeJs(deleteType) + "')");
    }

    @Override
    public void insertRow(int type, int number) {
        // Only types 0 and 1 are sent, and other values are ignored. A count of zero or less
        // becomes 1; for example, insertRow(1, -3) sends NorsavioSheet.insertRow(1,1).
        if (type == 0 || type == 1) {
            runScript("NorsavioSheet.insertRow(" + type + "," + (number <= 0 ? 1 : number) + ")");
        }
    }

    @Override
    public void insertColumn(int type, int number) {
        // Follows the same rules as insertRow: only type 0 or 1 is sent, and the count is raised
        // to at least 1.
        if (type == 0 || type == 1) {
            runScript("NorsavioSheet.insertColumn(" + type + "," + (number <= 0 ? 1 : number) + ")");
        }
    }

    @Override
    public void cancelEnter() {
        runScript("NorsavioSheet.cancelEnter()");
    }

    @Override
    public void scrollToCell() {
        // Waits 100 ms before queuing the scroll. This comes on top of any retry delay runScript
        // adds while the page is still loading.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                runScript("NorsavioSheet.scrollCell()");
            }
        }, 100);
    }

    @Override
    public void setCellImage(String cell, String text) {
        if (TextUtils.isEmpty(cell) || TextUtils.isEmpty(text)) {
            return;
        }
        // Encoding runs on a new thread for each call, so two quick calls may reach the page in
        // either order. runScript only posts to the view, which may be done from this thread. The
        // Base64 text needs no escaping: with NO_WRAP its alphabet contains no quote, backslash or
        // line break.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                String txt = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
                runScript("NorsavioSheet.setCellImage('" + escapeJs(cell) + "','" + txt + "')");
            }
        }).start();
    }

    @Override
    public void replaceCellImage(String cell, String text) {
        if (TextUtils.isEmpty(cell) || TextUtils.isEmpty(text)) {
            return;
        }
        // Uses the same threading and encoding as setCellImage but calls replaceCellImage on the
        // page.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                String txt = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
                runScript("NorsavioSheet.replaceCellImage('" + escapeJs(cell) + "','" + txt + "')");
            }
        }).start();
    }

    @Override
    public void bold() {
        runScript("NorsavioSheet.setBold()");
    }

    @Override
    public void selectNextCell() {
        runScript("NorsavioSheet.setNextCell()");
    }

    @Override
    public void italic() {
        runScript("NorsavioSheet.setItalic()");
    }

    @Override
    public void underline() {
        runScript("NorsavioSheet.setUnderline()");
    }

    @Override
    public void formula(String formulaKey, String formulaArr) {
        // Sent only when both the key and the argument list are non-empty. Both are escaped rather
        // than Base64-encoded.
        if (!TextUtils.isEmpty(formulaKey) && !TextUtils.isEmpty(formulaArr)) {
            runScript("NorsavioSheet.formula('" + escapeJs(formulaKey) + "','" + escapeJs(formulaArr) + "')");
        }

    }

    @Override
    public void redo() {
        runScript("NorsavioSheet.redo()");
    }

    @Override
    public void deleteRow() {
        runScript("NorsavioSheet.deleteRow()");
    }

    @Override
    public void undo() {
        runScript("NorsavioSheet.undo()");
    }

    @Override
    public void cancelRangeMerge() {
        runScript("NorsavioSheet.cancelRangeMerge()");
    }

    @Override
    public void getSheetData() {
        runScript("NorsavioSheet.getSheetData()");
    }

    @Override
    public void loadJs(String js, String key) {
        if (TextUtils.isEmpty(js) || TextUtils.isEmpty(key)) {
            return;
        }
        // The script body is Base64-encoded so its quotes and line breaks survive, while the key
        // is only escaped. As with the image methods, this runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = js.getBytes(StandardCharsets.UTF_8);
                String str = Base64.encodeToString(bytes, Base64.NO_WRAP);
                runScript("NorsavioSheet.loadJs('" + str + "','" + escapeJs(key) + "')");
            }
        }).start();

    }

    @Override
    public void loadScript(String js) {
        if (TextUtils.isEmpty(js)) {
            return;
        }
        // Unlike loadJs, the text is escaped rather than Base64-encoded, and the command is built
        // on the caller's thread.
        runScript("NorsavioSheet.loadScript('" + escapeJs(js) + "')");
    }

    @Override
    public void alignVerticalTop() {
        runScript("NorsavioSheet.setVerticalTop()");
    }

    @Override
    public void alignVerticalCenter() {
        runScript("NorsavioSheet.setVerticalCenter()");
    }

    @Override
    public void createSheet(int type, String name, String json) {
        // Sent only for type 0 or 1 with a non-empty name. Non-empty content is Base64-encoded;
        // empty content is passed through unencoded. Built on the calling thread, so commands
        // sent after it reach the page after it.
        if ((type == 0 || type == 1) && !TextUtils.isEmpty(name)) {
            String base64String = json;
            if (!TextUtils.isEmpty(json)) {
                byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
                base64String = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
            }
            // Example: createSheet(0, "Q1", "") sends NorsavioSheet.create(0,'Q1',''). Content
            // passes the emptiness check only when non-empty and is then sent as Base64.
            runScript("NorsavioSheet.create(" + type + ",'" + escapeJs(name) + "','" + base64String + "')");
        }
    }

    @Override
    public void enterEdit() {
        runScript("NorsavioSheet.setEnter()");
    }

    @Override
    public void setRangeBorder(String range, int style, String color) {
        // Sent only with a non-empty range and color and a style of zero or more. The style is
        // written unquoted as a number.
        if (TextUtils.isEmpty(range) || style < 0 || TextUtils.isEmpty(color)) {
            return;
        }
        runScript("NorsavioSheet.setRangeBorder('" + escapeJs(range) + "'," + style + ",'" + escapeJs(color) + "')");
    }

    @Override
    public void deleteCellImage() {
        runScript("NorsavioSheet.delCellImage()");
    }

    @Override
    public void justifyCenter() {
        runScript("NorsavioSheet.setJustifyCenter()");
    }

    @Override
    public void setThemeColor(String from, String to) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return;
        }
        runScript("NorsavioSheet.setThemeColor('" + escapeJs(from) + "','" + escapeJs(to) + "')");
    }

    @Override
    public void setSheetZoom(float size, int isFinish) {
        // Accepts sizes from 0 to 4 inclusive and isFinish values of 0 or 1. For example,
        // setSheetZoom(1.5f, 1) sends setSheetZoom(1.5,1). The pinch handler in the base class
        // calls runScript directly, so this range check does not apply to it.
        if (size < 0 || size > 4 || (isFinish != 0 && isFinish != 1)) {
            return;
        }
        runScript("NorsavioSheet.setSheetZoom(" + size + "," + isFinish + ")");
    }

    @Override
    public void strikeThrough() {
        runScript("NorsavioSheet.setStrikeThrough()");
    }

    @Override
    public void setBackgroundColor(String colorStr) {
        // Null or empty becomes '' and is still sent. setFontColor, by contrast, sends nothing for
        // empty input.
        colorStr = TextUtils.isEmpty(colorStr) ? "" : colorStr;
        runScript("NorsavioSheet.setBackgroundColor('" + escapeJs(colorStr) + "')");
    }

    @Override
    public void setCellValue(String value) {
        // The text is Base64-encoded so quotes and line breaks pass through unchanged. For
        // example, "hi" is sent as setCellValue('aGk='), and null or empty sends setCellValue('').
        // Encoding happens on the caller's thread.
        value = TextUtils.isEmpty(value) ? "" : android.util.Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        runScript("NorsavioSheet.setCellValue('" + value + "')");
    }

    @Override
    public void setFontColor(String colorStr) {
        if (TextUtils.isEmpty(colorStr)) {
            return;
        }
        runScript("NorsavioSheet.setFontColor('" + escapeJs(colorStr) + "')");
    }

    @Override
    public void setFontFamily(int type) {
        // Negative font family types are dropped. Zero and up go out as a plain number.
        if (type < 0) {
            return;
        }
        runScript("NorsavioSheet.setFontFamily(" + type + ")");
    }

    @Override
    public void setFontSize(int size) {
        // Font sizes must be at least 1.
        if (size <= 0) {
            return;
        }
        runScript("NorsavioSheet.setFontSize(" + size + ")");
    }

    @Override
    public void setSheetDelete(int number) {
        // Negative sheet numbers are ignored, and any other number is passed on as is.
        if (number < 0) {
            return;
        }
        runScript("NorsavioSheet.setSheetDelete(" + number + ")");
    }

    @Override
    public void setSheetIndex(int number) {
        // Uses the same rule as setSheetDelete: negative indexes send nothing.
        if (number < 0) {
            return;
        }
        runScript("NorsavioSheet.setSheetIndex(" + number + ")");
    }

    @Override
    public void setSheetName(int number, String sheetName) {
        // The index must be zero or more and the name non-empty. The name is escaped, not encoded.
        if (number < 0 || TextUtils.isEmpty(sheetName)) {
            return;
        }
        runScript("NorsavioSheet.setSheetName(" + number + ",'" + escapeJs(sheetName) + "')");
    }

    @Override
    public void justifyRight() {
        runScript("NorsavioSheet.setJustifyRight()");
    }

    @Override
    public void deleteColumn() {
        runScript("NorsavioSheet.deleteColumn()");
    }

    @Override
    public void alignVerticalBottom() {
        runScript("NorsavioSheet.setVerticalBottom()");
    }

    @Override
    public void clearCell() {
        runScript("NorsavioSheet.clearCell()");
    }

    @Override
    public void importData(String data, String filename) {
        // Both the data and the filename are escaped rather than Base64-encoded. The whole string
        // is built on the caller's thread.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(filename)) {
            return;
        }
        runScript("NorsavioSheet.importData('" + escapeJs(data) + "','" + escapeJs(filename) + "')");
    }

    @Override
    public void save(String sheetName) {
        // Runs on a new thread. A null or empty name sends save(''); otherwise the name's UTF-8
        // bytes go out as Base64.
        new Thread(() -> {
            String encoded;
            if (!TextUtils.isEmpty(sheetName)) {
                byte[] bytes = sheetName.getBytes(StandardCharsets.UTF_8);
                encoded = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
            } else {
                encoded = "";
            }
            runScript("NorsavioSheet.save('" + encoded + "')");
        }).start();
    }

}
