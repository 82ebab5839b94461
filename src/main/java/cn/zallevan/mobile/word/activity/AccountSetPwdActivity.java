/*
 * Sets or changes the signed-in user's password. initData closes the screen when no user is
 * loaded, and shows the original-password field only when the stored binding already has a
 * password. onClick validates input, and resetPassword sends the hashed passwords. The reply goes
 * through onResponse to the handler, which on stateCode 0 merges the returned binding into the
 * shared UserConfig.userBean, saves it as JSON and closes the screen.
 */
package cn.zallevan.mobile.word.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.ValidateUtils;
import cc.norsavio.viewlib.view.ClearEditText;

import cn.zallevan.mobile.word.R;

import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Response;

public class AccountSetPwdActivity extends BaseActivity {

    /**
     * Same value as the register screen's code; each activity matches it only on its own handler.
     */
    public static final int MSG_SET_PWD_RESULT = 20001;

    public LinearLayout orgPasswordLayout;
    public ClearEditText orgPasswordEdit;
    public ClearEditText newPasswordEdit;
    public Button submitButton;

    public UserLoginBean userLoginBean;
    public Message resultMessage;
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_SET_PWD_RESULT) {
                userLoginBean = (UserLoginBean) msg.obj;
                if (userLoginBean != null) {
                    ToastUtils.show(AccountSetPwdActivity.this, userLoginBean.getMsg());
                    // Non-zero codes just show the server message and keep the screen open.
                    if (userLoginBean.getStateCode() == 0) {
                        // Without a returned binding nothing in memory or storage changes, but the
                        // screen still closes.
                        if (userLoginBean.getData() != null && userLoginBean.getData().getBinding() != null) {
                            // With no binding yet, the whole returned binding is adopted;
                            // otherwise only its password is copied into the existing binding,
                            // which keeps its other fields.
                            if (UserConfig.userBean.getBinding() == null) {
                                UserConfig.userBean.setBinding(userLoginBean.getData().getBinding());
                            } else {
                                UserConfig.userBean.getBinding().setPwd(userLoginBean.getData().getBinding().getPwd());
                            }
                            // The whole userBean is written back, so the stored login record
                            // matches memory.
                            SharedUtils.setUserInfo(AccountSetPwdActivity.this, new Gson().toJson(UserConfig.userBean));
                        }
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
        this.setContentView(R.layout.activity_account_set_pwd);
    }

    @Override
    public void initView() {
        this.orgPasswordLayout = this.findViewById(R.id.llOrgPassword);
        this.orgPasswordEdit = this.findViewById(R.id.etOrgPassword);
        this.newPasswordEdit = this.findViewById(R.id.etPassword);
        this.submitButton = this.findViewById(R.id.btnSumbit);
    }

    @Override
    public void initListener() {
        this.submitButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // With no user in memory the screen closes at once; onClick and resetPassword read
        // UserConfig.userBean's binding and depend on it being set.
        if (UserConfig.userBean != null) {
            // A non-empty binding password means this is a change, not a first set, so the
            // original-password field is shown.
            if (UserConfig.userBean.getBinding() != null && !TextUtils.isEmpty(UserConfig.userBean.getBinding().getPwd()))
                this.orgPasswordLayout.setVisibility(View.VISIBLE);
            else this.orgPasswordLayout.setVisibility(View.GONE);
        } else this.finish();

    }

    @Override
    public void onResponse(Response response, int requestCode, Object params) {
        super.onResponse(response, requestCode, params);
        if (response.isSuccessful() && response.body() != null) {
            this.resultMessage = new Message();
            this.resultMessage.obj = response.body();
            // Other body types are posted with what 0 and ignored by the handler.
            if (response.body() instanceof UserLoginBean)
                this.resultMessage.what = MSG_SET_PWD_RESULT;
            this.handler.sendMessage(this.resultMessage);
        }
    }

    @Override
    public void initTitle() {
        this.setTitleText(this.getString(R.string.set_pwd));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSumbit) {
            // The original password is required under the same condition initData uses to show its
            // field.
            if (UserConfig.userBean.getBinding() != null && !TextUtils.isEmpty(UserConfig.userBean.getBinding().getPwd()) && TextUtils.isEmpty(this.orgPasswordEdit.getText())) {
                ToastUtils.show(AccountSetPwdActivity.this, "请输入原密码");
                return;
            }
            if (TextUtils.isEmpty(this.newPasswordEdit.getText())) {
                ToastUtils.show(AccountSetPwdActivity.this, "请输入新密码");
                return;
            }
            // Length comes before isValidPassword, so "Ab1!" (4 characters) is rejected here.
            if (this.newPasswordEdit.getText().toString().length() < 8) {
                ToastUtils.show(AccountSetPwdActivity.this, "密码长度需8位及以上");
                return;
            }
            if (!ValidateUtils.isValidPassword(this.newPasswordEdit.getText().toString())) {
                ToastUtils.show(AccountSetPwdActivity.this, "密码需包含字母、数字、符号");
                return;
            }
            resetPassword();
        }
    }

    public final void resetPassword() {
        this.params = new HashMap<>();
        this.params.put("pwd", MD5Utils.md5(this.newPasswordEdit.getText().toString()));
        // origPwd is added only when a password already exists, so a first-time set sends just
        // pwd; both values are MD5 hashes.
        if (UserConfig.userBean.getBinding() != null && !TextUtils.isEmpty(UserConfig.userBean.getBinding().getPwd()))
            this.params.put("origPwd", MD5Utils.md5(this.orgPasswordEdit.getText().toString()));
        this.sendRequest(((ApiAskService) this.apiService).resetPwd(this.params), 1);
    }
}
