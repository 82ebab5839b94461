/*
 * Bottom popup that collects the inputs for AI generation. The constructor inflates the layout and
 * wires every control to the listener, which is called without a null check, so it must be set
 * before the user can tap anything. languageType holds the chosen language between selectLanguage
 * and the generate tap. reset returns all fields to their empty state and shows the login entry
 * only when no user is logged in; setContent updates the reference text line and its clear button
 * together.
 */
package cn.zallevan.mobile.word.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.norsavio.lib.config.UserConfig;

import com.lxj.xpopup.core.BottomPopupView;

import cn.zallevan.mobile.word.R;

/**
 * AI 生成 PPT: 主题, 语言, 参考内容(输入的文本, 本地文件或云文档), 生成; 未登录时提示登录
 */
public class MarkAiEditView extends BottomPopupView {

    public interface OnMarkAiEditListener {
        /**
         * languageType: 0 智能, 1 中文, 2 英文
         */
        void onAiEditConfirm(int languageType, String titlePrefix);

        void onSelectCloudDoc();

        void onSelectFile();

        void onClearContent();

        void onExportInput(int footY);

        void onLoginClick();
    }

    public EditText themeEdit;
    public TextView[] languageViews;
    public TextView contentView;
    public View clearView, loginLayout;
    public int languageType;
    public OnMarkAiEditListener listener;

    public MarkAiEditView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.mark_ai_edit_view, this, true);
        themeEdit = findViewById(R.id.etThemeContent);
        // Array position equals the language code sent with generate: 0 smart, 1 Chinese, 2
        // English.
        languageViews = new TextView[]{findViewById(R.id.tvLanguageBrain), findViewById(R.id.tvLanguageZh), findViewById(R.id.tvLanguageEn)};
        for (int i = 0; i < languageViews.length; i++) {
            // The loop index is copied into an effectively final local so each lambda captures its
            // own value.
            int type = i;
            languageViews[i].setOnClickListener(v -> selectLanguage(type));
        }
        contentView = findViewById(R.id.tvUploadDocName);
        clearView = findViewById(R.id.ivUploadDocClear);
        loginLayout = findViewById(R.id.llUserLoginOrSave);
        // getBottom() is the popup's bottom edge in its parent's coordinates, passed along as
        // footY.
        contentView.setOnClickListener(v -> listener.onExportInput(getBottom()));
        clearView.setOnClickListener(v -> listener.onClearContent());
        findViewById(R.id.tvUploadLocalDoc).setOnClickListener(v -> listener.onSelectFile());
        findViewById(R.id.tvUploadCloudDoc).setOnClickListener(v -> listener.onSelectCloudDoc());
        loginLayout.setOnClickListener(v -> listener.onLoginClick());
        // Sends the language chosen at tap time and the trimmed theme, which may be empty.
        findViewById(R.id.llAiGenerate).setOnClickListener(v -> listener.onAiEditConfirm(languageType, themeEdit.getText().toString().trim()));
    }

    public void selectLanguage(int type) {
        languageType = type;
        // Exactly one view ends up selected for 0 to 2; any other value deselects all while still
        // storing it.
        for (int i = 0; i < languageViews.length; i++) {
            languageViews[i].setSelected(i == type);
        }
    }

    public void reset() {
        themeEdit.setText("");
        selectLanguage(0);
        setContent("", false);
        // Login visibility is decided only here, so it reflects the user at the last reset.
        loginLayout.setVisibility(UserConfig.userBean == null ? View.VISIBLE : View.GONE);
    }

    /**
     * 参考内容: 输入的文本(isText)或选择的文件名; 空时提示输入
     */
    public void setContent(String content, boolean isText) {
        if (TextUtils.isEmpty(content)) {
            contentView.setText("点击输入参考文本");
        } else {
            // Only typed text is shortened: 45 characters show as the first 30 plus "…"; a file
            // name is shown in full.
            contentView.setText(isText && content.length() > 30 ? content.substring(0, 30) + "…" : content);
        }
        // The clear button shows only when there is content to clear.
        clearView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    public void setOnMarkAiEditListener(OnMarkAiEditListener listener) {
        this.listener = listener;
    }
}
