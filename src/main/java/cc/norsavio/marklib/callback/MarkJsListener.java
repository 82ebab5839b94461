/*
 * Commands that Java sends to the editor page. Every method returns void: the get* calls ask the
 * page, and its answer arrives later through JsCallbackReceiver.
 */
package cc.norsavio.marklib.callback;

import java.util.Map;

/**
 * 编辑页面的命令 (Java -> 页面的 NorsavioMark.*), 结果经 JsCallbackReceiver 回来
 */
public interface MarkJsListener {
    /**
     * BaseExtMarkActivity calls create(content, "markdown", 0) once the page reports it has
     * loaded.
     */
    void create(String content, String mode, int max);

    /**
     * Replaces the whole text; it is used with mode 0 after a save rewrites images.
     */
    void setMarkdown(String markdown, int mode);

    void setHTML(String html, int mode);

    void insertMarkdown(String markdown);

    void insertText(String text);

    void getMarkdown();

    void getHTML();

    void getTEXT();

    void getJSON();

    void getIMGS();

    void getWordsNumber();

    void getMarkTitle(int index);

    void getRangeText(int index);

    void save(String url, Map<String, String> params, String successContent);

    void loadJs(String js, String tag);

    void loadScript(String url);

    void exec(String command, String value);

    void setLink(String url, String text);

    /**
     * Images are named by hash, which replaceImage, deleteImage and uploadImageProgress use to
     * find the same image.
     */
    void insertImage(String url, String hash);

    void replaceImage(String url, String hash);

    void deleteImage(String hash);

    void uploadImageProgress(String hash, int percent);

    void insertTable(int row, int column);

    void setHeadSize(int size);

    void setFontSize(float size);

    void setFontColor(String color);

    void setBackgroundColor(String color);

    /**
     * MarkConfig.JUSTIFY_TYPES lists the values the page accepts.
     */
    void setJustify(String position);

    void setPlaceholder(String placeholder);

    void setContenteditable(int mode);

    void setHeight(int height);

    void setOrderedList();

    void setUnorderedList();

    void setTaskList();

    void setLine();

    void setCodeBlock();

    void setCode();

    void setStrike();

    void setBold();

    void setItalic();

    void setUnderline();

    void setIndent();

    void setOutdent();

    void setBlockQuote();

    void setWysiwygMarkdown();

    void hidePlaceholder();

    void showPlaceholder();

    void focus();

    void blur();

    void undo();

    void redo();

    void destroyEditor();
}
