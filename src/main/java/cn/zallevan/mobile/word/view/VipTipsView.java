/*
 * Center popup for VIP prompts. setTips fills the title, body, subtitle and join label, hiding the
 * subtitle when it is empty; the buy button stays hidden after reset until setBuyVisibility shows
 * it. Join and close both dismiss the popup before notifying the listener, while buy only notifies
 * and leaves the popup open.
 */
package cn.zallevan.mobile.word.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

import cn.zallevan.mobile.word.R;

/**
 * 会员提示: 标题, 内容, 副标题, 加入会员按钮
 */
public class VipTipsView extends CenterPopupView {
    public TextView titleView, contentView, subtitleView, joinView;
    public View buyView;
    public OnVipListener listener;

    public interface OnVipListener {
        void openVipRecharge();

        void onVipTipsDismissed();

        //单独购买(使用)
        default void onBuyClick() {
        }
    }

    public VipTipsView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.viptipsview, this, true);
        titleView = findViewById(R.id.tvVipTitle);
        contentView = findViewById(R.id.tvVipDesc);
        subtitleView = findViewById(R.id.tvUsePrompt);
        joinView = findViewById(R.id.btnOpenVip);
        buyView = findViewById(R.id.btnBuyOrUse);
        joinView.setOnClickListener(v -> {
            // Dismissing first closes the popup whether or not a listener is set.
            dismiss();
            if (listener != null) {
                listener.openVipRecharge();
            }
        });
        buyView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBuyClick();
            }
        });
        findViewById(R.id.ivClose).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onVipTipsDismissed();
            }
        });
    }

    public void reset() {
        // Empty strings hide the subtitle through setTips.
        setTips("", "", "", "");
        setBuyVisibility(View.GONE);
    }

    public void setTips(String title, String content, String subtitle, String join) {
        titleView.setText(title);
        contentView.setText(content);
        subtitleView.setText(subtitle);
        // subtitle must be non-null; isEmpty() on null throws NullPointerException.
        subtitleView.setVisibility(subtitle.isEmpty() ? View.GONE : View.VISIBLE);
        joinView.setText(join);
    }

    public void setBuyVisibility(int visibility) {
        buyView.setVisibility(visibility);
    }

    public void setOnVipListener(OnVipListener listener) {
        this.listener = listener;
    }

    /**
     * The btnBuyOrUse view must be a TextView or subclass, otherwise this cast throws
     * ClassCastException.
     */
    public void setBuyText(String text) {
        ((TextView) buyView).setText(text);
    }
}
