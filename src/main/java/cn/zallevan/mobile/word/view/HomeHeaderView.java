/*
 * Home header with a title, a search entry and the user's avatar. The constructor inflates the
 * layout and routes the search and avatar clicks to onClick, which maps them to two listener
 * callbacks by view identity. refresh reads the static UserConfig.userBean to choose a loaded
 * round avatar or the default icon, so the owner calls it whenever login state may have changed.
 */
package cn.zallevan.mobile.word.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;

import cn.zallevan.mobile.word.R;

/**
 * 首页头部: 标题, 搜索入口, 用户头像(点击切到"我的")
 */
public class HomeHeaderView extends LinearLayout implements View.OnClickListener {

    public enum TypeEnum {
        SEARCH
    }

    public interface OnHomeHeaderViewListener {
        void onSearchClick();

        void onHeaderBack();

        void onHeaderTabClick();

        void onHeaderCancel();
    }

    public TextView titleView;
    public View searchView;
    public ImageView avatarView;
    public OnHomeHeaderViewListener listener;

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.homeheaderview, this, true);
        titleView = findViewById(R.id.tvTitle);
        searchView = findViewById(R.id.tvSearch);
        avatarView = findViewById(R.id.ivAvatar);
        searchView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setType(TypeEnum type) {
        // TypeEnum has only SEARCH, so only a null type hides the search entry.
        searchView.setVisibility(type == TypeEnum.SEARCH ? VISIBLE : GONE);
    }

    public void setOnHomeHeaderViewListener(OnHomeHeaderViewListener listener) {
        this.listener = listener;
    }

    /**
     * 刷新头像: 已登录且有头像时加载, 否则默认头像
     */
    public void refresh() {
        // Same rule as the "my" tab header: user, info and a non-empty URL are all required to
        // load an image.
        if (UserConfig.userBean != null && UserConfig.userBean.getInfo() != null
                && !TextUtils.isEmpty(UserConfig.userBean.getInfo().getImgUrl())) {
            // The 16 dp corner radius becomes pixels for the current density, e.g. 32 px at
            // density 2.
            ImgUtils.loadRoundImage(getContext(), UserConfig.userBean.getInfo().getImgUrl(), avatarView, (int) DisplayUtils.dp2px(getContext(), 16));
        } else {
            avatarView.setImageResource(R.mipmap.icon_user);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener every click is dropped.
        if (listener == null) {
            return;
        }
        // Views are matched by identity against the fields saved in the constructor, not by id.
        if (v == searchView) {
            listener.onSearchClick();
        } else if (v == avatarView) {
            listener.onHeaderTabClick();
        }
    }
}
