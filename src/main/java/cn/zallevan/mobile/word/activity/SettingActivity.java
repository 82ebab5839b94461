/*
 * Settings screen that opens the agreement, privacy and algorithm pages in MyWebBrowseActivity and
 * lets a signed-in user withdraw the account or sign out. Each account action runs confirm dialog,
 * then onDialogConfirm, then an ApiAskService request; onResponse wraps the reply body in a
 * Message tagged by its type and the handler applies the result. On success the in-memory and
 * database user are cleared and the screen finishes after a short delay.
 */
package cn.zallevan.mobile.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.CommonBean;
import cc.norsavio.lib.bean.LlmBean;
import cc.norsavio.lib.bean.WithdrawBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedOldUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import cn.zallevan.mobile.word.R;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Response;

/**
 * @description:设置页面
 **/

public class SettingActivity extends BaseActivity {

    /**
     * These codes serve both as dialog request codes and as Message.what values in the handler, so
     * they must differ from each other and from 0.
     */
    public static final int REQUEST_WITHDRAW = 20001;               //注销账号对话框
    public static final int REQUEST_EXIT_ACCOUNT = 20002;           //退出当前账号

    public WithdrawBean withdrawResult;                             //注销账号的反馈结果
    public CommonBean commonResult;                                 //退出账号的反馈结果
    /**
     * Replaced with a fresh Message on each successful response.
     */
    public Message replyMessage;

    public TextView protocolView;
    public TextView privacyView;
    public TextView algorithmView;
    public LinearLayout withdrawLayout;
    public TextView withdrawView;
    public LinearLayout exitLayout;
    public TextView exitView;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initData() {
        setTitleText(getString(R.string.setting));
    }

    @Override
    public void initView() {
        protocolView = findViewById(R.id.tvProtocol);
        privacyView = findViewById(R.id.tvPrivacy);
        algorithmView = findViewById(R.id.tvAlgorithm);
        withdrawLayout = findViewById(R.id.llWithdraw);
        withdrawView = findViewById(R.id.tvWithdraw);
        exitLayout = findViewById(R.id.llExitAccount);
        exitView = findViewById(R.id.tvExitAccount);
    }

    @Override
    public void initListener() {
        protocolView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        algorithmView.setOnClickListener(this);
        withdrawView.setOnClickListener(this);
        exitView.setOnClickListener(this);
    }

    @Override
    public void initLogic() {
        // The account rows are shown only while a user is loaded; the withdraw click checks this
        // again.
        if (UserConfig.userBean != null){
            withdrawLayout.setVisibility(View.VISIBLE);
            exitLayout.setVisibility(View.VISIBLE);
        }else {
            exitLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDialogConfirm(int requestCode) {
        if (requestCode == REQUEST_WITHDRAW){
            withdrawAccount();
        }else if (requestCode == REQUEST_EXIT_ACCOUNT){
            exitAccount();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvProtocol){
            intent = new Intent(this, MyWebBrowseActivity.class);
            // The app name is passed to the page as a query parameter.
            intent.putExtra("url", "http://m.docs.example/m/app/protocol.html?name="+ getString(R.string.app_name));
            openActivity(intent);
        }else if (v.getId() == R.id.tvPrivacy){
            intent = new Intent(this, MyWebBrowseActivity.class);
            intent.putExtra("url", "http://m.docs.example/m/app/v2/privacy.html?a=a2&name="+ getString(R.string.app_name));
            openActivity(intent);
        }else if (v.getId() == R.id.tvAlgorithm){
            // The algorithm page gets the platform of the stored outline model, or an empty value
            // when none is stored or its platform is empty.
            LlmBean outlineLLM = SharedUtils.getLlmBean(this, "outline");
            intent = new Intent(this, MyWebBrowseActivity.class);
            intent.putExtra("url", "http://m.docs.example" +
                    "/m/app/algorithm.html?a=a2&model="+(( outlineLLM != null && !TextUtils.isEmpty(outlineLLM.getPlatform())) ? outlineLLM.getPlatform() : ""));
            openActivity(intent);
        }else if (v.getId() == R.id.tvWithdraw){
            if (UserConfig.userBean != null) {
                showConfirmDialog("注销提醒", "注销账号将清空所有数据？",
                        "取消", "注销", Color.parseColor("#fd3456"),
                        REQUEST_WITHDRAW);
            }
        }else if (v.getId() == R.id.tvExitAccount){
            // Unlike withdraw, the exit prompt is shown without checking userBean; the row is
            // hidden when no user is loaded.
            showConfirmDialog("退出提醒", "确定退出当前账号？",
                    "取消", "退出", Color.parseColor("#fd3456"),
                    REQUEST_EXIT_ACCOUNT);
        }
    }

    /**
     * Built with the looper of the thread that constructs the activity, so results posted from
     * onResponse are applied on that thread.
     */
    public Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message reply) {
            switch (reply.what){
                case REQUEST_WITHDRAW:
                    withdrawResult = (WithdrawBean) reply.obj;
                    if (withdrawResult != null){
                        ToastUtils.show(SettingActivity.this, withdrawResult.getMsg());
                        // Only state code 0 counts as success: the user is cleared from memory,
                        // the database, SharedUtils and SharedOldUtils, and finish is posted 150
                        // ms later.
                        if (withdrawResult.getStateCode() == 0) {
                            UserConfig.userBean = null;
                            DaoManager.getInstance(SettingActivity.this).saveUser(null);
                            SharedUtils.setUserInfo(SettingActivity.this, "");
                            SharedOldUtils.clearUser(SettingActivity.this);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 150);
                        }
                    }
                    break;
                case REQUEST_EXIT_ACCOUNT:
                    commonResult = (CommonBean) reply.obj;
                    if (commonResult != null){
                        ToastUtils.show(SettingActivity.this,commonResult.getMsg());
                        if (commonResult.getStateCode() == 0|| commonResult.getStateCode() == 60009){
                            // The quit flag is set and the user saved as JSON before userBean is
                            // nulled, because the JSON is built from that object. Unlike withdraw,
                            // the stored user info is kept. After 60009 the expiry handler has
                            // done this already and userBean is null.
                            if (UserConfig.userBean != null) {
                                UserConfig.userBean.setQuit(true);
                                SharedUtils.setUserInfo(SettingActivity.this, new Gson().toJson(UserConfig.userBean));
                            }
                            // Only the database copy is cleared after this, then finish is posted
                            // 150 ms later as for withdraw.
                            UserConfig.userBean = null;
                            DaoManager.getInstance(SettingActivity.this).saveUser(null);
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
    public void onResponse(Response response, int requestCode, Object requestAction) {
        super.onResponse(response, requestCode, requestAction);
        // Failed responses and empty bodies send nothing, so the handler never runs and the screen
        // stays open.
        if (response.isSuccessful()) {
            if (response.body() != null) {
                replyMessage = new Message();
                replyMessage.obj = response.body();
                // Both requests use request code 1, so the body's class is what tells withdraw and
                // exit apart; any other body type leaves what at 0, which the handler ignores.
                if (response.body() instanceof WithdrawBean) {
                    replyMessage.what = REQUEST_WITHDRAW;
                } else if (response.body() instanceof CommonBean) {
                    replyMessage.what = REQUEST_EXIT_ACCOUNT;
                }
                handler.sendMessage(replyMessage);
            }
        }
    }

    public final void exitAccount(){
        Call<CommonBean> call = ((ApiAskService) apiService).exit();
        // The request code 1 is not read back in onResponse; routing there relies on the
        // CommonBean body type.
        sendRequest(call, 1);
    }

    public final void withdrawAccount() {
        // The result arrives as a WithdrawBean, which onResponse maps to REQUEST_WITHDRAW.
        Call<WithdrawBean> call = ((ApiAskService) apiService).withdraw();
        sendRequest(call, 1);
    }
}
