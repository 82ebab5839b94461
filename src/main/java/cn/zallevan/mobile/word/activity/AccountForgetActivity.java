/*
 * Lets a user reset a forgotten password with an SMS code. Taps on the send-code view and the
 * submit button are checked in onClick, and then requestSmsCode or resetPassword builds the
 * request and hands it to sendRequest. Replies come back through onResponse, which wraps each
 * successful body in a Message whose what is chosen by the body's class, and the handler acts on
 * it. A good send-code reply starts a one-second countdown that disables the send view, and a
 * successful reset stores the phone number in SharedUtils and closes the screen.
 */
package cn.zallevan.mobile.word.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.SendCodeBean;
import cc.norsavio.lib.bean.UserRewardBean;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.ValidateUtils;
import cc.norsavio.viewlib.view.ClearEditText;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.utils.HeaderUtils;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 账户忘记密码
 */
public class AccountForgetActivity extends BaseActivity {

    /**
     * These are handler message codes. MSG_COUNTDOWN is only posted by the handler to itself,
     * while the other two come from onResponse.
     */
    public static final int MSG_SEND_SMS = 20001;
    public static final int MSG_COUNTDOWN = 20002;
    public static final int MSG_RESET_PWD = 20003;
    public ClearEditText mobileInput;
    public TextView sendCodeView;
    public ClearEditText codeInput;
    public ClearEditText passwordInput;
    public Button submitButton;

    public SendCodeBean sendCodeResult;
    public UserRewardBean resetResult;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_account_forget);
    }

    @Override
    public void initTitle() {
        setTitleText(getString(R.string.account_forget));
    }

    @Override
    public void initView() {
        mobileInput = (ClearEditText) findViewById(R.id.etMobile);
        sendCodeView = (TextView) findViewById(R.id.tvSendCode);
        codeInput = (ClearEditText) findViewById(R.id.etCode);
        passwordInput = (ClearEditText) findViewById(R.id.etPassword);
        submitButton = (Button) findViewById(R.id.btnSumbit);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        sendCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onResponse(Response response, int type, Object tag) {
        super.onResponse(response, type, tag);
        if (response.isSuccessful() && response.body() != null) {
            // A fresh Message is made for each reply; the field only holds the latest one.
            message = new Message();
            message.obj = response.body();
            if (response.body() instanceof SendCodeBean) {
                message.what = MSG_SEND_SMS;
            } else if (response.body() instanceof UserRewardBean) {
                message.what = MSG_RESET_PWD;
            }
            handler.sendMessage(message);
        }
    }

    /**
     * Seconds left on the resend timer, set back to 60 whenever it runs out.
     */
    public int countdown = 60;
    public Message message;
    /**
     * Bound to the looper of the thread that creates the activity, so handleMessage and its view
     * updates run there.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_SEND_SMS:
                    sendCodeResult = (SendCodeBean) msg.obj;
                    if (sendCodeResult != null) {
                        ToastUtils.show(AccountForgetActivity.this, sendCodeResult.getMsg());
                        // The code counts as sent only when stateCode is 0, data is present and
                        // its code equals "ok" ignoring case. The server message is shown in a
                        // toast either way.
                        if (sendCodeResult.getStateCode() == 0 && sendCodeResult.getData() != null && "ok".equalsIgnoreCase(sendCodeResult.getData().getCode())) {
                            sendCodeView.setEnabled(false);
                            sendEmptyMessage(MSG_COUNTDOWN);
                        }
                    }
                    break;
                case MSG_COUNTDOWN:
                    // Traced from 60: each tick shows the current value, then decrements and
                    // reposts after 1000 ms, so the view reads 60s down to 1s. The next tick sees
                    // 0, restores 60 and the "send code" text, and re-enables the view about 60
                    // seconds after the first tick.
                    if (countdown == 0) {
                        countdown = 60;
                        sendCodeView.setText("发送验证码");
                        sendCodeView.setEnabled(true);
                    } else {
                        sendCodeView.setText(countdown + "s");
                        countdown--;
                        sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    }
                    break;
                case MSG_RESET_PWD:
                    resetResult = (UserRewardBean) msg.obj;
                    if (resetResult != null) {
                        ToastUtils.show(AccountForgetActivity.this, resetResult.getMsg());
                        if (resetResult.getStateCode() == 0) {
                            // The typed phone number is saved so that
                            // AccountLoginActivity.initData can prefill it.
                            SharedUtils.setUserMobile(AccountForgetActivity.this, mobileInput.getText().toString());
                            // The screen closes 150 ms after the success toast is shown.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 150);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvSendCode) {
            // Sending a code checks only the phone: it must be non-empty and pass
            // ValidateUtils.isMobile.
            if (TextUtils.isEmpty(mobileInput.getText())) {
                ToastUtils.show(this, "请输入手机号");
                return;
            }
            if (!ValidateUtils.isMobile(mobileInput.getText().toString())) {
                ToastUtils.show(this, "手机号格式错误");
                return;
            }
            requestSmsCode();
        } else if (view.getId() == R.id.btnSumbit) {
            // Checks run in this order and stop at the first failure with a toast: phone present,
            // phone format, code present, password present, at least 8 characters, then
            // ValidateUtils.isValidPassword. For example, a 6-character password is rejected on
            // length and never reaches the character check.
            if (TextUtils.isEmpty(mobileInput.getText())) {
                ToastUtils.show(this, "请输入手机号");
                return;
            }
            if (!ValidateUtils.isMobile(mobileInput.getText().toString())) {
                ToastUtils.show(this, "手机号格式错误");
                return;
            }
            if (TextUtils.isEmpty(codeInput.getText())) {
                ToastUtils.show(this, "请输入验证码");
                return;
            }
            if (TextUtils.isEmpty(passwordInput.getText())) {
                ToastUtils.show(this, "请输入密码");
                return;
            }
            if (passwordInput.getText().toString().length() < 8) {
                ToastUtils.show(this, "密码长度需8位及以上");
                return;
            }
            if (!ValidateUtils.isValidPassword(passwordInput.getText().toString())) {
                ToastUtils.show(this, "密码需包含字母、数字、符号");
                return;
            }
            resetPassword();
        }
    }

    public final void requestSmsCode() {
        // A new map for each request keeps keys from an earlier request, such as smsCode, out of
        // this one.
        params = new HashMap<>();
        params.put("mobile", mobileInput.getText().toString());
        params.put("project", getPackageName());
        params.put("platform", SharedUtils.getSmsPlatform(this));
        params.put("smsSign", SharedUtils.getSmsSign(this));
        // The template value becomes a string by being joined to an empty string.
        params.put("smsTemplate", "" + SharedUtils.getSmsTemplate(this));
        sendRequest(((ApiAskService) apiService).sendSms(params, HeaderUtils.getHeaders(this)), 1);
    }

    public final void resetPassword() {
        params = new HashMap<>();
        params.put("mobile", mobileInput.getText().toString());
        params.put("project", getPackageName());
        params.put("smsCode", codeInput.getText().toString());
        // Only the MD5 hash from MD5Utils is put in the request, not the typed password.
        params.put("pwd", MD5Utils.md5(passwordInput.getText().toString()));
        // The reset goes through the reward endpoint, whose reply onResponse routes to
        // MSG_RESET_PWD when it is a UserRewardBean.
        sendRequest(((ApiAskService) apiService).reward(params, HeaderUtils.getHeaders(this)), 1);
    }
}
