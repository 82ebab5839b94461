/*
 * Signs a user in with phone and password and makes a successful reply the app's current user.
 * onClick checks the inputs and calls sendLoginRequest, and onResponse forwards a UserLoginBean
 * body to the handler. For an enabled account, the handler stores the user in UserConfig.userBean,
 * the DaoManager database and SharedUtils, then finishes. For an account whose status is 0, it
 * clears stored user data and offers a dialog to contact support. The phone field is prefilled
 * with the number SharedUtils kept from an earlier login or reset.
 */
package cn.zallevan.mobile.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedOldUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.ValidateUtils;
import cc.norsavio.viewlib.view.ClearEditText;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.utils.HeaderUtils;

import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 账号登录
 */
public class AccountLoginActivity extends BaseActivity {

    public static final int MSG_LOGIN_RESULT = 20001;
    /**
     * Shares the value 20001 with MSG_LOGIN_RESULT, but it is only a dialog type passed to
     * showConfirmDialog and checked in onDialogConfirm, never a handler code.
     */
    public static final int REQUEST_CONTACT_SERVICE = 20001;
    public ClearEditText mobileInput;
    public ClearEditText passwordInput;
    public Button loginButton;
    public TextView registerView;
    public TextView forgetView;

    public UserLoginBean loginResult;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_account_login);
    }

    @Override
    public void initTitle() {
        setTitleText(getString(R.string.account_login));
    }

    @Override
    public void initView() {
        mobileInput = (ClearEditText) findViewById(R.id.etMobile);
        passwordInput = (ClearEditText) findViewById(R.id.etPassword);
        loginButton = (Button) findViewById(R.id.btnLogin);
        registerView = (TextView) findViewById(R.id.tvRegister);
        forgetView = (TextView) findViewById(R.id.tvForget);
    }

    @Override
    public void initData() {
        // Prefills the number saved by an earlier successful login or password reset; an empty
        // value leaves the field blank.
        if (!TextUtils.isEmpty(SharedUtils.getUserMobile(this))) {
            mobileInput.setText(SharedUtils.getUserMobile(this));
        }
    }

    @Override
    public void initListener() {
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetView.setOnClickListener(this);
    }

    @Override
    public void onResponse(Response response, int type, Object tag) {
        super.onResponse(response, type, tag);
        // Only successful replies with a body reach the handler. A body other than UserLoginBean
        // keeps what at 0 and matches no case.
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            if (response.body() instanceof UserLoginBean) {
                message.what = MSG_LOGIN_RESULT;
            }
            handler.sendMessage(message);
        }
    }

    public Message message;
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_RESULT:
                    loginResult = (UserLoginBean) msg.obj;
                    if (loginResult != null) {
                        ToastUtils.show(AccountLoginActivity.this, loginResult.getMsg());
                        if (loginResult.getStateCode() == 0 && loginResult.getData() != null) {
                            // Status 0 marks a disabled account; any other value is treated as a
                            // usable login.
                            if (loginResult.getData().getStatus() != 0) {
                                SharedUtils.setUserMobile(AccountLoginActivity.this, mobileInput.getText().toString());
                                // 用户信息
                                UserConfig.userBean = loginResult.getData();
                                // Saves the user record keyed by unionid, with a null avatar URL
                                // when info is missing, and then marks that unionid as the current
                                // user.
                                DaoManager.getInstance(AccountLoginActivity.this).saveUser(UserConfig.userBean.getUnionid(), UserConfig.userBean.getNickname(), UserConfig.userBean.getInfo() == null ? null : UserConfig.userBean.getInfo().getImgUrl(), UserConfig.userBean.getType());
                                DaoManager.getInstance(AccountLoginActivity.this).setCurrentUser(UserConfig.userBean.getUnionid());
                                // The whole login data is also kept as JSON in SharedUtils; the
                                // disabled branch writes an empty string there instead.
                                SharedUtils.setUserInfo(AccountLoginActivity.this, new Gson().toJson(loginResult.getData()));
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 150);
                            } else {
                                SharedUtils.setUserInfo(AccountLoginActivity.this, "");
                                SharedOldUtils.clearUser(AccountLoginActivity.this);
                                // Confirming this dialog reaches onDialogConfirm with
                                // REQUEST_CONTACT_SERVICE, which opens CustomerOnlineActivity.
                                showConfirmDialog("禁用提醒", "账户已被禁用，请联系客服", "取消", "联系客服", Color.parseColor("#fd3456"), REQUEST_CONTACT_SERVICE);
                            }
                        }
                    }
                    // This is queued after every login-result message whatever its outcome, so
                    // message 10002 leads to finishActivity() in each case.
                    sendEmptyMessage(10002);
                    break;
                case 10002:
                    finishActivity();
                    break;
            }
        }
    };

    @Override
    public void onDialogConfirm(int type) {
        if (type == REQUEST_CONTACT_SERVICE) {
            openActivity(CustomerOnlineActivity.class);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnLogin) {
            if (TextUtils.isEmpty(mobileInput.getText())) {
                ToastUtils.show(this, "请输入手机号");
                return;
            }
            if (!ValidateUtils.isMobile(mobileInput.getText().toString())) {
                ToastUtils.show(this, "手机号格式错误");
                return;
            }
            // Sign-in only needs a non-empty password; the length and character rules are applied
            // only in AccountForgetActivity.
            if (TextUtils.isEmpty(passwordInput.getText())) {
                ToastUtils.show(this, "请输入密码");
                return;
            }
            sendLoginRequest();
        } else if (view.getId() == R.id.tvRegister) {
            openActivity(AccountRegisterActivity.class);
        } else if (view.getId() == R.id.tvForget) {
            openActivity(AccountForgetActivity.class);
        }
    }

    public final void sendLoginRequest() {
        params = new HashMap<>();
        params.put("way", "account");
        params.put("mobile", mobileInput.getText().toString());
        // As in the reset request, only the MD5 hash of the password is sent.
        params.put("pwd", MD5Utils.md5(passwordInput.getText().toString()));
        params.put("project", getPackageName());
        // The source value is the app name with a fixed "MI" suffix added.
        params.put("source", getString(R.string.app_name) + "MI");
        params.put("codeId", SharedUtils.getCodeId(this));
        sendRequest(((ApiAskService) apiService).login(params, HeaderUtils.getHeaders(this)), 1);
    }
}
