/*
 * Shows the "my" tab: a header with the logged-in user's avatar and nickname, plus rows that open
 * other screens. The base fragment's hooks fill it in: setLayout picks the layout, initView finds
 * the two header views in rootView, and setListeners sends six views' clicks to onClick.
 * refreshHeader and the avatar/nickname click both read the static UserConfig.userBean, so login
 * state set elsewhere in the app decides what the header shows and where a header click leads.
 */
package cn.zallevan.mobile.word.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.fragment.BaseFragment;
import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.activity.AccontManagerActivity;
import cn.zallevan.mobile.word.activity.CustomerOnlineActivity;
import cn.zallevan.mobile.word.activity.MyReportActivity;
import cn.zallevan.mobile.word.activity.QuickLoginActivity;
import cn.zallevan.mobile.word.activity.RechargeVipActivity;
import cn.zallevan.mobile.word.activity.SettingActivity;

/**
 * 我的: 用户头部(头像, 昵称; 未登录时为登录入口)和各页面入口
 */
public class MyFragment extends BaseFragment {
    public ImageView avatarView;
    public TextView nicknameView;

    @Override
    public void setLayout() {
        layoutId = R.layout.fragment_my;
    }

    @Override
    public void initView() {
        // refreshHeader writes to both fields without null checks, so they must be found before it
        // runs.
        avatarView = rootView.findViewById(R.id.ivUserAvatar);
        nicknameView = rootView.findViewById(R.id.tvNickname);
    }

    @Override
    public void setListeners() {
        // Each id must exist in fragment_my; for a missing one findViewById returns null and the
        // setOnClickListener call throws.
        for (int id : new int[]{R.id.ivUserAvatar, R.id.tvNickname, R.id.ivSetting, R.id.rlMyVip,
                R.id.rlCustomer, R.id.tvReport}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * 每次显示时按当前登录用户刷新头部
     */
    @Override
    public void refreshHeader() {
        UserBean user = UserConfig.userBean;
        // A null user shows the login prompt, which is also what onClick checks to send a tap to
        // login.
        nicknameView.setText(user == null ? getString(R.string.user_login) : user.getNickname());
        // An avatar is loaded only when the user, its info and a non-empty image URL are all
        // present; any missing link falls back to the default icon.
        if (user != null && user.getInfo() != null && !TextUtils.isEmpty(user.getInfo().getImgUrl())) {
            // The 32 dp radius is converted to pixels, e.g. 64 px at density 2, and the cast drops
            // any fraction.
            ImgUtils.loadRoundImage(getActivity(), user.getInfo().getImgUrl(), avatarView, (int) DisplayUtils.dp2px(getActivity(), 32));
        } else {
            // Resetting the icon keeps a logged-out header from still showing the previous user's
            // avatar.
            avatarView.setImageResource(R.mipmap.icon_user);
        }
    }

    @Override
    public void onClick(View v) {
        // Only ivUserAvatar and tvNickname of the registered ids are left for the final else
        // branch.
        if (v.getId() == R.id.tvReport) {
            openActivity(MyReportActivity.class);
        } else if (v.getId() == R.id.ivSetting) {
            openActivity(SettingActivity.class);
        } else if (v.getId() == R.id.rlMyVip) {
            openActivity(RechargeVipActivity.class);
        } else if (v.getId() == R.id.rlCustomer) {
            openActivity(CustomerOnlineActivity.class);
        } else {
            // 头像, 昵称: 未登录时登录, 已登录时管理账号
            openActivity(UserConfig.userBean == null ? QuickLoginActivity.class : AccontManagerActivity.class);
        }
    }
}
