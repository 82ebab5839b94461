/*
 * Builds title, optional content, input and buttons in code, so the bindLayoutId given to the
 * builder has no effect here.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

/** Stand-in for XPopup's input popup: title, content, an input, cancel and confirm. */
public class InputConfirmPopupView extends BasePopupView {
    public EditText editText;

    public InputConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence inputContent, CharSequence hint,
                                 OnInputConfirmListener confirmListener, OnCancelListener cancelListener, int maxLength) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(48, 48, 48, 24);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(17);
        layout.addView(titleView);
        if (!TextUtils.isEmpty(content)) {
            TextView contentView = new TextView(context);
            contentView.setText(content);
            layout.addView(contentView);
        }
        editText = new EditText(context);
        editText.setHint(hint);
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        editText.setText(inputContent);
        layout.addView(editText);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        });
        Button confirm = new Button(context);
        confirm.setText("确定");
        // Confirm passes the text on but leaves the popup open, unlike XPopup, which dismisses
        // after confirm by default.
        confirm.setOnClickListener(v -> confirmListener.onConfirm(editText.getText().toString()));
        buttons.addView(cancel);
        buttons.addView(confirm);
        layout.addView(buttons);
        addView(layout);
    }
}
