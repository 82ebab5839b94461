/*
 * Extracts plain text from a file on a new thread and reports it to a JsCallbackReceiver as a JSON
 * string. Only the docx mime type is read, through readDocx. Every other type, and any failure
 * while reading, sends "err" as data. readDocx opens the file as a zip, finds paragraphs with one
 * regex and the text runs inside each paragraph with another.
 */
package cc.norsavio.filelib.utils;

import android.content.Context;

import cc.norsavio.filelib.web.JsCallbackReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 读取文件的文字, 在后台线程中进行, 结果交给 receiver.onMessage.
 * docx 取 word/document.xml 中的文字(每段一行); doc 与 pdf 的解析器不在此, 回传 "err"
 */
public class ParseUtils {
    /**
     * Matches a w:p paragraph with content, lazily up to its first closing tag, or an empty
     * self-closed <w:p/>. The [ >] after w:p keeps tags such as w:pPr from matching.
     */
    private static final Pattern PARAGRAPH = Pattern.compile("<w:p[ >].*?</w:p>|<w:p/>", Pattern.DOTALL);
    /**
     * Captures the text of a w:t run with or without attributes. Text that holds a raw '<' does
     * not match, but escaped entities do.
     */
    private static final Pattern TEXT = Pattern.compile("<w:t(?: [^>]*)?>([^<]*)</w:t>");

    public static void parseFile(Context context, String path, String mimeType, JsCallbackReceiver receiver) {
        new Thread(() -> {
            String text = "err";
            if (mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                text = readDocx(path);
            }
            try {
                JSONObject result = new JSONObject();
                result.put("target", mimeType);
                result.put("data", text);
                receiver.onMessage(result.toString());
            } catch (JSONException e) {
                // If building the JSON fails, the receiver is still called, with an empty string.
                receiver.onMessage("");
            }
        }).start();
    }

    static String readDocx(String path) {
        try (ZipFile zip = new ZipFile(path)) {
            ZipEntry entry = zip.getEntry("word/document.xml");
            if (entry == null) {
                return "err";
            }
            String xml;
            try (InputStream in = zip.getInputStream(entry)) {
                xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            StringBuilder text = new StringBuilder();
            Matcher paragraph = PARAGRAPH.matcher(xml);
            while (paragraph.find()) {
                Matcher run = TEXT.matcher(paragraph.group());
                while (run.find()) {
                    // &amp; is decoded last, so "&amp;lt;" becomes the literal "&lt;" and not "<".
                    text.append(run.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                            .replace("&apos;", "'").replace("&amp;", "&"));
                }
                // Every paragraph adds one newline, even an empty one, so empty paragraphs turn
                // into blank lines between text.
                text.append('\n');
            }
            // trim removes the leading and trailing blank lines left by empty paragraphs at either
            // end.
            return text.toString().trim();
        } catch (Exception e) {
            // Any exception, such as a missing file or a file that is not a zip, returns "err",
            // the same as a missing document.xml entry.
            return "err";
        }
    }
}
