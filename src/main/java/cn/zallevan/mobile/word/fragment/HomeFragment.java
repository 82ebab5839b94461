/*
 * Home screen that shows a top banner and a grid of template images, both taken from one banner
 * list. loadBannerLists first replays a cached copy of the list through the handler, then requests
 * it from the network. A successful response is sent through the same handler. The handler rejects
 * invalid lists, builds the banner from the group with id 4 and the grid from the group with id 5,
 * then writes the list back to the cache. Clicks on the shortcuts, banner and template images go
 * to HomeActivity or open other screens.
 */
package cn.zallevan.mobile.word.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.BannerBean;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.BannerListsBean;
import cc.norsavio.lib.fragment.BaseFragment;
import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.activity.AiSlideActivity;
import cn.zallevan.mobile.word.activity.HomeActivity;
import cn.zallevan.mobile.word.activity.SearchTemplateActivity;
import cn.zallevan.mobile.word.activity.SearchTemplateListsActivity;
import cn.zallevan.mobile.word.adapter.TopBannerAdapter;
import cn.zallevan.mobile.word.view.HomeHeaderView;

import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import retrofit2.Response;

/**
 * @Description: 首页
 */
public class HomeFragment extends BaseFragment implements OnBannerListener, HomeHeaderView.OnHomeHeaderViewListener {
    /**
     * The handler acts only on messages with this what value.
     */
    public static final int MSG_BANNER_LOADED = 20001;

    public HomeHeaderView headerView; //头部状态栏and标题

    public Banner topBanner; //顶部Banner
    public LinearLayout newDocLayout; //新建文档
    public LinearLayout exportDocLayout; //导出文档
    public LinearLayout aiPptLayout; //AI PPT
    public RelativeLayout fastCreateLayout; //快速创建
    public ImageView fastCreateBg; //快速创建背景
    public LinearLayout templateLayout; //智能模版

    public TopBannerAdapter topBannerAdapter;

    /**
     * Last list taken from cache or network. loadData checks it for null to choose the request
     * argument.
     */
    public BannerListsBean bannerLists;

    public Message message;
    /**
     * Bound to the looper of the thread that creates the fragment, so rendering and the cache
     * write run on that thread.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_BANNER_LOADED) {
                bannerLists = (BannerListsBean) msg.obj;
                // A null list, a non-zero state code or null data returns early. Then nothing is
                // re-rendered and the cache keeps its previous content.
                if (bannerLists == null || bannerLists.getStateCode() != 0 || bannerLists.getData() == null) {
                    return;
                }
                //渲染顶部图片
                buildTopBanner();
                //渲染智能模版集合
                buildTemplateItems();
                //缓存更新
                DiskLruCacheUtils.write(getActivity(), "home_data_key", new Gson().toJson(bannerLists));
            }
        }
    };

    @Override
    public void setLayout() {
        layoutId = R.layout.fragment_home;
    }

    @Override
    public void initView() {
        headerView = (HomeHeaderView) rootView.findViewById(R.id.homeHeaderView);
        topBanner = (Banner) rootView.findViewById(R.id.topBanner);
        newDocLayout = (LinearLayout) rootView.findViewById(R.id.llNewDoc);
        exportDocLayout = (LinearLayout) rootView.findViewById(R.id.llExportDoc);
        aiPptLayout = (LinearLayout) rootView.findViewById(R.id.llAiPPT);
        fastCreateLayout = (RelativeLayout) rootView.findViewById(R.id.rlFastCreate);
        fastCreateBg = (ImageView) rootView.findViewById(R.id.ivFastCreateBg);
        templateLayout = (LinearLayout) rootView.findViewById(R.id.llTemplateCreates);
        // Called here because it sizes views that initView has just found.
        setBannerSize();
    }

    @Override
    public void initData() {
        headerView.setTitle(getString(R.string.tab_home));
        headerView.setType(HomeHeaderView.TypeEnum.SEARCH);
    }

    @Override
    public void loadData() {
        // When no list is held yet this passes 2, otherwise 0, as the second argument of request.
        loadBannerLists(bannerLists == null ? 2 : 0);
    }

    @Override
    public void setListeners() {
        newDocLayout.setOnClickListener(this);
        exportDocLayout.setOnClickListener(this);
        aiPptLayout.setOnClickListener(this);
        fastCreateLayout.setOnClickListener(this);
        headerView.setOnHomeHeaderViewListener(this);
    }

    @Override
    public void refreshHeader() {
        headerView.refresh();
    }

    @Override
    public void onSearchClick() {
        openActivity(SearchTemplateActivity.class);
    }

    @Override
    public void onHeaderBack() {

    }

    @Override
    public void onHeaderTabClick() {
        ((HomeActivity) getActivity()).switchTab(2);
    }

    @Override
    public void onHeaderCancel() {

    }

    /**
     * @Description: 点击事件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llNewDoc) { //创建新文档
            ((HomeActivity) getActivity()).createNewDoc();
        } else if (v.getId() == R.id.llExportDoc) { //导出文档
            ((HomeActivity) getActivity()).exportDoc();
        } else if (v.getId() == R.id.llAiPPT) { //AI PPT
            openActivity(AiSlideActivity.class);
        } else if (v.getId() == R.id.rlFastCreate) { //快速使用
            intent = new Intent(getActivity(), SearchTemplateListsActivity.class);
            intent.putExtra("categoryId", 2);
            startIntent(intent);
        } else if (v.getTag() != null && v.getTag() instanceof BannerItemBean) { //模版或者顶部图片
            BannerItemBean itemBean = (BannerItemBean) v.getTag();
            ((HomeActivity) getActivity()).onBannerItemClick(itemBean);
        }
    }

    /**
     * @Description: 设置Banner的尺寸
     */
    public final void setBannerSize() {
        // Example on a 1080px-wide screen at density 3: padding 45, bannerW 990, bannerH 330, top
        // margin 54, fastBannerH 990*330/1030 = 317.
        int padding = (int) DisplayUtils.dp2px(getActivity(), 15);
        int bannerW = getResources().getDisplayMetrics().widthPixels - padding * 2;
        // Keeps the 1080:360 (3:1) aspect ratio at any screen width.
        int bannerH = bannerW * 360 / 1080;
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(bannerW, bannerH);
        bannerParams.setMargins(padding, padding * 18 / 15, padding, padding);
        topBanner.setLayoutParams(bannerParams);

        int fastBannerH = bannerW * 330 / 1030;
        RelativeLayout.LayoutParams fastCreateParams = new RelativeLayout.LayoutParams(bannerW, fastBannerH);
        fastCreateBg.setLayoutParams(fastCreateParams);
    }

    /**
     * @Description: 加载本地或者网络
     */
    public final void loadBannerLists(int type) {
        // Cached JSON is parsed and queued to the handler before the network call, so cached
        // content can show first. A later successful response re-renders the screen and overwrites
        // the cache.
        String data = DiskLruCacheUtils.read(getActivity(), "home_data_key");
        if (!TextUtils.isEmpty(data)) {
            bannerLists = new Gson().fromJson(data, BannerListsBean.class);
            if (bannerLists != null) {
                message = new Message();
                message.what = MSG_BANNER_LOADED;
                message.obj = bannerLists;
                // sendMessage only queues the message, so rendering happens when the handler's
                // looper processes it. The request that follows asks for "4,5", the same group ids
                // the two build methods search for.
                handler.sendMessage(message);
            }
        }
        //请求接口
        request(((ApiAskService) apiService).getBannerLists("4,5"), type);
    }

    /**
     * @Description: 渲染顶部图片
     */
    public final void buildTopBanner() {
        if (bannerLists == null || bannerLists.getData() == null || bannerLists.getData().size() == 0) {
            return;
        }
        BannerBean topBean = null;
        for (BannerBean item : bannerLists.getData()) {
            if (item == null) {
                continue;
            }
            // Only the first non-null group with id 4 is used, and any others are ignored.
            if (item.getId() == 4) {
                topBean = item;
                break;
            }
        }
        // With no such group, the banner keeps whatever adapter it already had.
        if (topBean == null) {
            return;
        }
        //顶部Banner图片
        topBannerAdapter = new TopBannerAdapter(topBean.getItems(), getActivity());
        // Clicks reach OnBannerClick through this fragment as listener, and auto loop is off.
        topBanner.setAdapter(topBannerAdapter).setBannerGalleryEffect(0, 0, 2, 1.0F)
                .isAutoLoop(false)
                .setLoopTime(5 * 1000)
                .setOnBannerListener(this);
    }

    /**
     * @Description: 渲染热门模版
     */
    public final void buildTemplateItems() {
        // An empty or missing list leaves the grid unchanged, because removeAllViews runs only
        // after this check.
        if (bannerLists == null || bannerLists.getData() == null || bannerLists.getData().size() == 0) {
            return;
        }
        //清空原有的视图
        templateLayout.removeAllViews();
        //渲染模版
        int itemPadding = (int) DisplayUtils.dp2px(getActivity(), 15);
        int bannerW = getResources().getDisplayMetrics().widthPixels - itemPadding * 2;
        int rowPadding = itemPadding * 1;
        // Continuing the example: itemPadding 45 and bannerW 990 give itemW (990-45)/2 = 472 and
        // itemH 472*600/1080 = 262. Only itemH is applied, since items take their width from
        // weight.
        int itemW = (bannerW - itemPadding) / 2;
        int itemH = itemW * 600 / 1080;
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, 0, 0, rowPadding);
        // Width 0 with weight 1 lets the images share the row. The spacer keeps a fixed
        // itemPadding width.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, itemH, 1F);
        LinearLayout.LayoutParams paddingParams = new LinearLayout.LayoutParams(itemPadding, LinearLayout.LayoutParams.WRAP_CONTENT);
        //热门模版bean
        BannerBean templateItem = null;
        for (BannerBean item : bannerLists.getData()) {
            if (item == null) {
                continue;
            }
            // Only the first non-null group with id 5 supplies the template items.
            if (item.getId() == 5) {
                templateItem = item;
                break;
            }
        }
        if (templateItem == null) {
            return;
        }
        if (templateItem.getItems() == null || templateItem.getItems().size() <= 0) {
            return;
        }
        int size = templateItem.getItems().size();
        LinearLayout rowLayout = null;
        for (int i = 0; i < size; i++) {
            // At most 8 items are shown, which is four rows of two.
            if (i >= 8) {
                break;
            }
            BannerItemBean item = templateItem.getItems().get(i);
            // An even index starts a new row, and the spacer follows that left item. So 3 items
            // give the rows [0, space, 1] and [2, space], and item 2 fills the row except the
            // spacer.
            int mod = i % 2;
            if (mod == 0) {
                rowLayout = new LinearLayout(getActivity());
                rowLayout.setLayoutParams(rowParams);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER_VERTICAL);
                templateLayout.addView(rowLayout);
            }
            ImageView view = new ImageView(getActivity());
            view.setLayoutParams(itemParams);
            // A null item or one with an empty URL still gets an ImageView, which stays blank.
            if (item != null && !TextUtils.isEmpty(item.getImgUrl())) {
                ImgUtils.loadBannerImage(getActivity(), item, view, 5);
            }
            // The tag is what onClick uses to find the clicked item.
            view.setTag(item);
            view.setOnClickListener(this);

            if (rowLayout != null) {
                rowLayout.addView(view);
                if (mod == 0) {
                    View space = new View(getActivity());
                    space.setLayoutParams(paddingParams);
                    rowLayout.addView(space);
                }
            }
        }
    }


    /**
     * @Description: 顶部Banner点击
     */
    @Override
    public void OnBannerClick(Object data, int position) {
        if (data == null) {
            return;
        }
        // The cast expects banner data to be a BannerItemBean, as in the items the adapter was
        // built from.
        BannerItemBean bannerItemBean = (BannerItemBean) data;
        ((HomeActivity) getActivity()).onBannerItemClick(bannerItemBean);
    }

    /**
     * @Description: 请求接口返回
     */
    @Override
    public void onResponse(Response response, int requestCode, Object tag) {
        super.onResponse(response, requestCode, tag);
        // Only a successful response with a body is forwarded, and failures leave the current
        // screen and cache as they are.
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            // A body of any other type keeps what at its default 0, so the handler ignores it.
            if (response.body() instanceof BannerListsBean) {
                message.what = MSG_BANNER_LOADED;
            }
            // Hands the body to the handler, so the response takes the same validate, render and
            // cache path as cached data.
            handler.sendMessage(message);
        }
    }
}
