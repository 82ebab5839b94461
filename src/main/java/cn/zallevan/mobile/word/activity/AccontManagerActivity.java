/*
 * Shows the signed-in user's account details from the shared UserConfig.userBean and sends taps on
 * to phone binding and password setup. initData fills in the nickname and avatar, and initLogic
 * fills in the phone and password status. onResumeEvent repeats only initLogic, so coming back
 * from the binding or password screens refreshes those two rows but not the avatar or nickname.
 * When UserConfig holds no user, no view is filled and no screen opens.
 */
package cn.zallevan.mobile.word.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import cn.zallevan.mobile.word.R;

/**
 * 账户管理
 */
public class AccontManagerActivity extends BaseActivity {

    public RelativeLayout avatarLayout;
    public ImageView avatarView;
    public RelativeLayout nickNameLayout;
    public TextView nickNameText;
    public RelativeLayout mobileLayout;
    public TextView mobileText;
    public RelativeLayout pwdLayout;
    public TextView pwdText;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_accont_manager);
    }

    @Override
    public void initTitle() {
        setTitleText(getString(R.string.my_account_manager));
    }

    @Override
    public void initView() {
        avatarLayout = (RelativeLayout) findViewById(R.id.rlAvatar);
        avatarView = (ImageView) findViewById(R.id.ivAvatar);
        nickNameLayout = (RelativeLayout) findViewById(R.id.rlNickName);
        nickNameText = (TextView) findViewById(R.id.tvNickName);
        mobileLayout = (RelativeLayout) findViewById(R.id.rlMobile);
        mobileText = (TextView) findViewById(R.id.tvMobile);
        pwdLayout = (RelativeLayout) findViewById(R.id.rlPwd);
        pwdText = (TextView) findViewById(R.id.tvPwd);
    }

    @Override
    public void initData() {
        // When userBean is null, no view is touched, so the layout's default texts and image stay
        // as they are.
        UserBean user = UserConfig.userBean;
        if (user != null) {
            if (!TextUtils.isEmpty(user.getNickname()))
                nickNameText.setText(UserConfig.userBean.getNickname());
            // The crop scale type is set before either branch, so the loaded picture and the
            // default icon both fill the view the same way.
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (UserConfig.userBean.getInfo() != null && !TextUtils.isEmpty(UserConfig.userBean.getInfo().getImgUrl())) {
                // Rounded-corner load whose radius is 15dp converted to pixels for the current
                // screen. It is used only when the user has info with a non-empty image URL;
                // otherwise the bundled default avatar is shown.
                ImgUtils.loadRoundImage(this, UserConfig.userBean.getInfo().getImgUrl(), avatarView, (int) DisplayUtils.dp2px(this, 15.0F));
            } else {
                avatarView.setImageResource(cc.norsavio.lib.R.mipmap.icon_default_user_avatar);
            }
        }
    }

    @Override
    public void initLogic() {
        UserBean user = UserConfig.userBean;
        if (user != null) {
            // A null binding is treated like a binding with neither phone nor password, giving the
            // same "not bound" and "not set" texts.
            if (user.getBinding() != null) {
                if (!TextUtils.isEmpty(UserConfig.userBean.getBinding().getMobile())) {
                    mobileText.setText(UserConfig.userBean.getBinding().getMobile());
                } else {
                    mobileText.setText("未绑定");
                }
                if (!TextUtils.isEmpty(UserConfig.userBean.getBinding().getPwd())) {
                    // The stored password is never displayed; any non-empty value becomes a fixed
                    // mask of seven asterisks.
                    pwdText.setText("*******");
                } else {
                    pwdText.setText("未设置");
                }
            } else {
                mobileText.setText("未绑定");
                pwdText.setText("未设置");
            }
        }
    }

    /**
     * 从绑定手机、设置密码回来时刷新
     */
    @Override
    public void onResumeEvent() {
        initLogic();
    }

    @Override
    public void initListener() {
        // Only the phone and password rows get this listener, so onClick is reached for those two
        // ids.
        mobileLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlAvatar) {
        } else if (v.getId() == R.id.rlNickName) {
        } else if (v.getId() == R.id.rlMobile) {
            if (UserConfig.userBean != null) {
                openActivity(UserBindingActivity.class);
            }
        } else if (v.getId() == R.id.rlPwd) {
            UserBean user = UserConfig.userBean;
            if (user != null) {
                // Password setup is allowed only once a phone is bound. Without one the user gets
                // a toast asking to bind a phone first, and no screen opens.
                if (user.getBinding() != null && !TextUtils.isEmpty(UserConfig.userBean.getBinding().getMobile())) {
                    openActivity(AccountSetPwdActivity.class);
                } else {
                    ToastUtils.show(this, "绑定手机后设置密码");
                }
            }
        }
    }
}
