/*
 * Turns each editor command into a call on the page's NorsavioMark object and hands the script
 * text to execJs, which holds it until the editor page has loaded. None of these methods returns a
 * value; a get call only asks the page, so any reply must arrive later by another route, such as
 * the bridge messages JsCallbackReceiver dispatches. Free text is handled in one of two ways. It
 * is either UTF-8 Base64 encoded and placed in single quotes, or passed through JSONObject.quote,
 * so quotes and line breaks cannot end the script string early. Numeric arguments are clamped, or
 * the call is skipped, before they are joined into the script. The methods that encode potentially
 * large text do the encoding on a new thread.
 */
package cc.norsavio.marklib.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;

import cc.norsavio.marklib.callback.MarkJsListener;
import cc.norsavio.marklib.config.MarkConfig;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Page loading, bridge setup and the wait until the page is ready all come from the superclass
 * constructors and execJs.
 */
public class MarkWebView extends MarkWebViewAbstract implements MarkJsListener {
    public MarkWebView(Context context) {
        super(context);
    }

    public MarkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMarkdown(final String markdown, final int mode) {
        // Null or empty markdown sends nothing to the page.
        if (TextUtils.isEmpty(markdown)) return;
        // Any mode other than 0 or 1 is sent as 0; for example, mode 5 becomes setMarkdown('…',0).
        int l = mode;
        if (l != 0 && l != 1)
            l = 0;
        // NO_WRAP Base64 contains only letters, digits, '+', '/' and '=', so it can sit inside
        // single quotes unescaped; for example, "hi" becomes 'aGk='.
        String data = Base64.encodeToString(markdown.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        execJs("NorsavioMark.setMarkdown('" + data + "'," + l + ")");
    }

    @Override
    public void getMarkTitle(int index) {
        // The index is joined in as a plain decimal literal and is not range checked here.
        execJs("NorsavioMark.getMarkTitle(" + index + ")");
    }

    @Override
    public void setOrderedList() {
        execJs("NorsavioMark.setOrderedList()");
    }

    @Override
    public void setTaskList() {
        execJs("NorsavioMark.setTaskList()");
    }

    @Override
    public void setLine() {
        execJs("NorsavioMark.setLine()");
    }

    @Override
    public void destroyEditor() {
        execJs("NorsavioMark.destroy()");
    }

    @Override
    public void setHTML(final String html, final int mode) {
        if (TextUtils.isEmpty(html)) return;
        // The Base64 work runs off the caller's thread, and execJs then queues the script on the
        // view with postDelayed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int a = mode;
                if (a != 0 && a != 1)
                    a = 0;
                String data = android.util.Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                execJs("NorsavioMark.setHTML('" + data + "'," + a + ")");
            }
        }).start();
    }

    @Override
    public void save(final String url, final Map<String, String> params, final String successContent) {
        if (TextUtils.isEmpty(url)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String temp = "";
                    // With no parameters, the page receives an empty string. Otherwise the map
                    // becomes a JSON object, such as {"a":"1"}, which is then Base64 encoded.
                    if (params != null && params.size() > 0) {
                        JSONObject json = new JSONObject(params);
                        temp = Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    }

                    // A null successContent becomes "", which JSONObject.quote turns into the
                    // literal "".
                    String value = !TextUtils.isEmpty(successContent) ? successContent : "";
                    // The url and value arrive as double-quoted JS string literals, while the
                    // parameter blob is in single quotes.
                    execJs("NorsavioMark.save(" + JSONObject.quote(url) + ",'" + temp + "'," + JSONObject.quote(value) + ")");
                } catch (Exception e) {

                }
            }
        }).start();
    }

    @Override
    public void setLink(final String url, final String text) {
        if (TextUtils.isEmpty(url)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String temp = Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                // The link text is optional; when it is empty, the page receives ''.
                String temp1 = "";
                if (!TextUtils.isEmpty(text))
                    temp1 = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                execJs("NorsavioMark.setLink('" + temp + "','" + temp1 + "')");
            }
        }).start();
    }

    @Override
    public void hidePlaceholder() {
        execJs("NorsavioMark.hidePlaceholder()");
    }

    @Override
    public void insertTable(int row, int column) {
        // Row and column are passed through without bounds checks.
        execJs("NorsavioMark.insertTable(" + row + "," + column + ")");
    }

    @Override
    public void insertImage(final String url, final String hash) {
        // Both the url and the hash are required. The hash is the same string that deleteImage,
        // replaceImage and uploadImageProgress take.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(hash)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String temp = Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                execJs("NorsavioMark.insertImage('" + temp + "'," + JSONObject.quote(hash) + ")");
            }
        }).start();
    }

    @Override
    public void setCodeBlock() {
        execJs("NorsavioMark.setCodeBlock()");
    }

    @Override
    public void deleteImage(final String hash) {
        if (TextUtils.isEmpty(hash)) return;
        // This runs on the caller's thread: the hash is only quoted, not Base64 encoded.
        execJs("NorsavioMark.deleteImage(" + JSONObject.quote(hash) + ")");
    }

    @Override
    public void setCode() {
        execJs("NorsavioMark.setCode()");
    }

    @Override
    public void setStrike() {
        execJs("NorsavioMark.setStrike()");
    }

    @Override
    public void setBold() {
        execJs("NorsavioMark.setBold()");
    }

    @Override
    public void setItalic() {
        execJs("NorsavioMark.setItalic()");
    }

    @Override
    public void setWysiwygMarkdown() {
        execJs("NorsavioMark.setWysiwygMarkdown()");
    }

    @Override
    public void setUnderline() {
        execJs("NorsavioMark.setUnderline()");
    }

    @Override
    public void setOutdent() {
        execJs("NorsavioMark.setOutdent()");
    }

    @Override
    public void setUnorderedList() {
        execJs("NorsavioMark.setUnorderedList()");
    }

    @Override
    public void setIndent() {
        execJs("NorsavioMark.setIndent()");
    }

    @Override
    public void focus() {
        execJs("NorsavioMark.focus()");
    }

    @Override
    public void redo() {
        execJs("NorsavioMark.redo()");
    }

    @Override
    public void undo() {
        execJs("NorsavioMark.undo()");
    }

    @Override
    public void getHTML() {
        execJs("NorsavioMark.getHTML()");
    }

    @Override
    public void getIMGS() {
        execJs("NorsavioMark.getIMGS()");
    }

    @Override
    public void getJSON() {
        execJs("NorsavioMark.getJSON()");
    }

    @Override
    public void getMarkdown() {
        execJs("NorsavioMark.getMarkdown()");
    }

    @Override
    public void getTEXT() {
        execJs("NorsavioMark.getTEXT()");
    }

    @Override
    public void getWordsNumber() {
        execJs("NorsavioMark.getWordsNumber()");
    }

    @Override
    public void loadJs(final String js, final String tag) {
        // Both the script text and its tag must be non-empty. The script body is Base64 encoded,
        // and the tag is quoted.
        if (TextUtils.isEmpty(js) || TextUtils.isEmpty(tag)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String temp = Base64.encodeToString(js.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                execJs("NorsavioMark.loadJs('" + temp + "'," + JSONObject.quote(tag) + ")");
            }
        }).start();
    }

    @Override
    public void loadScript(final String url) {
        if (TextUtils.isEmpty(url)) return;
        // The url is quoted but not encoded, unlike the url in setLink or insertImage.
        execJs("NorsavioMark.loadScript(" + JSONObject.quote(url) + ")");
    }

    @Override
    public void blur() {
        execJs("NorsavioMark.blur()");
    }

    @Override
    public void exec(final String command, final String value) {
        if (TextUtils.isEmpty(command)) return;
        // A null or empty value becomes "", so the page always receives two string arguments.
        String v = !TextUtils.isEmpty(value) ? value : "";
        execJs("NorsavioMark.exec(" + JSONObject.quote(command) + "," + JSONObject.quote(v) + ")");
    }

    @Override
    public void insertText(final String text) {
        if (TextUtils.isEmpty(text)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String temp = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                execJs("NorsavioMark.insertText('" + temp + "')");
            }
        }).start();

    }

    @Override
    public void create(final String content, final String mode, final int max) {
        // The content is optional; when it is empty, the page receives ''.
        String temp = "";
        if (!TextUtils.isEmpty(content))
            temp = Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String type = !TextUtils.isEmpty(mode) ? mode : "";
        int size = max;
        // A max outside 0..2 is sent as 0: 3 becomes 0, -1 becomes 0, and 2 stays 2.
        if (size > 2 || size < 0)
            size = 0;
        execJs("NorsavioMark.create('" + temp + "'," + JSONObject.quote(type) + "," + size + ")");
    }

    @Override
    public void getRangeText(int index) {
        // The Java name getRangeText maps to the page function getRangeTEXT.
        execJs("NorsavioMark.getRangeTEXT(" + index + ")");
    }

    @Override
    public void replaceImage(final String url, final String hash) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(hash)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String temp = Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                execJs("NorsavioMark.replaceImage('" + temp + "'," + JSONObject.quote(hash) + ")");
            }
        }).start();

    }

    @Override
    public void setBackgroundColor(final String color) {
        if (TextUtils.isEmpty(color)) return;
        execJs("NorsavioMark.setBackgroundColor(" + JSONObject.quote(color) + ")");
    }

    @Override
    public void setContenteditable(int mode) {
        // Out-of-range modes become 1 here, while setMarkdown and setHTML fall back to 0; for
        // example, 7 is sent as 1.
        if (mode != 0 && mode != 1)
            mode = 1;
        execJs("NorsavioMark.setContenteditable(" + mode + ")");
    }

    @Override
    public void setFontColor(final String color) {
        if (TextUtils.isEmpty(color)) return;
        execJs("NorsavioMark.setFontColor(" + JSONObject.quote(color) + ")");
    }

    @Override
    public void setFontSize(float size) {
        // Sizes of zero or less are dropped. Float concatenation writes 16f as 16.0.
        if (size <= 0) return;
        execJs("NorsavioMark.setFontSize(" + size + ")");
    }

    @Override
    public void setHeadSize(int size) {
        // Heading levels outside 0..6 are sent as 0.
        if (size < 0 || size > 6)
            size = 0;
        execJs("NorsavioMark.setHeadSize(" + size + ")");
    }

    @Override
    public void setHeight(int height) {
        // Negative heights are sent as 0.
        if (height <= 0)
            height = 0;
        execJs("NorsavioMark.setHeight(" + height + ")");
    }

    @Override
    public void setJustify(final String position) {
        if (TextUtils.isEmpty(position)) return;
        // The position goes into single quotes without escaping, so only values listed in
        // MarkConfig.JUSTIFY_TYPES reach the page; any other value sends nothing.
        if (MarkConfig.JUSTIFY_TYPES.contains(position))
            execJs("NorsavioMark.setJustify('" + position + "')");
    }

    @Override
    public void setPlaceholder(final String placeholder) {
        // A null placeholder is sent as the empty string, not skipped.
        String p = !TextUtils.isEmpty(placeholder) ? placeholder : "";
        execJs("NorsavioMark.setPlaceholder(" + JSONObject.quote(p) + ")");
    }

    @Override
    public void setBlockQuote() {
        execJs("NorsavioMark.setBlockQuote()");
    }

    @Override
    public void uploadImageProgress(final String hash, final int percent) {
        if (TextUtils.isEmpty(hash)) return;
        // Out-of-range percentages are dropped, not clamped: 101 sends nothing, while 100 is sent.
        if (percent > 100 || percent < 0)
            return;
        execJs("NorsavioMark.uploadImageProgress(" + JSONObject.quote(hash) + "," + percent + ")");
    }

    @Override
    public void showPlaceholder() {
        execJs("NorsavioMark.showPlaceholder()");
    }

    @Override
    public void insertMarkdown(final String markdown) {
        if (TextUtils.isEmpty(markdown))
            return;
        // Like insertText, the encoding runs on a new thread before execJs queues the call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String temp = Base64.encodeToString(markdown.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                execJs("NorsavioMark.insertMarkdown('" + temp + "')");
            }
        }).start();
    }
}
