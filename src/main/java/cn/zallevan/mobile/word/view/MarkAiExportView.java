/*
 * Center popup with a text box for reference text; the submit button hands the trimmed text to the
 * listener, which is called without a null check and so must be set first. setInput(true) moves
 * focus to the box; false changes nothing.
 */
package cn.zallevan.mobile.word.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.lxj.xpopup.core.CenterPopupView;

import cn.zallevan.mobile.word.R;

/**
 * 输入(粘贴)AI 生成用的参考文本, 确定后交回
 */
public class MarkAiExportView extends CenterPopupView {

    public interface OnMarkAiExportListener {
        void onTextInput(String text);
    }

    public EditText textEdit;
    public OnMarkAiExportListener listener;

    public MarkAiExportView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.mark_ai_export_view, this, true);
        textEdit = findViewById(R.id.etTxtContent);
        // Trimmed text may be empty when the box holds only whitespace.
        findViewById(R.id.btnSumbit).setOnClickListener(v -> listener.onTextInput(textEdit.getText().toString().trim()));
    }

    /**
     * 打开输入: 输入框取得焦点
     */
    public void setInput(boolean input) {
        if (input) {
            textEdit.requestFocus();
        }
    }

    public void setOnMarkAiExportListener(OnMarkAiExportListener listener) {
        this.listener = listener;
    }
}
