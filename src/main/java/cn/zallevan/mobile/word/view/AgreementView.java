/*
 * Bottom popup that shows agreement and policy links plus agree and decline buttons, and forwards
 * each tap to an OnAgreeListener. The popup library calls initPopupContent after it inflates the
 * layout from getImplLayoutId. The text views are bound there, and only after that are the click
 * handlers attached. Only the agree choice closes the popup; the other taps leave it open for the
 * caller to act on.
 */
package cn.zallevan.mobile.word.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.listener.OnAgreeListener;

import com.lxj.xpopup.core.BottomPopupView;

public class AgreementView extends BottomPopupView implements View.OnClickListener {
    /**
     * Stays null until setOnAgreeListener is called; any tap before then is ignored.
     */
    private OnAgreeListener onAgreeListener;

    public void setOnAgreeListener(OnAgreeListener onAgreeListener) {
        this.onAgreeListener = onAgreeListener;
    }

    public AgreementView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        // Super must run first so the layout exists before findViewById is used on it.
        super.initPopupContent();
        assignViews();
        setListener();
    }

    private void setListener() {
        tvAgreement.setOnClickListener(this);
        tvPolicies.setOnClickListener(this);
        tvAgreeYes.setOnClickListener(this);
        tvAgreeNo.setOnClickListener(this);
    }

    private TextView tvAgreement;

    private TextView tvPolicies;

    private TextView tvAgreeYes;

    private TextView tvAgreeNo;

    private void assignViews() {
        tvAgreement = (TextView) findViewById(R.id.tvAgreement);
        tvPolicies = (TextView) findViewById(R.id.tvPolicies);
        tvAgreeYes = (TextView) findViewById(R.id.tvAgreeYes);
        tvAgreeNo = (TextView) findViewById(R.id.tvAgreeNo);
    }

    @Override
    public void onClick(View view) {
        if (onAgreeListener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.tvAgreement:
                onAgreeListener.onSeeAgreement();
                break;
            case R.id.tvPolicies:
                onAgreeListener.onSeePolicies();
                break;
            case R.id.tvAgreeYes:
                onAgreeListener.onAgreeYes();
                // Only agreeing dismisses; declining keeps the popup up so the caller decides what
                // follows.
                dismiss();
                break;
            case R.id.tvAgreeNo:
                onAgreeListener.onAgreeNo();
                break;
            default:
                break;

        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.agreementview;
    }
}
