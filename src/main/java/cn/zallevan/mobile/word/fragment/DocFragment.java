/*
 * Document screen with two pages, cloud and local, shown in a ViewPager2 whose tabs
 * TabLayoutMediator builds from custom TextViews. The base fragment's hooks fill it in. initView
 * must find the views before initData sets the adapter and tabs, because initData uses pager and
 * tabLayout. The tab listener keeps cloudTab current, and onClick passes that flag to the folder
 * and search screens. Both of those screens require a logged-in user, and otherwise a login dialog
 * is shown. handleEventMsg routes each event to the cloud or local child and switches to that
 * child's tab when the child asks.
 */
package cn.zallevan.mobile.word.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.fragment.BaseFragment;
import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.FakeBoldUtils;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.activity.FolderManagerActivity;
import cn.zallevan.mobile.word.activity.HomeActivity;
import cn.zallevan.mobile.word.activity.QuickLoginActivity;
import cn.zallevan.mobile.word.activity.SearchDocActivity;
import cn.zallevan.mobile.word.adapter.DocPagerAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: Doc界面
 */
public class DocFragment extends BaseFragment {

    public ImageView avatarView; //头像
    public FloatingActionButton createButton; //悬浮创建按钮
    public TabLayout tabLayout; //标题 tab viewLayout
    public ImageView foldersButton; //文件夹按钮
    public ImageView searchButton; //搜索按钮
    public ViewPager2 pager; //内容主体ViewPager

    /**
     * fragments and titles share indexes: 0 is cloud and 1 is local. The tab configurator reads
     * titles by tab position, so the two lists must stay in the same order.
     */
    public List<Fragment> fragments; //Fragment集
    public List<String> titles; //Fragment标题集
    public LocalDocFragment localFragment; //本地文档fragment
    public CloudDocFragment cloudFragment; //云端文档fragment

    public DocPagerAdapter pagerAdapter;

    /**
     * Request code for the login confirm dialog. onDialogConfirm checks it before opening the
     * login screen.
     */
    public static final int REQUEST_LOGIN = 20001;

    /**
     * Starts true because tab 0 is the cloud tab. onTabSelected keeps it in step, and the search
     * and folder screens receive it as "isCloud".
     */
    public Boolean cloudTab = true; //Tab标识: false 本地 | true 云端


    @Override
    public void setLayout() {
        layoutId = R.layout.fragment_doc;
    }

    @Override
    public void initView() {
        avatarView = (ImageView) rootView.findViewById(R.id.ivAvatar);
        createButton = (FloatingActionButton) rootView.findViewById(R.id.fabCreate);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabDocIndicator);
        foldersButton = (ImageView) rootView.findViewById(R.id.ivFolders);
        searchButton = (ImageView) rootView.findViewById(R.id.ivSearch);
        pager = (ViewPager2) rootView.findViewById(R.id.viewDocPager);
    }

    @Override
    public void initData() {
        titles = new ArrayList<>();
        // Cloud comes first to match the fragments list below. That is why cloudTab starts true
        // and position 0 is drawn as selected.
        titles.add("云端");
        titles.add("本地");
        localFragment = new LocalDocFragment();
        cloudFragment = new CloudDocFragment();
        fragments = new ArrayList<>();
        fragments.add(cloudFragment);
        fragments.add(localFragment);

        pagerAdapter = new DocPagerAdapter(getActivity(), fragments);
        pager.setAdapter(pagerAdapter);
        // Must come after setAdapter, because attaching the mediator requires the pager to already
        // have an adapter.
        setupTabLayout();
    }

    @Override
    public void loadData() {

    }

    /**
     * @Description: 初始化Tab头部
     */
    private void setupTabLayout() {
        // A single params object is shared by both tab TextViews so each fills its tab.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        new TabLayoutMediator(tabLayout, pager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Ignores positions outside titles, so a pager with more pages than titles leaves
                // the extra tabs unstyled.
                if (position < 0 || position >= titles.size()) {
                    return;
                }
                TextView textView = new TextView(getActivity());
                TextViewCompat.setTextAppearance(textView, R.style.DocTabButton);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(ContextCompat.getColor(getContext(), cc.norsavio.lib.R.color.colorBBB));
                // Every tab starts grey. Position 0 is given the selected colour and bold here, so
                // the first look matches the default selection without relying on the listener.
                if (position == 0) {
                    textView.setTextColor(ContextCompat.getColor(getContext(), cc.norsavio.viewlib.R.color.titleBlack));
                    FakeBoldUtils.setFakeBold(textView);
                }
                textView.setText(titles.get(position));
                textView.setLayoutParams(params);
                tab.setCustomView(textView);
            }
        }).attach();
    }

    @Override
    public void setListeners() {
        createButton.setOnClickListener(this);
        foldersButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is cloud, so any other position sets false. Selecting a tab from
                // handleEventMsg also passes through here.
                cloudTab = tab.getPosition() == 0;
                if (tab.getCustomView() != null) {
                    // The cast relies on setupTabLayout having installed a TextView as each custom
                    // view.
                    TextView textView = (TextView) tab.getCustomView();
                    if (textView != null) {
                        textView.setTextColor(ContextCompat.getColor(getContext(), cc.norsavio.viewlib.R.color.titleBlack));
                        textView.getPaint().setFakeBoldText(true);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView textView = (TextView) tab.getCustomView();
                    if (textView != null) {
                        // Reverses what onTabSelected applies: grey colour and no fake bold.
                        textView.setTextColor(ContextCompat.getColor(getContext(), cc.norsavio.lib.R.color.colorBBB));
                        textView.getPaint().setFakeBoldText(false);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * @Description: 点击事件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fabCreate) {
            ((HomeActivity) getActivity()).createNewDoc();
        } else if (v.getId() == R.id.ivFolders) {
            // Without a logged-in user, a confirm dialog appears carrying REQUEST_LOGIN.
            // Confirming it reaches onDialogConfirm, which opens the login screen.
            if (UserConfig.userBean == null) {
                showConfirmDialog("登录提醒", "您未登录，请先登录",
                        "取消", "去登录", Color.parseColor("#282828"), REQUEST_LOGIN);
                return;
            }
            intent = new Intent(getActivity(), FolderManagerActivity.class);
            // Tells the folder screen which tab was showing when the button was pressed.
            intent.putExtra("isCloud", cloudTab);
            startIntent(intent);
        } else if (v.getId() == R.id.ivSearch) {
            if (UserConfig.userBean == null) {
                showConfirmDialog("登录提醒", "您未登录，请先登录",
                        "取消", "去登录", Color.parseColor("#282828"), REQUEST_LOGIN);
                return;
            }
            intent = new Intent(getActivity(), SearchDocActivity.class);
            // Same cloudTab flag as the folder screen, so search follows the visible tab.
            intent.putExtra("isCloud", cloudTab);
            startIntent(intent);
        }
    }

    @Override
    public void refreshHeader() {
        // Logged in: the avatar is cropped. The default avatar is used when info is missing or its
        // image URL is empty, otherwise the URL loads with 16dp rounded corners. Logged out: a
        // different default icon is centred unscaled.
        if (UserConfig.userBean != null) {
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (UserConfig.userBean.getInfo() == null || TextUtils.isEmpty(UserConfig.userBean.getInfo().getImgUrl())) {
                avatarView.setImageResource(cc.norsavio.lib.R.mipmap.icon_default_user_avatar);
            } else {
                ImgUtils.loadRoundImage(getContext(), UserConfig.userBean.getInfo().getImgUrl(), avatarView, (int) DisplayUtils.dp2px(getContext(), 16F));
            }
        } else {
            avatarView.setScaleType(ImageView.ScaleType.CENTER);
            avatarView.setImageResource(cc.norsavio.lib.R.mipmap.icon_detalut_avatar);
        }
    }

    /**
     * 登录用户变化: 交给已显示过的本地文档页, 云端文档页按当前用户重新加载
     */
    @Override
    public void onUserChanged() {
        // A child whose loaded flag is false is skipped. The local page gets its own
        // onUserChanged, while the cloud page simply reloads its documents.
        if (localFragment != null && localFragment.loaded) {
            localFragment.onUserChanged();
        }
        if (cloudFragment != null && cloudFragment.loaded) {
            cloudFragment.loadDocs();
        }
    }

    @Override
    public void onDialogConfirm(int requestCode) {
        if (requestCode == REQUEST_LOGIN) {
            openActivity(QuickLoginActivity.class);
        }
    }

    /**
     * @Description: 事件监听
     */
    public void handleEventMsg(HandleEventMsg msg) {
        // A null message is ignored.
        if (msg == null) {
            return;
        }
        // Only Way.CLOUD goes to the cloud page, and every other way goes to the local page.
        if (msg.getWay() == HandleEventMsg.Way.CLOUD) {
            //云端文档返回
            if (cloudFragment != null && cloudFragment.isAdded()) {
                // A true result switches the pager to that page's tab, which also updates cloudTab
                // through the tab listener.
                if (cloudFragment.handleCloudEvent(msg)) {
                    tabLayout.getTabAt(0).select();
                }
            }
        } else {
            //本地文档返回
            if (localFragment != null && localFragment.isAdded()) {
                if (localFragment.onHandleEvent(msg)) {
                    tabLayout.getTabAt(1).select();
                }
            }
        }
    }
}
