/*
 * Declares the callbacks an implementer must supply, each one abstract with a void return, so
 * nothing goes back to the caller through a return value. It shares most signatures with
 * SlideJsListener, but neither interface extends the other, and each has members the other lacks.
 */
package cc.norsavio.slidelib.callback;

import cc.norsavio.slidelib.bean.AIGCBean;
import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.bean.HandleModeBean;

import java.util.List;
import java.util.Map;

public interface OnSlideListener {

    void onLoad();

    /**
     * Boolean parameters here and in setPreviewMore, setHistoryRestore, setTitleIconHighlight,
     * setAiRemind and onFlagChanged are boxed, so they may arrive as null, and unboxing a null in
     * an if test throws NullPointerException.
     */
    void setPreview(Boolean preview);

    void setPreviewMore(Boolean previewMore);

    void setHistoryRestore(Boolean historyRestore);

    void onLoaded();

    void onDataChanged(String data);

    void onFontsLoaded(List<FontBean> fonts);

    void onSettingChanged(String type);

    void onTextEditing();

    void onCancel();

    void onSave();

    void onDelete();

    void setParagraphSpace(int paragraphSpace);

    void setLineHeight(float size);

    void setWordSpace(int wordSpace);

    void setFontName(String name);

    void setFontSize(int size);

    void setFontColor(String color);

    void onFontChanged(String extra1,String extra2);

    void onBoldToggled();

    void setAlign(String align);

    void setBulletList(String list);

    void setOrderList(String list);

    void setPasteSlide(String data);

    void setTitleIconHighlight(Boolean show);

    void setAiRemind(Boolean remind);

    void setTitleBgColor(String color);

    void setOpacity(int opacity);

    void setFill(String color);

    void setLineStyle(String style);

    void setLineWidth(int width);

    void setLineColor(String color);

    void setBorderStyle(String style);

    void setBorderColor(String borderColor);

    void setBorderWidth(int borderWidth);

    void onElementAttrsChanged(ElementAttrsBean elementBean);

    void onElementSelected(ElementBean elementBean);

    void onElementDeleted(String id);

    void onCommandExecuted(String command);

    /**
     * value is typed Object, so an implementation must check its runtime type before casting it;
     * the same holds for onAttributeChanged.
     */
    void onStyleChanged(String key,Object value);

    void onAttributeChanged(String key,Object value);

    /**
     * setKeyboardStatus and onKeyboardStatusChanged both take the same int bar height, so that
     * value can arrive through either entry point.
     */
    void setKeyboardStatus(int barHeight);

    void onKeyboardStatusChanged(int barHeight);

    void onSelectionChanged();

    void onImageSelected(String src);

    void onShapeInserted(String shape);

    void onBack(String nullable);

    void onUpdate();

    void onError();

    void onSlideSwitched();

    void onKeyValueChanged(String key,String value);

    void onCreated();

    void onEditorReady();

    void onFontsUpdated(List<FontBean> fonts);

    void onEditorClosed();

    void onSaveRequested(String fileName);

    void onPlayerStart();

    void onPreviewStart();

    void onMoreClicked();

    void onRestoreClicked();

    /**
     * The map and the bean are separate references, and the signature allows either to be null.
     */
    void onAiGenerate(String type, Map<String, String> data, AIGCBean aigcBean);

    void onFlagChanged(Boolean lock);

    void onFontSizeIncrease();

    void onFontSizeReduce();

    void onMarkChanged(String mark);

    void onAlignChanged(String align);

    void onHandleModeChanged(HandleModeBean handleModeBean);

}
