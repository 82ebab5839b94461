/*
 * Runs the account sign-up screen. The user must tick the agreement toggle and enter a mobile
 * number and password that pass local checks before submitRegister sends the form. onResponse
 * wraps a successful, non-null body in a Message and posts it to the handler. The handler shows
 * the server message and, on stateCode 0, saves the mobile number and closes the screen. The
 * agreement state lives only in the icon's view tag, which toggleProtocol flips and onClick reads.
 */
package cn.zallevan.mobile.word.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.ValidateUtils;
import cc.norsavio.viewlib.view.ClearEditText;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.utils.HeaderUtils;

import java.util.HashMap;

import retrofit2.Response;

public class AccountRegisterActivity extends BaseActivity {

    /**
     * Message code the handler matches; onResponse sets it only on UserLoginBean bodies.
     */
    public static final int MSG_REGISTER_RESULT = 20001;

    public ClearEditText nicknameEdit;
    public ClearEditText mobileEdit;
    public ClearEditText passwordEdit;

    public Button registerButton;
    public LinearLayout agreeProtocolLayout;
    public ImageView agreeProtocolIcon;
    public TextView protocolText;
    public TextView privacyText;

    public UserLoginBean userLoginBean;
    public Message resultMessage;
    /**
     * Bound to the looper of the thread that constructs the activity, so handleMessage runs on
     * that looper's thread.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_REGISTER_RESULT) {
                userLoginBean = (UserLoginBean) msg.obj;
                if (userLoginBean != null) {
                    ToastUtils.show(AccountRegisterActivity.this, userLoginBean.getMsg());
                    // stateCode 0 is the success path; any other code only shows the server
                    // message and leaves the screen open for another try.
                    if (userLoginBean.getStateCode() == 0) {
                        // The mobile number is taken from the input field, not from the reply, and
                        // is saved only when the reply carries data.
                        if (userLoginBean.getData() != null)
                            SharedUtils.setUserMobile(AccountRegisterActivity.this, mobileEdit.getText().toString());
                        // The screen closes 150 ms later, and it closes even when data was null.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 150);
                    }
                }
            }
        }
    };

    @Override
    public void setContentLayout() {
        this.setContentView(R.layout.activity_account_register);
    }

    @Override
    public void initView() {
        this.nicknameEdit = this.findViewById(R.id.etNickname);
        this.mobileEdit = this.findViewById(R.id.etMobile);
        this.passwordEdit = this.findViewById(R.id.etPassword);

        this.registerButton = this.findViewById(R.id.btnRegister);
        this.agreeProtocolLayout = this.findViewById(R.id.llAgreeProtocol);
        this.agreeProtocolIcon = this.findViewById(R.id.ivAgreeProtocol);
        this.protocolText = this.findViewById(R.id.tvProtocol);
        this.privacyText = this.findViewById(R.id.tvPrivacy);
    }

    @Override
    public void initListener() {
        this.registerButton.setOnClickListener(this);
        this.agreeProtocolLayout.setOnClickListener(this);
        this.protocolText.setOnClickListener(this);
        this.privacyText.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResponse(Response response, int requestCode, Object params) {
        super.onResponse(response, requestCode, params);
        // Failed or empty responses are dropped here with nothing posted, so the handler never
        // sees them.
        if (response.isSuccessful() && response.body() != null) {
            this.resultMessage = new Message();
            this.resultMessage.obj = response.body();
            // A body of another type is still posted, with what left at 0, and the handler ignores
            // it.
            if (response.body() instanceof UserLoginBean)
                this.resultMessage.what = MSG_REGISTER_RESULT;
            this.handler.sendMessage(this.resultMessage);
        }
    }

    @Override
    public void initTitle() {
        this.setTitleText(this.getString(R.string.account_register));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRegister) {
            // A null tag counts as not agreed, so the agreement must be toggled on at least once
            // before any other check runs.
            if (this.agreeProtocolIcon.getTag() == null || !(boolean) this.agreeProtocolIcon.getTag()) {
                ToastUtils.show(AccountRegisterActivity.this, "请先同意协议后登录");
                return;
            }
            // Checks run in a fixed order and stop at the first failure with one toast; for
            // example, an empty mobile field is reported before any password problem.
            if (TextUtils.isEmpty(this.mobileEdit.getText())) {
                ToastUtils.show(AccountRegisterActivity.this, "请输入手机号");
                return;
            }
            if (!ValidateUtils.isMobile(this.mobileEdit.getText().toString())) {
                ToastUtils.show(AccountRegisterActivity.this, "手机号格式错误");
                return;
            }
            if (TextUtils.isEmpty(this.passwordEdit.getText())) {
                ToastUtils.show(AccountRegisterActivity.this, "请输入密码");
                return;
            }
            // Length is checked before content, so "ab1!" (4 characters) fails here and never
            // reaches isValidPassword.
            if (this.passwordEdit.getText().toString().length() < 8) {
                ToastUtils.show(AccountRegisterActivity.this, "密码长度需8位及以上");
                return;
            }
            if (!ValidateUtils.isValidPassword(this.passwordEdit.getText().toString())) {
                ToastUtils.show(AccountRegisterActivity.this, "密码需包含字母、数字、符号");
                return;
            }
            submitRegister();
        } else if (v.getId() == R.id.llAgreeProtocol) {
            toggleProtocol();
        } else if (v.getId() == R.id.tvProtocol) {
            // Both links open MyWebBrowseActivity with a "url" extra whose name parameter is the
            // app name string.
            this.intent = new Intent(this, MyWebBrowseActivity.class);
            this.intent.putExtra("url", "http://m.docs-host.example/m/app/protocol.html?name=" + this.getString(R.string.app_name));
            this.openActivity(this.intent);
        } else if (v.getId() == R.id.tvPrivacy) {
            this.intent = new Intent(this, MyWebBrowseActivity.class);
            this.intent.putExtra("url", "http://m.docs-host.example/m/app/v2/privacy.html?a=a2&name=" + this.getString(R.string.app_name));
            this.openActivity(this.intent);

        }
    }


    public final void submitRegister() {
        // A fresh map on each call replaces the inherited params field. The password is sent as
        // its MD5 hash, never as typed. The nickname is sent as entered, even if empty, since
        // onClick does not check it.
        this.params = new HashMap<>();
        this.params.put("project", this.getPackageName());
        this.params.put("nickname", this.nicknameEdit.getText().toString());
        this.params.put("mobile", this.mobileEdit.getText().toString());
        this.params.put("pwd", MD5Utils.md5(this.passwordEdit.getText().toString()));
        this.params.put("source", this.getString(R.string.app_name) + "MI");
        // Request code 1; onResponse does not branch on it.
        this.sendRequest(((ApiAskService) this.apiService).register(this.params, HeaderUtils.getHeaders(this)), 1);
    }

    private void toggleProtocol() {
        // No tag yet means unchecked, so the first tap turns the agreement on.
        boolean checked = false;
        if (this.agreeProtocolIcon.getTag() != null)
            checked = (boolean) this.agreeProtocolIcon.getTag();
        // Icon and tag flip together: tag true shows the selected icon, and false shows the
        // unselected one.
        this.agreeProtocolIcon.setImageResource(checked ? R.mipmap.icon_protocol_unselect : R.mipmap.icon_protocol_selected);
        this.agreeProtocolIcon.setTag(!checked);
    }
}
