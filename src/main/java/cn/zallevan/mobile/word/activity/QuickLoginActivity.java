/*
 * Signs a user in with mobile number and SMS code on top of AccountLoginActivity, reusing its
 * mobile field, login button and login reply handling. Tapping send code checks the number and
 * requests an SMS; a successful reply is posted to smsHandler, which disables the send button and
 * counts down by re-posting a message to itself every second. Tapping login sends the same mobile
 * with the entered code. The account row opens AccountLoginActivity, and coming back here with a
 * logged-in user closes this page.
 */
package cn.zallevan.mobile.word.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.SendCodeBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.ValidateUtils;
import cc.norsavio.viewlib.view.ClearEditText;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.utils.HeaderUtils;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 快捷登录: 手机号 + 短信验证码(该手机号没有账号时服务端新建), 登录结果的处理同账号登录;
 * 账号密码登录的入口; 微信、QQ 登录未接入
 */
public class QuickLoginActivity extends AccountLoginActivity {

    /**
     * Message codes for smsHandler: one carries the send-code reply, the other ticks the
     * countdown.
     */
    public static final int MSG_SEND_SMS = 20002;
    public static final int MSG_COUNTDOWN = 20003;
    public ClearEditText codeInput;
    public TextView sendCodeView;

    /**
     * Seconds left before send code is enabled again; set back to 60 when it reaches 0.
     */
    public int countdown = 60;
    /**
     * Bound to the looper of the thread creating the activity, the main thread, so handleMessage
     * can update views directly.
     */
    public Handler smsHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_SEND_SMS) {
                SendCodeBean result = (SendCodeBean) msg.obj;
                ToastUtils.show(QuickLoginActivity.this, result.getMsg());
                // The countdown starts only for state code 0 with data whose code equals "ok"
                // ignoring case; any other reply only shows its message.
                if (result.getStateCode() == 0 && result.getData() != null && "ok".equalsIgnoreCase(result.getData().getCode())) {
                    sendCodeView.setEnabled(false);
                    sendEmptyMessage(MSG_COUNTDOWN);
                }
            } else if (msg.what == MSG_COUNTDOWN) {
                // Each tick shows the count and then decrements, so the text runs from "60s" down
                // to "1s" and the tick that finds 0 restores the button, about 60 seconds in all.
                if (countdown == 0) {
                    countdown = 60;
                    sendCodeView.setText(R.string.send_code);
                    sendCodeView.setEnabled(true);
                } else {
                    sendCodeView.setText(countdown + "s");
                    countdown--;
                    sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                }
            }
        }
    };

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_quick_login);
    }

    @Override
    public void initTitle() {
        setTitleText(getString(R.string.user_login));
    }

    @Override
    public void initView() {
        super.initView();
        codeInput = findViewById(R.id.etCode);
        sendCodeView = findViewById(R.id.tvSendCode);
    }

    @Override
    public void initListener() {
        sendCodeView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findViewById(R.id.rlAccountLogin).setOnClickListener(this);
        findViewById(R.id.rlWxLogin).setOnClickListener(this);
        findViewById(R.id.ivQQLogin).setOnClickListener(this);
    }

    /**
     * 从账号登录(或注册、找回密码)回来时已登录: 关闭本页
     */
    @Override
    public void onResumeEvent() {
        if (UserConfig.userBean != null) {
            finish();
        }
    }

    @Override
    public void onResponse(Response response, int requestCode, Object tag) {
        // The parent handles login replies first; a SendCodeBean from a successful HTTP call is
        // then handed to smsHandler.
        super.onResponse(response, requestCode, tag);
        if (response.isSuccessful() && response.body() instanceof SendCodeBean) {
            smsHandler.obtainMessage(MSG_SEND_SMS, response.body()).sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvSendCode || v.getId() == R.id.btnLogin) {
            // Send code and login both need a valid mobile; an empty field and a malformed number
            // get different toasts.
            if (!ValidateUtils.isMobile(mobileInput.getText().toString())) {
                ToastUtils.show(this, TextUtils.isEmpty(mobileInput.getText()) ? "请输入手机号" : "手机号格式错误");
                return;
            }
            // A new map on each tap keeps send-code fields out of a later login request and the
            // other way round.
            params = new HashMap<>();
            params.put("mobile", mobileInput.getText().toString());
            params.put("project", getPackageName());
            if (v.getId() == R.id.tvSendCode) {
                // Send-code request: platform, sign and template come from SharedUtils, with the
                // template turned into a string by concatenation.
                params.put("platform", SharedUtils.getSmsPlatform(this));
                params.put("smsSign", SharedUtils.getSmsSign(this));
                params.put("smsTemplate", "" + SharedUtils.getSmsTemplate(this));
                sendRequest(((ApiAskService) apiService).sendSms(params, HeaderUtils.getHeaders(this)), 1);
                return;
            }
            // Login is refused here while the code field is empty.
            if (TextUtils.isEmpty(codeInput.getText())) {
                ToastUtils.show(this, "请输入验证码");
                return;
            }
            // Login with way "sms"; both requests use request code 1 and are told apart in
            // onResponse by body type.
            params.put("way", "sms");
            params.put("smsCode", codeInput.getText().toString());
            params.put("source", getString(R.string.app_name) + "MI");
            params.put("codeId", SharedUtils.getCodeId(this));
            sendRequest(((ApiAskService) apiService).login(params, HeaderUtils.getHeaders(this)), 1);
        } else if (v.getId() == R.id.rlAccountLogin) {
            openActivity(AccountLoginActivity.class);
        } else if (v.getId() == R.id.rlWxLogin) {
            ToastUtils.show(this, "微信登录暂不可用，请使用手机号登录");
        } else if (v.getId() == R.id.ivQQLogin) {
            ToastUtils.show(this, "QQ登录暂不可用，请使用手机号登录");
        }
    }
}
