/*
 * Screen for binding a mobile number to the logged-in account. onClick validates the input and
 * requestBinding posts it. onResponse forwards a UserLoginBean reply to the handler, which updates
 * and persists the cached user before closing the screen. When the screen is opened with the
 * "isLogon" extra, a skip action in the title bar closes it without binding.
 */
package cn.zallevan.mobile.word.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserBindingBean;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.ValidateUtils;
import cc.norsavio.viewlib.view.ClearEditText;

import cn.zallevan.mobile.word.R;

import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Response;

public class UserBindingActivity extends BaseActivity {

    public ClearEditText mobileInput;
    public Button submitButton;
    /**
     * Read from the "isLogon" extra in initData; initTitle uses it, so initData must run first for
     * the skip action to appear.
     */
    public Boolean isFromLogon = false;

    public Message message;
    public UserLoginBean userLoginBean;
    public static final int BINDING_WHAT = 20001;
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case BINDING_WHAT:
                    userLoginBean = (UserLoginBean) msg.obj;
                    if (userLoginBean != null) {
                        // The server message is toasted for every reply, whether it succeeded or
                        // not.
                        ToastUtils.show(UserBindingActivity.this, userLoginBean.getMsg());
                        if (userLoginBean.getStateCode() == 0 && userLoginBean.getData() != null) {
                            // Only a successful reply with data goes on. The mobile is copied only
                            // when both a cached user and a returned binding exist, and a missing
                            // binding on the cached user is created first.
                            if (UserConfig.userBean != null && userLoginBean.getData().getBinding() != null) {
                                if(UserConfig.userBean.getBinding() == null){
                                    UserConfig.userBean.setBinding(new UserBindingBean());
                                }
                                UserConfig.userBean.getBinding().setMobile(userLoginBean.getData().getBinding().getMobile());
                                // Stores the updated user as JSON, so the saved user info carries
                                // the new mobile.
                                SharedUtils.setUserInfo(UserBindingActivity.this, new Gson().toJson(UserConfig.userBean));
                            }

                            // Closes the screen 150 ms after a successful bind, even when no
                            // cached user was updated.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 150);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_user_binding);
    }

    @Override
    public void onAppMoreClick() {
        finish();
    }

    @Override
    public void onResponse(Response response, int request, Object tag) {
        super.onResponse(response, request, tag);

        // Failed or empty replies are dropped without feedback; a body of another type keeps what
        // at 0 and falls to default.
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            if (response.body() instanceof UserLoginBean) {
                message.what = BINDING_WHAT;
            }
            handler.sendMessage(message);
        }
    }

    @Override
    public void initData() {
        setTitleText(getString(R.string.binding_mobile));
        isFromLogon = getIntent().getBooleanExtra("isLogon", false);
    }

    @Override
    public void initView() {
        mobileInput = findViewById(R.id.etMobile);
        submitButton = findViewById(R.id.btnSumbit);
    }

    @Override
    public void initTitle() {
        // Adds the "跳过" action at text size 15; onAppMoreClick then closes the screen.
        if(isFromLogon){
            titleBar.setAppMore("跳过");
            titleBar.setAppMoreSize(15);
        }
    }

    @Override
    public void initListener() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSumbit) {
            // Checks run in order: empty input first, then mobile format via ValidateUtils; only
            // input that passes both is sent.
            if (TextUtils.isEmpty(mobileInput.getText())) {
                ToastUtils.show(UserBindingActivity.this, "请输入手机号");
            } else if (!ValidateUtils.isMobile(mobileInput.getText().toString())) {
                ToastUtils.show(UserBindingActivity.this, "手机号格式错误");
            } else {
                requestBinding();
            }
        }
    }

    /**
     * 绑定信息
     */
    public final void requestBinding() {
        // Sends the entered number under "mobile" with request code 1.
        params = new HashMap<>();
        params.put("mobile", mobileInput.getText().toString());
        sendRequest(((ApiAskService) apiService).binding(params), 1);
    }
}
