/*
 * Centered popup built in code with a title, a message and a row of buttons aligned to the end.
 * Each button tap dismisses the popup first. It then reports to the host only when the popup's
 * context implements OnDialogListener; otherwise the tap just dismisses.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * 提示框: 标题, 内容, 取消和确认按钮(取消文字为空时不显示); 按钮交给页面的 OnDialogListener
 */
public class ChangeDialog extends CenterPopupView {

    /**
     * 页面收到的按钮事件: 确认; 取消(带取消按钮的文字)
     */
    public interface OnDialogListener {
        void handleDialogAction();

        void onConfirmAction(String content);

        void onDialogCancel();
    }

    public TextView titleView;
    public TextView contentView;
    public TextView cancelView;
    public TextView confirmView;

    /**
     * All content is fixed at construction; the public views let a caller change text or styling
     * afterwards.
     */
    public ChangeDialog(Context context, String title, String content, String cancelText, String confirmText, boolean center) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels, not dp.
        layout.setPadding(48, 48, 48, 32);
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(17);
        layout.addView(titleView);
        contentView = new TextView(context);
        contentView.setText(content);
        contentView.setPadding(0, 24, 0, 24);
        contentView.setGravity(center ? Gravity.CENTER : Gravity.START);
        layout.addView(contentView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        cancelView = new TextView(context);
        cancelView.setText(cancelText);
        cancelView.setPadding(32, 16, 32, 16);
        // Null or empty cancelText hides the cancel button with GONE, so the confirm button sits
        // alone at the end.
        cancelView.setVisibility(TextUtils.isEmpty(cancelText) ? View.GONE : View.VISIBLE);
        buttons.addView(cancelView);
        confirmView = new TextView(context);
        confirmView.setText(confirmText);
        confirmView.setTextColor(XPopup.getPrimaryColor());
        confirmView.setPadding(32, 16, 32, 16);
        buttons.addView(confirmView);
        layout.addView(buttons);
        addView(layout);
        cancelView.setOnClickListener(v -> {
            dismiss();
            // Cancel calls onConfirmAction with the cancel button's text and then onDialogCancel,
            // in that order.
            if (getContext() instanceof OnDialogListener) {
                ((OnDialogListener) getContext()).onConfirmAction(cancelText);
                ((OnDialogListener) getContext()).onDialogCancel();
            }
        });
        confirmView.setOnClickListener(v -> {
            dismiss();
            // Confirm calls only handleDialogAction and passes no text.
            if (getContext() instanceof OnDialogListener) {
                ((OnDialogListener) getContext()).handleDialogAction();
            }
        });
    }
}
