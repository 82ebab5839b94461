/*
 * Declares a second set of callbacks, each abstract and void, so an implementer gives every one a
 * body. Most signatures match OnSlideListener, yet neither interface extends the other. This one
 * adds onPropertySet and leaves out members such as setPreview, onElementSelected and
 * onHandleModeChanged, so a class implementing both must cover the union.
 */
package cc.norsavio.slidelib.callback;

import cc.norsavio.slidelib.bean.AIGCBean;
import cc.norsavio.slidelib.bean.FontBean;

import java.util.List;
import java.util.Map;

public interface SlideJsListener {

    void onLoad();

    void onLoaded();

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

    void onFontChanged(String extra1, String extra2);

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

    void onElementDeleted(String id);

    void onStyleChanged(String key, Object value);

    void onAttributeChanged(String key, Object value);

    void setKeyboardStatus(int barHeight);

    void onKeyboardStatusChanged(int barHeight);

    void onSelectionChanged();


    void onBack(String nullable);

    void onUpdate();

    void onError();

    /**
     * Takes a boxed Boolean, so null is possible. A class implementing both interfaces meets this
     * and OnSlideListener's setHistoryRestore with one method, because only parameter types count,
     * not parameter names.
     */
    void setHistoryRestore(Boolean enable);


    void onKeyValueChanged(String key, String value);

    void onCreated();

    /**
     * Unlike onStyleChanged and onAttributeChanged, the value here is a String, so no runtime type
     * check is needed before using it.
     */
    void onPropertySet(String key, String value);

    void onAiGenerate(String type, Map<String, String> data, AIGCBean aigcBean);

    void onFontSizeIncrease();

    void onFontSizeReduce();

    void onMoreClicked();

}
