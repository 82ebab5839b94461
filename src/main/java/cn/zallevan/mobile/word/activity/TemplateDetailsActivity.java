package cn.zallevan.mobile.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.customerlib.bean.CustomerArticleDataBean;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.dblib.dao.NorsavioLocalDocInfo;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.filelib.utils.ParseUtils;
import cc.norsavio.filelib.web.JsCallbackReceiver;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.CategoryItemBean;
import cc.norsavio.lib.bean.CategoryListsBean;
import cc.norsavio.lib.bean.OrderCreateBean;
import cc.norsavio.lib.bean.TemplateDetailsBean;
import cc.norsavio.lib.bean.TemplateDownAddrBean;
import cc.norsavio.lib.bean.UserApplyDataBean;
import cc.norsavio.lib.bean.UserAuthCollectBean;
import cc.norsavio.lib.bean.UserCollectBean;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.CategoryUtils;
import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.lib.utils.MarkUtils;
import cc.norsavio.lib.utils.OnlineUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.oslib.utils.NativeUtils;
import cc.norsavio.sharelib.bean.ShareDataBean;
import cc.norsavio.sharelib.view.ShareLinkView;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.PatternUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.UriUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.adapter.BannerTemplateImgAdapter;
import cn.zallevan.mobile.word.adapter.TemplatePageAdapter;
import cn.zallevan.mobile.word.adapter.TemplateRecommendsAdapter;
import cn.zallevan.mobile.word.listener.OnTemplateDetailsListener;
import cn.zallevan.mobile.word.utils.HeaderUtils;
import cn.zallevan.mobile.word.view.HeaderSearchTitleView;
import cn.zallevan.mobile.word.view.MarkAiEditView;
import cn.zallevan.mobile.word.view.MarkAiExportView;
import cn.zallevan.mobile.word.view.VipTipsView;

import com.bumptech.glide.Glide;
import com.jzvd.Jzvd;
import com.jzvd.JzvdStd;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.tauth.Tencent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class TemplateDetailsActivity extends BaseActivity implements OnRecyclerViewItemClickListener, OnTemplateDetailsListener, HeaderSearchTitleView.OnHeaderSearchTitleListener, MarkAiEditView.OnMarkAiEditListener, MarkAiExportView.OnMarkAiExportListener, JsCallbackReceiver, VipTipsView.OnVipListener {
    public int templateId;
    public HeaderSearchTitleView headerView;
    public Banner bannerView;
    public TextView pageSlideView;
    public RelativeLayout coverContainer;
    public ImageView coverImage;
    public View coverBackground;
    public ImageView playButton;
    public LinearLayout replayLayout;
    public JzvdStd videoPlayer;
    public RecyclerView pagesRecycler;
    public TextView titleView;
    public TextView browseNumView;
    public TextView collectNumView;
    public TextView copyrightView;
    public TextView priceView;
    public ImageView vipInterImage;
    public LinearLayout bigCoverLayout;
    public ImageView bigCoverImage;
    public TextView descView;
    public LinearLayout recommendsLayout;
    public TextView recommendTitleView;
    public RecyclerView recommendsRecycler;
    public LinearLayout useLayout;
    public TextView customerView;
    public TextView collectView;
    public TextView useApplyView;
    public CardView aiCard;
    public TextView themeEditView;
    public Button userApplyButton;
    public LinearLayout aiCollectLayout;
    public ImageView aiCollectImage;
    public TextView aiCollectView;
    public View spaceView;

    public BannerTemplateImgAdapter bannerAdapter;
    public TemplatePageAdapter pageAdapter;
    public TemplateRecommendsAdapter recommendsAdapter;
    public LinearLayoutManager pagesLayoutManager, recommendsLayoutManager;
    public TemplateDetailsBean templateDetails;
    public CustomerArticleDataBean customerArticle;
    public VipTipsView vipTipsView, vipUpgradeTipsView;
    public MarkAiEditView aiEditView;
    public MarkAiExportView aiExportView;
    public ShareLinkView shareLinkView;
    public ShareDataBean shareData;

    public int screenWidth, screenPadding, currentPage = 1, imageCount;
    public boolean isPageIdle = true;

    public int categoryId;
    public long folderId;

    public static final int MSG_LOAD_DETAILS = 20001;//详情
    public static final int MSG_PAGE_CHANGED = 20002;//页变化
    public static final int MSG_COLLECT_RESULT = 20003;//收藏结果
    public static final int MSG_USER_APPLY_RESULT = 20004;//权限结果
    public static final int MSG_DOWNLOAD_ADDR_RESULT = 20005;//下载地址结果
    public static final int MSG_ORDER_RESULT = 20006;//订单结果

    public static final int REQUEST_CANCEL_COLLECT = 20001;
    public static final int REQUEST_LOGIN = 20002;

    public Message responseMessage;
    public UserApplyDataBean applyData;
    public UserAuthCollectBean collectResult;
    public TemplateDownAddrBean downAddrData;
    public OrderCreateBean orderData;

    public BasePopupView themeEditPopup, exportPopup, vipTipsPopup;

    public int languageType = 0;
    public String titlePrefix, filePath, docText, cloudKey;

    public String vipTipTitle = "非会员使用提醒";
    public String vipTipContent = "加入会员，全平台资源免费使用";
    public String vipTipCancelText = "购买使用";
    public String vipTipConfirmText = "开通会员";
    public boolean navigatingAway = false;//离开该页面但需要返回时，不释放视频播放
    public boolean inlineDestroy = false;
    public boolean pickingFile = false;//正在选择文件

    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 10002:
                    finishActivity();
                    break;

                case MSG_LOAD_DETAILS://详情
                    templateDetails = (TemplateDetailsBean) msg.obj;
                    if (templateDetails != null) {
                        if (templateDetails.getStateCode() == 0) {
                            bindTemplateDetailsView();
                        } else {
                            if (templateDetails.getStateCode() == 30001) {
                                ToastUtils.show(TemplateDetailsActivity.this, "商品不存在");
                            }
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 150L);
                        }
                    }
                    break;

                case MSG_PAGE_CHANGED://页面滑动改变
                    if (pageSlideView != null) {
                        pageSlideView.setText(currentPage + "/" + imageCount);
                    }
                    if (currentPage - 1 < 0) {
                        return;
                    }
                    if (currentPage - 1 <= 0 && !isPageIdle) {
                        pageSlideView.setVisibility(View.GONE);
                    } else {
                        pageSlideView.setVisibility(View.VISIBLE);
                    }
                    bannerView.setCurrentItem(currentPage - 1);
                    int firstPosition = pagesLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastPosition = pagesLayoutManager.findLastCompletelyVisibleItemPosition();
                    int recyclerCurrentPosition = pageAdapter.getSelectedPosition();
                    int bannerCurrentPageMinPosition = currentPage - 1;
                    int needScrollToPosition = bannerCurrentPageMinPosition;

                    if (firstPosition >= 0 && lastPosition >= 0) {
                        if (firstPosition > bannerCurrentPageMinPosition || bannerCurrentPageMinPosition > lastPosition) {
                            if (bannerCurrentPageMinPosition < firstPosition) {
                                if (bannerCurrentPageMinPosition > 0) {
                                    needScrollToPosition = bannerCurrentPageMinPosition - 1;//向前滚动时，额外向前滚动1个item
                                }
                            } else if (bannerCurrentPageMinPosition > lastPosition) {
                                if (bannerCurrentPageMinPosition < imageCount - 1) {
                                    needScrollToPosition = bannerCurrentPageMinPosition + 1;//向后滚动时，额外向后滚动1个item
                                }
                            }
                        } else {
                            if (recyclerCurrentPosition < bannerCurrentPageMinPosition) {
                                if (bannerCurrentPageMinPosition < imageCount - 1) {
                                    needScrollToPosition = bannerCurrentPageMinPosition + 1;//位置在可见范围内，向后滚动,额外向后滚动1个item
                                }
                            } else if (recyclerCurrentPosition > bannerCurrentPageMinPosition) {
                                if (bannerCurrentPageMinPosition > 0) {
                                    needScrollToPosition = bannerCurrentPageMinPosition - 1;//位置在可见范围内，向前滚动,额外向前滚动1个item
                                }
                            }
                        }
                    }
                    pagesRecycler.scrollToPosition(needScrollToPosition);
                    pageAdapter.setSelectedPosition(currentPage - 1);
                    break;

                case MSG_COLLECT_RESULT://收藏
                    collectResult = (UserAuthCollectBean) msg.obj;
                    if (collectResult != null) {
                        ToastUtils.show(TemplateDetailsActivity.this, collectResult.getMsg());
                        if (templateDetails != null && templateDetails.getData() != null) {
                            if (collectResult.getStateCode() == 0) {
                                templateDetails.getData().setCollect(collectResult.getData());
                            } else if (collectResult.getStateCode() == 60024) {
                                if (templateDetails.getData().getCollect() == null) {
                                    templateDetails.getData().setCollect(new UserCollectBean());
                                }
                            } else if (collectResult.getStateCode() == 60025) {
                                if (templateDetails.getData().getCollect() != null) {
                                    templateDetails.getData().setCollect(null);
                                }
                            }
                            refreshCollectState();
                        }
                    }
                    break;

                case MSG_USER_APPLY_RESULT://权限
                    applyData = (UserApplyDataBean) msg.obj;
                    if (applyData != null) {
                        if (applyData.getStateCode() == 0) {
                            if (applyData.getData() != null) {
                                checkMemberQuota();
                                break;
                            }
                        } else {
                            ToastUtils.show(TemplateDetailsActivity.this, "获取失败，请重试！");
                        }
                    }
                    handler.sendEmptyMessageDelayed(10002, 50L);
                    break;

                case MSG_DOWNLOAD_ADDR_RESULT://下载地址
                    downAddrData = (TemplateDownAddrBean) msg.obj;
                    if (downAddrData != null) {
                        if (downAddrData.getStateCode() == 0) {
                            if (downAddrData.getData() != null && downAddrData.getData().getApply() != null) {
                                if (downAddrData.getData().getApply().isApply()) {
                                    if (!TextUtils.isEmpty(downAddrData.getData().getDownAddr())) {
                                        downloadTemplate();
                                        break;
                                    }
                                } else if (downAddrData.getData().getApply().getVip() != null) {
                                    if (downAddrData.getData().getApply().getVip().getVaildTime() >= 948672000L) {
                                        ToastUtils.show(TemplateDetailsActivity.this, "您的操作过于频繁，请稍后再试！");
                                    } else {
                                        if (downAddrData.getData().getApply().getVip().getNum() > 0) {
                                            ToastUtils.show(TemplateDetailsActivity.this, "今日次数已使用完毕！");
                                        } else {
                                            ToastUtils.show(TemplateDetailsActivity.this, "你还没有使用权限！");
                                        }
                                    }
                                } else {
                                    ToastUtils.show(TemplateDetailsActivity.this, "你还没有使用权限！");
                                }
                            }
                        } else {
                            ToastUtils.show(TemplateDetailsActivity.this, "下载失败，请重试！");
                        }
                    }
                    handler.sendEmptyMessageDelayed(10002, 50L);
                    break;

                case MSG_ORDER_RESULT:
                    orderData = (OrderCreateBean) msg.obj;
                    if (orderData != null) {
                        if (orderData.getStateCode() == 0) {
                            if (orderData.getData() != null) {
                                openOrderPayPage();
                            }
                        } else {
                            ToastUtils.show(TemplateDetailsActivity.this, "订单创建失败，请重试！");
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
        setContentView(R.layout.activity_template_details);
    }

    @Override
    public void initData() {
        templateId = getIntent().getIntExtra("id", 0);
        inlineDestroy = getIntent().getBooleanExtra("inlineDestroy", false);
        folderId = getIntent().getLongExtra("folderId", 1L);
        FileDownloader.setup(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenPadding = (int) DisplayUtils.dp2px(this, 15.0f);
        //RecyclerView内容改为横向滑动
        pagesLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        pagesRecycler.setLayoutManager(pagesLayoutManager);
        recommendsLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recommendsRecycler.setLayoutManager(recommendsLayoutManager);
        shareLinkView.setAppConfig(ProjectConfig.WX_APP_ID, ProjectConfig.APP_ID, ProjectConfig.DING_APP_KEY, getString(R.string.app_name), !TextUtils.isEmpty(SharedUtils.getMpId(this)), SharedUtils.getMpId(this));
        applyImageLayout();
    }

    @Override
    public void initView() {
        headerView = findViewById(R.id.headerSearchTitleView);
        headerView.init();
        bannerView = findViewById(R.id.bannerTemplateImages);
        pageSlideView = findViewById(R.id.tvPageSlide);
        coverContainer = findViewById(R.id.rlCoverContainer);
        coverImage = findViewById(R.id.ivTemplateCover);
        coverBackground = findViewById(R.id.viewCoverBg);
        playButton = findViewById(R.id.ivTemplatePlay);
        replayLayout = findViewById(R.id.llTemplateReplay);
        videoPlayer = findViewById(R.id.jzTemplateVideo);
        pagesRecycler = findViewById(R.id.recyclerPages);
        titleView = findViewById(R.id.tvTemplateTitle);
        browseNumView = findViewById(R.id.tvBrowseNum);
        collectNumView = findViewById(R.id.tvCollectNum);
        copyrightView = findViewById(R.id.tvCopyright);
        priceView = findViewById(R.id.tvTemplatePrice);
        vipInterImage = findViewById(R.id.ivVipInter);
        bigCoverLayout = findViewById(R.id.llBigCover);
        bigCoverImage = findViewById(R.id.ivBigCover);
        descView = findViewById(R.id.tvTemplateDesc);
        recommendsLayout = findViewById(R.id.llRecommends);
        recommendTitleView = findViewById(R.id.tvRecommendTitle);
        recommendsRecycler = findViewById(R.id.recyclerRecommends);
        useLayout = findViewById(R.id.llTemplateUse);
        customerView = findViewById(R.id.tvCustomer);
        collectView = findViewById(R.id.tvCollect);
        useApplyView = findViewById(R.id.tvUseApply);
        aiCard = findViewById(R.id.cardTemplateAi);
        themeEditView = findViewById(R.id.tvThemeEdit);
        userApplyButton = findViewById(R.id.btnUserApply);
        aiCollectLayout = findViewById(R.id.llAiCollect);
        aiCollectImage = findViewById(R.id.ivAiCollect);
        aiCollectView = findViewById(R.id.tvAiCollect);
        spaceView = findViewById(R.id.viewSpace);
        FakeBoldUtils.setFakeBold(titleView);
        FakeBoldUtils.setFakeBold(recommendTitleView);//加粗标题文字

        shareLinkView = new ShareLinkView(this);
        aiEditView = new MarkAiEditView(this);
        aiExportView = new MarkAiExportView(this);

        vipTipsView = new VipTipsView(this);
        vipUpgradeTipsView = new VipTipsView(this);
    }

    @Override
    public void initListener() {
        vipInterImage.setOnClickListener(this);
        playButton.setOnClickListener(this);
        replayLayout.setOnClickListener(this);
        copyrightView.setOnClickListener(this);
        customerView.setOnClickListener(this);
        collectView.setOnClickListener(this);
        useApplyView.setOnClickListener(this);
        themeEditView.setOnClickListener(this);
        userApplyButton.setOnClickListener(this);
        aiCollectLayout.setOnClickListener(this);
        aiEditView.setOnMarkAiEditListener(this);
        aiExportView.setOnMarkAiExportListener(this);
        headerView.setOnHeaderSearchTitleListener(this);
        vipTipsView.setOnVipListener(this);
        vipUpgradeTipsView.setOnVipListener(this);
        videoPlayer.setOnJZVDListener(new JzvdStd.OnJZVDListener() {
            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void onCompletion() {
                videoPlayer.reset();
                videoPlayer.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                replayLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void initLogic() {
        loadVipBanner();
        loadCategories();
        loadTemplateDetails();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivVipInter) {//跳转会员页面
            onVipRechargeClick();
        } else if (v.getId() == R.id.ivTemplatePlay) {//播放视频
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.startVideo();
        } else if (v.getId() == R.id.llTemplateReplay) {//重播
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.startVideo();
        } else if (v.getId() == R.id.tvCopyright) {//版权投诉
            intent = new Intent(this, CustomerOnlineActivity.class);
            if (customerArticle != null) {
                customerArticle.setDesc("版权投诉、举报");
                intent.putExtra("articleData", customerArticle);
            }
            openActivity(intent);
        } else if (v.getId() == R.id.tvCustomer) {//客服
            intent = new Intent(this, CustomerOnlineActivity.class);
            if (customerArticle != null) {
                customerArticle.setDesc("v " + ProjectConfig.VERSION_NAME);
                intent.putExtra("articleData", customerArticle);
            }
            openActivity(intent);
        } else if (v.getId() == R.id.tvCollect) {//收藏
            onCollectClicked();
        } else if (v.getId() == R.id.tvUseApply) {//使用权限
            if (templateDetails == null || templateDetails.getData() == null) {
                return;
            }
            if (UserConfig.userBean == null) {
                ToastUtils.show(this, "请先登录");
                openActivity(QuickLoginActivity.class);
                return;
            }
            requestUserApply();
        } else if (v.getId() == R.id.tvThemeEdit) {//主题编辑
            aiEditView.reset();
            themeEditPopup = new XPopup.Builder(this).autoOpenSoftInput(true).isDestroyOnDismiss(true).asCustom(aiEditView).show();
        } else if (v.getId() == R.id.btnUserApply) {//立即使用
            if (templateDetails == null || templateDetails.getData() == null) {
                return;
            }
            if (UserConfig.userBean == null) {
                ToastUtils.show(this, "请先登录");
                openActivity(QuickLoginActivity.class);
                return;
            }
            requestUserApply();
        } else if (v.getId() == R.id.llAiCollect) {//收藏
            onCollectClicked();
        }
    }

    public final void applyImageLayout() {
        int imageWidth = screenWidth - screenPadding * 2;
        int imageHeight = imageWidth * 9 / 16;
        //banner,图片宽高
        FrameLayout.LayoutParams coverLayout = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        bannerView.setLayoutParams(coverLayout);
        coverContainer.setLayoutParams(coverLayout);
        //图片宽高
        RelativeLayout.LayoutParams imgLayout = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        imgLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        coverImage.setLayoutParams(imgLayout);
        coverBackground.setLayoutParams(imgLayout);
        //详情图片
        LinearLayout.LayoutParams bigLayout = new LinearLayout.LayoutParams(imageWidth, imageWidth * 3 / 2);
        bigLayout.setMargins(screenPadding, screenPadding * 17 / 15, screenPadding, screenPadding);
        bigCoverImage.setLayoutParams(bigLayout);
    }

    public final void loadVipBanner() {
        String url = SharedUtils.getVipInterImgUrl(this);
        if (!TextUtils.isEmpty(url)) {
            int bannerWidth = screenWidth - screenPadding * 2 + screenWidth * 23 * 2 / 1372;
            LinearLayout.LayoutParams bannerLayout = new LinearLayout.LayoutParams(bannerWidth, bannerWidth * 275 / 1372);
            bannerLayout.setMargins(screenPadding - 23, screenPadding * 4 / 3, screenPadding - 23, screenPadding * 2 / 3);
            bannerLayout.gravity = Gravity.CENTER_HORIZONTAL;
            vipInterImage.setLayoutParams(bannerLayout);
            Glide.with(this).load(url).into(vipInterImage);
        }
    }

    public final void bindTemplateDetailsView() {
        if (templateDetails != null && templateDetails.getData() != null) {
            shareData = new ShareDataBean();
            if (templateDetails.getData().getEditType() != 6) {
                useLayout.setVisibility(View.VISIBLE);
            } else {
                resolveCategoryId();
                if (categoryId == 0 || categoryId == 1) {//演示
                    aiCard.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams spaceLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenPadding * 10);
                    spaceView.setLayoutParams(spaceLayout);
                } else {
                    useLayout.setVisibility(View.VISIBLE);
                }
            }

            if (templateDetails.getData().getImages() != null && templateDetails.getData().getImages().size() > 0) {
                bannerAdapter = new BannerTemplateImgAdapter(this, templateDetails.getData().getImages(), templateDetails.getData().getInfo() != null ? templateDetails.getData().getInfo().getVideoAddr() : "", this);
                imageCount = templateDetails.getData().getImages().size();
                handler.sendEmptyMessage(MSG_PAGE_CHANGED);
                bannerView.setAdapter(bannerAdapter, false)
                        .setScrollTime(500)
                        .isAutoLoop(false)//是否轮播
                        .setLoopTime(5000L)//轮播时间
                        .addOnPageChangeListener(new OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                currentPage = position + 1;
                                handler.sendEmptyMessage(MSG_PAGE_CHANGED);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                pageAdapter = new TemplatePageAdapter(this, templateDetails.getData().getImages(), this);
                pagesRecycler.setAdapter(pageAdapter);
            } else {
                pagesRecycler.setVisibility(View.GONE);
                coverContainer.setVisibility(View.VISIBLE);
                bigCoverLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(templateDetails.getData().getImgUrl())) {
                    ImgUtils.loadRoundImage(this, templateDetails.getData().getImgUrl(), coverImage, 4);
                    ImgUtils.loadFullImage(this, templateDetails.getData().getImgUrl(), bigCoverImage, 4, 1);
                }
                if (templateDetails.getData().getInfo() != null) {
                    if (!TextUtils.isEmpty(templateDetails.getData().getInfo().getVideoAddr())) {
                        videoPlayer.setUp(templateDetails.getData().getInfo().getVideoAddr(), "");
                        playButton.setVisibility(View.VISIBLE);
                        coverBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.color_transparent_40));
                        if (!TextUtils.isEmpty(templateDetails.getData().getImgUrl())) {
                            ImgUtils.loadRoundImage(this, templateDetails.getData().getImgUrl(), videoPlayer.posterImageView, 4);
                        }
                    }
                    if (!TextUtils.isEmpty(templateDetails.getData().getInfo().getDescription())) {
                        descView.setText(templateDetails.getData().getInfo().getDescription());
                    }
                }
            }
            if (!TextUtils.isEmpty(templateDetails.getData().getTitle())) {
                titleView.setText(templateDetails.getData().getTitle());
                shareData.setTitle(templateDetails.getData().getTitle());
            }
            String titleContent = "" + templateDetails.getData().getBroNum() + "人浏览　" + templateDetails.getData().getColNum() + "人收藏　";
            if (templateDetails.getData().getInfo() != null) {
                if (!TextUtils.isEmpty(templateDetails.getData().getInfo().getColors())) {
                    titleContent += "#" + templateDetails.getData().getInfo().getColors() + "　";
                }
                titleContent += "#" + templateDetails.getData().getInfo().getPageNum() + "页 ";
            }
            shareData.setDescription("☞　" + titleContent);
            shareData.setThumbUrl(ImgUtils.getThumbUrl(this, templateDetails.getData().getImgUrl(), 1));
            shareData.setImageUrl(ImgUtils.getImageUrl(this, templateDetails.getData().getImgUrl(), 1));
            if (!TextUtils.isEmpty(SharedUtils.getTemplateMpPath(this))) {
                shareData.setMpPath(SharedUtils.getTemplateMpPath(this) + "?id=" + templateId + "&scene=" + getString(R.string.app_name) + "android");
            }
            if (templateDetails.getData().getInfo() != null && !TextUtils.isEmpty(templateDetails.getData().getInfo().getCode())) {
                shareData.setUrl(SharedUtils.getShareUrl(this) + "/" + templateDetails.getData().getInfo().getCode());
            } else {
                shareData.setUrl(SharedUtils.getTemplateUrl(this) + "?id=" + templateId);
            }

            browseNumView.setText("热度" + templateDetails.getData().getBroNum());
            collectNumView.setText("收藏" + templateDetails.getData().getColNum());
            if (templateDetails.getData().getPrice() > 0.0f) {
                float price = templateDetails.getData().getPrice();
                int resultPrice = Math.round(10 * price) % 10;
                if (resultPrice > 0) {
                    priceView.setText("¥" + price);
                } else {
                    priceView.setText("¥" + Math.round(price));
                }
            } else {
                priceView.setText("会员免费");
            }

            if (templateDetails.getData().getRecommends() != null && templateDetails.getData().getRecommends().size() > 0) {
                recommendsLayout.setVisibility(View.VISIBLE);
                recommendTitleView.setText(OnlineUtils.isVersionSupported(this) ? "推荐模板" : "同类模板");
                recommendsAdapter = new TemplateRecommendsAdapter(this, templateDetails.getData().getRecommends(), this);
                recommendsRecycler.setAdapter(recommendsAdapter);
            }

            refreshCollectState();

            customerArticle = new CustomerArticleDataBean();
            customerArticle.setSendByUser(0);
            customerArticle.setActionText("发送咨询");
            customerArticle.setActionTextColor("#fd3456");
            customerArticle.setTitle(templateDetails.getData().getTitle());
            customerArticle.setPicture(ImgUtils.getThumbUrl(this, templateDetails.getData().getImgUrl(), 1));
            customerArticle.setNote("查看");
            customerArticle.setUrl(SharedUtils.getTemplateUrl(this) + "?id=" + templateId);
        }
    }

    @Override
    public void onAiEditConfirm(int languageType, String titlePrefix) {
        this.languageType = languageType;
        this.titlePrefix = titlePrefix;
        if (!TextUtils.isEmpty(docText)) {
            openEditor();
        } else if (!TextUtils.isEmpty(filePath)) {
            showProgress("");
            loadSelectedFile();
        } else if (!TextUtils.isEmpty(cloudKey)) {
            showProgress("");
            loadTemplateText();
        } else {
            openEditor();
        }
        dismissProgress();
    }

    @Override
    public void onBuyClick() {//购买使用
        if (vipTipsPopup != null) {
            vipTipsPopup.dismiss();
        }
        if (applyData != null && applyData.getData() != null && templateDetails != null && templateDetails.getData() != null) {
            if (applyData.getData().isApply()) {//有权限
                openSlideEditor();
            } else {
                if (templateDetails.getData().getPrice() > 0) {
                    createOrder();
                } else {
                    showVipUpgradeTips();
                }
            }
        }
    }

    public void onVipRechargeClick() {//立即开通
        openActivity(RechargeVipActivity.class);
    }

    @Override
    public void openVipRecharge() {//开通会员
        intent = new Intent(this, RechargeVipActivity.class);
        intent.putExtra("source", "TD");
        openActivity(intent);
    }

    @Override
    public void onVipTipsDismissed() {
    }

    @Override
    public void onSelectCloudDoc() {
        if (UserConfig.userBean == null) {//未登录
            showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), REQUEST_LOGIN);
            return;
        }
        intent = new Intent(this, FolderManagerActivity.class);
        intent.putExtra("isCloud", true);
        intent.putExtra("isShow", true);
        openIntentForResult(intent);
    }

    @Override
    public void onLoginClick() {
        openActivity(QuickLoginActivity.class);//跳转登录
    }

    @Override
    public void onDialogConfirm(int tag) {
        if (tag == REQUEST_CANCEL_COLLECT) {//取消收藏
            requestCollect();
        } else if (tag == REQUEST_LOGIN) {
            openActivity(QuickLoginActivity.class);//跳转登录
        }
    }

    @Override
    public void onTextInput(String text) {//发送文本立即写作
        docText = PatternUtils.cleanText(text);
        dismissExportPopup();
        filePath = "";
        cloudKey = "";
        aiEditView.setContent(text, true);
    }

    @Override
    public void onSelectFile() {//选择文件
        pickingFile = true;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        String[] allowOpenType = new String[]{
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/pdf",
                "text/plain",
                "text/markdown",
                "text/x-markdown"
        };
        intent.putExtra(Intent.EXTRA_MIME_TYPES, allowOpenType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        openIntentForResult(Intent.createChooser(intent, "选择文件"));
    }

    @Override
    public void onClearContent() {//清除文本框内容
        filePath = "";
        docText = "";
        cloudKey = "";
        aiEditView.setContent("", false);
    }

    @Override
    public void onSearchCategory() {//搜索分类
        if (templateDetails == null || templateDetails.getData() == null) {
            return;
        }
        if (categoryId == 0) {
            if (UserConfig.categories == null || UserConfig.categories.size() == 0) {
                return;
            }
        }
        resolveCategoryId();
        if (categoryId > 0) {
            navigatingAway = true;
            intent = new Intent(this, SearchTemplateActivity.class);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("folderId", folderId);
            if (templateDetails.getData().getEditType() == 6) {
                intent.putExtra("editType", templateDetails.getData().getEditType());
            }
            openActivity(intent);
        }
    }

    @Override
    public void onPlayStateChanged(int state) {
        if (state == 0) {
            isPageIdle = false;
        } else {
            isPageIdle = true;
        }
        handler.sendEmptyMessage(MSG_PAGE_CHANGED);
    }

    public final void resolveCategoryId() {
        if (categoryId > 0) {
            return;
        }
        if (UserConfig.categories == null || UserConfig.categories.size() == 0) {
            return;
        }
        if (templateDetails == null || templateDetails.getData() == null) {
            return;
        }
        for (CategoryBean bean : UserConfig.categories) {
            if (bean != null && bean.getItems() != null && bean.getItems().size() > 0) {
                for (CategoryItemBean item : bean.getItems()) {
                    if (item != null && item.getId() == templateDetails.getData().getCategoryItemId()) {
                        categoryId = bean.getId();
                    }
                }
                if (categoryId > 0) {
                    break;
                }
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    private void showVipTips() {
        vipTipsView.reset();
        vipTipsView.setTips(vipTipTitle, vipTipContent, "", vipTipConfirmText);
        vipTipsView.setBuyText(vipTipCancelText);
        vipTipsView.setBuyVisibility(View.VISIBLE);
        vipTipsPopup = new XPopup.Builder(this).asCustom(vipTipsView).show();
    }

    public final void showVipUpgradeTips() {
        vipUpgradeTipsView.reset();
        if (applyData != null && applyData.getData() != null && applyData.getData().getVip() != null) {
            vipUpgradeTipsView.setTips("会员使用提醒", "今天使用次数已达上限，此模板仅限会员使用", "", "升级会员");
        } else {
            vipUpgradeTipsView.setTips("非会员使用提醒", "此模板会员用户独享使用", "", "开通会员");
        }
        vipUpgradeTipsView.setBuyVisibility(View.GONE);
        new XPopup.Builder(this).isDestroyOnDismiss(true).asCustom(vipUpgradeTipsView).show();
    }

    public final void refreshCollectState() {
        if (templateDetails == null) {
            return;
        }
        if (templateDetails.getData() == null) {
            return;
        }
        Drawable collectImage = ContextCompat.getDrawable(this, templateDetails.getData().getCollect() != null ? R.mipmap.icon_template_collected : R.mipmap.icon_template_collect);
        collectView.setCompoundDrawablesWithIntrinsicBounds(null, collectImage, null, null);
        if (templateDetails.getData().getCollect() != null) {
            collectView.setText("已收藏");
            aiCollectImage.setImageResource(R.mipmap.icon_template_collected);
            aiCollectView.setTextColor(ContextCompat.getColor(this, R.color.theme_blue));
            aiCollectView.setText("已收藏");
        } else {
            collectView.setText("收藏");
            aiCollectImage.setImageResource(R.mipmap.icon_template_collect);
            aiCollectView.setTextColor(ContextCompat.getColor(this, cc.norsavio.lib.R.color.color888));
            aiCollectView.setText("收藏");
        }
    }

    public final void onCollectClicked() {
        if (templateDetails == null || templateDetails.getData() == null) {
            return;
        }
        if (UserConfig.userBean == null) {
            ToastUtils.show(this, "请先登录");
            openActivity(QuickLoginActivity.class);
            return;
        }
        if (templateDetails.getData().getCollect() == null) {
            requestCollect();
        } else {
            showConfirmDialog("收藏提醒", "您确认取消当前收藏吗？", "取消", "确定", Color.parseColor("#282828"), REQUEST_CANCEL_COLLECT);
        }
    }

    public final void requestUserApply() {
        showProgress("");
        params = new HashMap<>();
        params.put("type", "7");
        params.put("id", "" + templateId);
        Call<UserApplyDataBean> call = ((ApiAskService) apiService).userApply(params);
        sendRequest(call, 0);
    }

    public final void checkMemberQuota() {
        if (applyData == null || applyData.getData() == null || templateDetails == null || templateDetails.getData() == null) {
            return;
        }
        if (applyData.getData().isApply()) {
            if (applyData.getData().getVip() != null && applyData.getData().getExpireDay() <= 7) {
                vipTipTitle = "会员使用提醒";
                vipTipContent = "您的会员将于" + applyData.getData().getExpireDay() + "天后到期";
                vipTipCancelText = "继续使用";
                vipTipConfirmText = "续费会员";
                showVipTips();
                handler.sendEmptyMessageDelayed(10002, 50L);
            } else {
                openSlideEditor();
            }
        } else {
            if (applyData.getData().getVip() != null) {
                if (applyData.getData().getVip().getVaildTime() >= 948672000L) {
                    ToastUtils.show(this, "您的操作过于频繁，请稍后再试！");
                } else {
                    vipTipTitle = "会员使用提醒";
                    if (applyData.getData().getVip().getNum() > 0) {
                        vipTipContent = "今日" + applyData.getData().getVip().getNum() + "次已使用完毕";
                    } else {
                        vipTipContent = "当前账号无模板使用权";
                    }
                    vipTipCancelText = "购买使用";
                    vipTipConfirmText = "升级会员";
                    showVipTips();
                }
            } else {
                resetVipTips();
                showVipTips();
            }
            handler.sendEmptyMessageDelayed(10002, 50L);
        }
    }

    public final void resetVipTips() {
        vipTipTitle = "非会员使用提醒";
        vipTipContent = "加入会员，全平台资源免费使用";
        vipTipCancelText = "购买使用";
        vipTipConfirmText = "开通会员";
    }

    private void loadSelectedFile() {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        String mimeType = "";
        if (filePath.toUpperCase().endsWith(".DOC")) {
            mimeType = "application/msword";
        } else if (filePath.toUpperCase().endsWith(".DOCX")) {
            mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (filePath.toUpperCase().endsWith(".PDF")) {
            mimeType = "application/pdf";
        } else if (filePath.toUpperCase().endsWith(".MD") || filePath.toUpperCase().endsWith(".TXT")) {
            docText = FileUtils.readFile(filePath, "utf-8").toString();
            checkTextLength();
        } else {
            handler.sendEmptyMessageDelayed(10002, 150L);
            ToastUtils.show(this, "选择文件格式错误");
            return;
        }
        if (!TextUtils.isEmpty(mimeType)) {
            ParseUtils.parseFile(this, filePath, mimeType, this);
        }
    }

    @Override
    @JavascriptInterface
    public void onMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            handler.sendEmptyMessageDelayed(10002, 150L);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.has("target") && jsonObject.has("data")) {
                        String target = jsonObject.getString("target");
                        String data = jsonObject.getString("data");
                        if (TextUtils.isEmpty(target) || (!TextUtils.isEmpty(data) && data.equals("err"))) {
                            handler.sendEmptyMessageDelayed(10002, 150L);
                            ToastUtils.show(TemplateDetailsActivity.this, "文件读取错误！");
                            return;
                        }
                        if (target.equals("application/msword") && !TextUtils.isEmpty(data)) {//清除控制字符
                            data = data.replaceAll("\u0013", "");
                            data = data.replaceAll("\u0014", "");
                            data = data.replaceAll("\u0015", "");
                            data = data.replaceAll("\u0001", "");
                            data = data.replaceAll("\u0003", "");
                            data = data.replaceAll("\u0004", "");
                            data = data.replaceAll("\u0013", "");
                            data = data.replaceAll("\u0014", "");
                            data = data.replaceAll("\u0015", "");
                            data = data.replaceAll("\u0001", "");
                            data = data.replaceAll("\u0003", "");
                            data = data.replaceAll("\u0004", "");
                        }
                        docText = data;
                        checkTextLength();
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessageDelayed(10002, 150L);
                }
            }
        });
    }

    private void checkTextLength() {
        if (!TextUtils.isEmpty(docText)) {
            docText = docText.replaceAll(" ", "");
            docText = docText.replaceAll("\\.{2,}", " ");
            docText = PatternUtils.cleanText(docText);
        }
        if (TextUtils.isEmpty(docText)) {
            handler.sendEmptyMessageDelayed(10002, 150L);
            ToastUtils.show(this, "文件内容不能为空");
            return;
        }
        if (docText.length() < 50) {
            handler.sendEmptyMessageDelayed(10002, 150L);
            ToastUtils.show(this, "文件内容需50字以上");
            return;
        }
        if (docText.length() > 10000) {
            handler.sendEmptyMessageDelayed(10002, 150L);
            ToastUtils.show(this, "文件内容不能超过10000字");
            return;
        }
        openEditor();
        handler.sendEmptyMessageDelayed(10002, 150L);
    }

    public final void downloadTemplate() {
        if (templateDetails == null || templateDetails.getData() == null) {
            return;
        }
        if (downAddrData == null || downAddrData.getData() == null || TextUtils.isEmpty(downAddrData.getData().getDownAddr())) {
            return;
        }
        String downAddr = "";
        String key = "";
        String format = "";
        int code = 0;//文档类型
        downAddr = NativeUtils.appAesDecrypt(getPackageName(), downAddrData.getData().getDownAddr());
        if (TextUtils.isEmpty(downAddr)) {
            return;
        }
        resolveCategoryId();
        if (categoryId > 0) {
            key = KeyUtils.createKey(categoryId == 1 ? "SLIDE" : (categoryId == 3 ? "SHEET" : "DOC"));
            code = (categoryId == 1 ? 3 : (categoryId == 3 ? 4 : 2));
        }
        if (TextUtils.isEmpty(key)) {
            if (downAddr.toUpperCase().endsWith(".XLSX") || downAddr.toUpperCase().endsWith(".XLS")) {
                key = KeyUtils.createKey("SHEET");
                code = 4;
            } else if (downAddr.toUpperCase().endsWith(".PPTX") || downAddr.toUpperCase().endsWith(".PPT")) {
                key = KeyUtils.createKey("SLIDE");
                code = 3;
            } else if (downAddr.toUpperCase().endsWith(".DOCX") || downAddr.toUpperCase().endsWith(".DOC")) {
                key = KeyUtils.createKey("DOC");
                code = 2;
            }
        }
        if (!TextUtils.isEmpty(key)) {
            if (downAddr.lastIndexOf(".") > 0) {
                format = downAddr.toUpperCase().substring(downAddr.lastIndexOf(".") + 1);
            } else {
                format = DocUtils.getDocSuffix(code);
            }
            if (format.startsWith(".")) {
                format = format.toUpperCase().substring(1);
            }
            String filename = getFilesDir().getPath() + (code == 3 ? "/assets/norsavio/doc/pptx/" : (code == 4 ? "/assets/norsavio/doc/xlsx/" : "/assets/norsavio/doc/docx/")) + key + "/" + templateDetails.getData().getTitle() + "." + format;
            params = new HashMap<>();
            params.put("key", key);
            params.put("type", "" + code);
            params.put("format", format);
            FileDownloader.getImpl().create(downAddr)
                    .addHeader("Accept-Encoding", "identity")//屏蔽压缩标识
                    .setPath(filename)//保存路径
                    .setTag(params)//自定义参数
                    .setListener(downloadListener)
                    .start();
        }
    }

    public FileDownloadSampleListener downloadListener = new FileDownloadSampleListener() {
        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            onDownloadTaskDone(task, false);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            onDownloadTaskDone(task, true);
        }
    };

    public final void onDownloadTaskDone(BaseDownloadTask task, boolean isError) {
        if (task != null && templateDetails != null && templateDetails.getData() != null && applyData != null && applyData.getData() != null) {
            if (task.getTag() != null) {
                if (isError) {
                    ToastUtils.show(this, "下载失败，请重试！");
                } else {
                    params = (Map) task.getTag();
                    if (params != null && params.containsKey("key") && params.containsKey("format") && params.containsKey("type")) {
                        String key = params.get("key").toString();
                        String format = params.get("format").toString();
                        int code = Integer.valueOf(params.get("type").toString());
                        if (code == 4 && templateDetails.getData().getEditType() == 5) {
                            long docId = DaoManager.getInstance(this).insertDoc(key, templateDetails.getData().getTitle(), 4, folderId);
                            if (docId > 0) {
                                if (applyData.getData().getOrder() != null) {
                                    DaoManager.getInstance(this).updateDocOrderId(docId, applyData.getData().getOrder().getId());//更新订单ID
                                }
                                intent = new Intent(this, SheetEditActivity.class);
                                intent.putExtra("themeColor", "#1fbb7d");
                                intent.putExtra("docId", docId);
                                intent.putExtra("isImport", true);
                                openActivity(intent);
                                recordEvent(key, HandleEventMsg.Way.CLOUD);
                            }
                        } else {
                            long docId = DaoManager.getInstance(this).insertLocalDoc(key, templateDetails.getData().getTitle(), code, folderId);
                            if (docId > 0) {
                                DaoManager.getInstance(this).updateLocalDocFormat(docId, format);
                                DaoManager.getInstance(this).setDocHasFile(docId, true);
                                DaoManager.getInstance(this).setLocalDocFromTemplate(docId, true);//从模板生成
                                if (applyData.getData().getOrder() != null) {
                                    DaoManager.getInstance(this).updateLocalDocOrderId(docId, applyData.getData().getOrder().getId());//更新订单ID
                                }
                                intent = new Intent(this, KdocHandleActivity.class);
                                intent.putExtra("docId", docId);
                                openActivity(intent);
                                recordEvent(key, HandleEventMsg.Way.LOCAL);
                            }
                        }
                    }
                }
            }
        }
        handler.sendEmptyMessageDelayed(10002, 100L);
    }

    public final void openSlideEditor() {
        if (applyData == null || applyData.getData() == null) {
            return;
        }
        if (templateDetails == null || templateDetails.getData() == null) {
            return;
        }
        if (templateDetails.getData().getEditType() == 6 || templateDetails.getData().getEditType() == 5) {
            resolveCategoryId();
            if (categoryId == 0 || categoryId == 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String key = KeyUtils.createKey("SLIDE");
                        long docId = DaoManager.getInstance(TemplateDetailsActivity.this).insertSlideDoc(key, !TextUtils.isEmpty(templateDetails.getData().getTitle()) ? templateDetails.getData().getTitle() : KeyUtils.createTitle("演示"), 3, 0L, folderId, templateId, null);
                        if (docId > 0) {
                            if (applyData.getData().getOrder() != null) {
                                DaoManager.getInstance(TemplateDetailsActivity.this).updateDocOrderId(docId, applyData.getData().getOrder().getId());//更新订单ID
                            }
                            intent = new Intent(TemplateDetailsActivity.this, SlideEditorActivity.class);
                            intent.putExtra("docId", docId);
                            intent.putExtra("templateId", templateId);
                            openActivity(intent);
                            recordEvent(key, HandleEventMsg.Way.CLOUD);
                        }
                    }
                }, 500L);
                handler.sendEmptyMessageDelayed(10002, 50L);
            } else {
                requestDownloadAddr();
            }
        } else {
            requestDownloadAddr();
        }
    }

    public final void openOrderPayPage() {
        if (orderData == null || orderData.getData() == null) {
            return;
        }
        intent = new Intent(this, OrderPayActivity.class);
        intent.putExtra("id", orderData.getData().getId());
        intent.putExtra("no", orderData.getData().getNo());
        openActivity(intent);
    }

    private void dismissExportPopup() {
        if (exportPopup != null) {
            exportPopup.dismiss();
        }
    }

    @Override
    public void onExportInput(int footY) {//文本输入
        aiExportView.setInput(true);
        exportPopup = new XPopup.Builder(this).dismissOnTouchOutside(false).asCustom(aiExportView).show();
    }

    @Override
    public void onShareClick() {//外链分享
        if (shareData == null) {
            return;
        }
        shareLinkView.setShareData(shareData);
        new XPopup.Builder(this).asCustom(shareLinkView).show();
    }

    @Override
    public void onRefresh() {
        loadTemplateDetails();
    }

    public final void loadTemplateDetails() {
        Call<TemplateDetailsBean> call = ((ApiAskService) apiService).getTemplateDetails(templateId);
        sendRequest(call, 2);
    }

    private void loadCategories() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (UserConfig.categories == null) {
                    UserConfig.categories = SharedUtils.getCategorys(TemplateDetailsActivity.this);
                }
                if (UserConfig.categories == null) {
                    Call<CategoryListsBean> call = ((ApiAskService) apiService).getCategoryLists(0);
                    CategoryUtils.fetchAndCacheCategories(TemplateDetailsActivity.this, call);
                }
            }
        }).start();
    }

    public final void requestCollect() {
        params = new HashMap<>();
        params.put("type", "7");
        params.put("id", "" + templateId);
        if (templateDetails.getData().getCollect() != null) {
            params.put("cancel", "1");
        }
        Call<UserAuthCollectBean> call = ((ApiAskService) apiService).collect(params);
        sendRequest(call, 1);
    }

    public final void requestDownloadAddr() {
        showProgress("数据下载中...");
        Call<TemplateDownAddrBean> call = ((ApiAskService) apiService).getTemplateDownAddr(templateId);
        sendRequest(call, 0);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.rlPageItem) {
            currentPage = position + 1;
            handler.sendEmptyMessage(MSG_PAGE_CHANGED);
        } else if (view.getId() == R.id.llTopTemplate || view.getId() == R.id.llBottomTemplate) {
            if (position >= 0 && templateDetails != null && templateDetails.getData() != null && templateDetails.getData().getRecommends() != null && position < templateDetails.getData().getRecommends().size()) {
                navigatingAway = true;
                intent = new Intent(this, TemplateDetailsActivity.class);
                intent.putExtra("id", templateDetails.getData().getRecommends().get(position).getId());
                intent.putExtra("inlineDestroy", true);
                intent.putExtra("folderId", folderId);
                openActivity(intent);
            }
        }
    }

    @Override
    public void onResponse(Response response, int requestId, Object obj) {
        super.onResponse(response, requestId, obj);
        if (response.isSuccessful()) {
            if (response.body() != null) {
                responseMessage = new Message();
                responseMessage.obj = response.body();
                if (response.body() instanceof TemplateDetailsBean) {
                    responseMessage.what = MSG_LOAD_DETAILS;
                } else if (response.body() instanceof UserAuthCollectBean) {
                    responseMessage.what = MSG_COLLECT_RESULT;
                } else if (response.body() instanceof UserApplyDataBean) {
                    responseMessage.what = MSG_USER_APPLY_RESULT;
                } else if (response.body() instanceof TemplateDownAddrBean) {
                    responseMessage.what = MSG_DOWNLOAD_ADDR_RESULT;
                } else if (response.body() instanceof OrderCreateBean) {
                    responseMessage.what = MSG_ORDER_RESULT;
                }
                handler.sendMessage(responseMessage);
            }
        }
    }

    @Override
    public void onResumeEvent() {
        try {
            if (templateDetails != null && templateDetails.getData() != null && templateDetails.getData().getInfo() != null && !TextUtils.isEmpty(templateDetails.getData().getInfo().getVideoAddr())) {
                if (navigatingAway) {//从其它页面返回时继续播放
                    if (bannerAdapter != null && bannerAdapter.getVideoPlayer() != null) {
                        if (bannerAdapter.getVideoPlayer().state != Jzvd.STATE_PLAYING) {
                            if (bannerAdapter.getVideoPlayer().getVisibility() == View.VISIBLE) {
                                bannerAdapter.getVideoPlayer().startVideo();//设置继续
                            }
                        }
                    }
                    if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE && videoPlayer.state != Jzvd.STATE_PLAYING) {
                        videoPlayer.startVideo();//设置继续
                    }
                } else {
                    Jzvd.goOnPlayOnResume();
                }
            }
        } catch (Exception ignored) {

        }
        navigatingAway = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (templateDetails != null && templateDetails.getData() != null && templateDetails.getData().getInfo() != null && !TextUtils.isEmpty(templateDetails.getData().getInfo().getVideoAddr())) {
            if (navigatingAway) {
                Jzvd.releaseAllVideos();
            } else {
                Jzvd.goOnPlayOnPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (templateDetails != null && templateDetails.getData() != null && templateDetails.getData().getInfo() != null && !TextUtils.isEmpty(templateDetails.getData().getInfo().getVideoAddr())) {
            if (!inlineDestroy) {//从推荐模板打开的页面不释放播放器
                Jzvd.releaseAllVideos();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10103 || requestCode == 10104) {//分享回调
            Tencent.onActivityResultData(requestCode, resultCode, data, shareLinkView);
        }
    }

    @Override
    public void handleActivityResult(ActivityResult result) {
        if (result != null) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (pickingFile) {
                    if (data == null) {
                        ToastUtils.show(this, "选择文件错误！");
                        return;
                    }
                    filePath = UriUtils.getPath(this, data.getData());
                    dismissExportPopup();
                    if (!TextUtils.isEmpty(filePath)) {
                        if (!FileUtils.isFileExists(filePath)) {
                            ToastUtils.show(this, "选择文件已损坏！");
                            filePath = "";
                            return;
                        }
                        docText = "";
                        cloudKey = "";
                        aiEditView.setContent(filePath.substring(filePath.lastIndexOf("/") + 1), false);
                    }
                }
            } else if (result.getResultCode() == 10001) {
                Intent data = result.getData();
                if (data != null) {
                    dismissExportPopup();
                    handleIntentDoc(data);
                }
            }
        }
        pickingFile = false;
    }

    private void handleIntentDoc(Intent data) {//选择结果
        if (data == null) {
            return;
        }
        boolean isCloud = data.getBooleanExtra("isCloud", true);
        String docKey = data.getStringExtra("key");
        if (!TextUtils.isEmpty(docKey)) {
            if (isCloud) {
                NorsavioDoc norsavioDoc = DaoManager.getInstance(this).getDoc(docKey);
                if (norsavioDoc != null) {
                    cloudKey = docKey;
                    docText = "";
                    filePath = "";
                    aiEditView.setContent(norsavioDoc.getTitle() + DocUtils.getDocSuffix(norsavioDoc.getType()), false);
                }
            } else {
                NorsavioLocalDoc norsavioLocalDoc = DaoManager.getInstance(this).getLocalDoc(docKey);
                if (norsavioLocalDoc != null) {
                    NorsavioLocalDocInfo norsavioLocalDocInfo = DaoManager.getInstance(this).getLocalDocInfo(norsavioLocalDoc.getId());
                    filePath = DocUtils.getDocDir(this, norsavioLocalDoc.getType()) + norsavioLocalDoc.getDocKey() + "/" + norsavioLocalDoc.getTitle() + (norsavioLocalDocInfo != null && !TextUtils.isEmpty(norsavioLocalDocInfo.getSuffix()) ? "." + norsavioLocalDocInfo.getSuffix() : DocUtils.getDocSuffix(norsavioLocalDoc.getType()));
                    if (!FileUtils.isFileExists(filePath)) {
                        ToastUtils.show(this, "选择文件不存在！");
                        filePath = "";
                        return;
                    }
                    docText = "";
                    cloudKey = "";
                    aiEditView.setContent(norsavioLocalDoc.getTitle() + (norsavioLocalDocInfo != null && !TextUtils.isEmpty(norsavioLocalDocInfo.getSuffix()) ? "." + norsavioLocalDocInfo.getSuffix() : DocUtils.getDocSuffix(norsavioLocalDoc.getType())), false);
                }
            }
        }
    }

    private void loadTemplateText() {
        if (TextUtils.isEmpty(cloudKey)) {
            return;
        }
        NorsavioDoc norsavioDoc = DaoManager.getInstance(this).getDoc(cloudKey);
        if (norsavioDoc == null) {
            return;
        }
        if (norsavioDoc.getType() == 1 || norsavioDoc.getType() == 5) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String text = MarkUtils.readDocText(TemplateDetailsActivity.this, cloudKey);
                    docText = PatternUtils.cleanText(text.replaceAll(" ", "").replaceAll("\\.{2,}", " "));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (docText.length() < 100) {
                                handler.sendEmptyMessageDelayed(10002, 150L);
                                ToastUtils.show(TemplateDetailsActivity.this, "文件内容需100字以上");
                                return;
                            }
                            if (docText.length() > 15000) {
                                handler.sendEmptyMessageDelayed(10002, 150L);
                                ToastUtils.show(TemplateDetailsActivity.this, "文件内容不能超过15000字");
                                return;
                            }
                            openEditor();
                            handler.sendEmptyMessageDelayed(10002, 150L);
                        }
                    });
                }
            }).start();
        }
    }

    //生成大纲
    private void openEditor() {
        if (SharedUtils.getUseCount(this) < ProjectConfig.freeUseCount && UserConfig.userBean == null) {
            ToastUtils.show(this, "请先登录");
            openActivity(QuickLoginActivity.class);
            return;
        }
        intent = new Intent(this, GenerateActivity.class);
        String key = KeyUtils.createKey("OUTLINE");
        if (languageType > 0) {
            intent.putExtra("language", languageType == 2 ? "英文" : "中文");
        }
        String desc;
        if (!TextUtils.isEmpty(docText)) {
            if (!TextUtils.isEmpty(titlePrefix)) {
                docText = "【" + titlePrefix + "】\n" + docText;
            }
            intent.putExtra("text", docText);
            onClearContent();
            desc = "";
        } else {
            desc = titlePrefix;
            intent.putExtra("desc", desc);
        }
        long docId = DaoManager.getInstance(this).insertDoc(key, TextUtils.isEmpty(desc) ? KeyUtils.createTitle("演示大纲") : desc, 7, folderId);
        intent.putExtra("docId", docId);
        intent.putExtra("templateId", templateId);
        openActivity(intent);
        recordEvent(key, HandleEventMsg.Way.CLOUD);
        if (themeEditPopup != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    themeEditPopup.dismiss();
                }
            }, 150L);
        }
    }

    private void recordEvent(String key, HandleEventMsg.Way way) {
        //事件记录
        HandleEventMsg createMsg = new HandleEventMsg();
        createMsg.setDocKey(key);
        createMsg.setWay(way);
        createMsg.setType(HandleEventMsg.Type.INSERT);
        EventBus.getDefault().post(createMsg);
    }

    private void createOrder() {
        //已有未支付订单时直接打开支付页面
        if (orderData != null && orderData.getData() != null && orderData.getData().getStatus() != 1 && TextUtils.isEmpty(DiskLruCacheUtils.read(this, orderData.getData().getNo()))) {
            openOrderPayPage();
            return;
        }
        params = new HashMap<>();
        params.put("project", getPackageName());
        params.put("type", "7");
        params.put("id", "" + templateId);
        params.put("source", getString(R.string.app_name) + "MI");
        sendRequest(((ApiAskService) apiService).orderCreate(params, HeaderUtils.getHeaders(this)), 1);
    }
}
