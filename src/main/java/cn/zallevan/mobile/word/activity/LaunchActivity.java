/*
 * Runs the launch screen: a privacy consent panel is shown until the user agrees, then a splash
 * layout is shown while two network requests run and the app moves on to HomeActivity. initLogic
 * and the agree button both lead to sendStartRequest and requestProjectInfo, whose responses
 * return through onResponse as Messages to the handler on this activity's looper. A login reply
 * saves or clears the stored user and schedules the move to HomeActivity, and a project-info reply
 * has applyProjectInfo copy server settings into several preference stores. Each start path also
 * queues its own delayed finish message, so the screen still leaves if no reply arrives; the
 * isFinishExec flag lets only the first finish message act.
 */
package cn.zallevan.mobile.word.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import cc.norsavio.customerlib.utils.SharedCustomerUtils;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.kdoclib.utils.SharedKdocUtils;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.ProjectInfoBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedOldUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.markextlib.utils.SharedExtMarkUtils;
import cc.norsavio.marklib.utils.SharedMarkUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.sheetextlib.utils.SharedExtSheetUtils;
import cc.norsavio.sheetlib.utils.SharedSheetUtils;
import cc.norsavio.slideextlib.utils.SharedExtSlideUtils;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.utils.HeaderUtils;

import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 欢迎页
 */
public class LaunchActivity extends BaseActivity {
    /**
     * Values for Message.what. A message whose what matches none of them, such as a response body
     * of another type, falls through the handler's switch and does nothing.
     */
    public static final int MSG_USER_LOGIN = 20001;//初始化
    public static final int MSG_PROJECT_INFO = 20002;//初始化
    public static final int MSG_FINISH_DELAYED = 20003;//结束欢迎页,跳转项目主页面

    /**
     * Views found in initView; they are null until it runs, so initData, initListener and
     * initLogic must come after it.
     */
    public LinearLayout llLaunch;//引导页布局LinearLayout
    public LinearLayout llPrivacy;//隐私声明弹出布局LinearLayout
    public TextView tvPrivacyName;//隐私声明标题
    public TextView tvPrivacyDesc;//隐私声明轮廓范围
    public TextView tvGatherInfo;//收集信息范围
    public Button btnAgreeYes;//隐私声明点击'同意并使用'
    public TextView tvAgreeNo;//隐私声明点击'不使用'
    public RelativeLayout rlPrivacy;//隐私声明布局RelativeLayout

    /**
     * Last login and project-info bodies taken from handler messages; applyProjectInfo reads
     * projectInfo from this field, not from a parameter.
     */
    public UserLoginBean loginBean;
    public ProjectInfoBean projectInfo;
    /**
     * Rebuilt for each successful response and handed to the handler, which takes over the message
     * once it is sent.
     */
    public Message responseMessage;

    /**
     * Starts true but is overwritten in initLogic from stored flags. The agree button stores
     * consent without updating this field, so on that path it stays false and the login reply
     * waits 500 ms instead of 1000 ms.
     */
    public boolean isPrivacy = true;//是否同意了隐私声明

    /**
     * Up to three finish messages can fire: the start-path fallback, the one the login reply
     * queues, and any left over; this flag makes only the first open HomeActivity.
     */
    public boolean isFinishExec = false;//是否已执行结束欢迎页的处理,防止多次跳转到HomeActivity

    /**
     * handler消息接收处理
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Runs on the looper the handler was built with; when the activity is created on the
            // main thread, that is the UI thread, which is why the saves and view work below need
            // no thread switch.
            switch (msg.what) {
                case MSG_USER_LOGIN:
                    // The cast matches what onResponse put in obj for this what value; a null obj
                    // just skips the user update.
                    loginBean = (UserLoginBean) msg.obj;
                    // A non-zero state code or missing data leaves the stored user untouched, but
                    // the finish below is still scheduled.
                    if (loginBean != null && loginBean.getStateCode() == 0 && loginBean.getData() != null) {
                        // A status of 0 is handled as a signed-out or cancelled account; any other
                        // value counts as a live login.
                        if (loginBean.getData().getStatus() != 0) {
                            UserConfig.userBean = loginBean.getData();
                            // Saves the user to the local database, then marks that unionid as
                            // current, so the row exists before it is selected.
                            DaoManager.getInstance(LaunchActivity.this).saveUser(
                                    UserConfig.userBean.getUnionid(), UserConfig.userBean.getNickname(),
                                    UserConfig.userBean.getInfo().getImgUrl(), UserConfig.userBean.getType());
                            DaoManager.getInstance(LaunchActivity.this).setCurrentUser(UserConfig.userBean.getUnionid());
                            // Stores the user as Gson JSON; sendStartRequest reads this string
                            // back as a UserBean on the next launch to send the unionid.
                            SharedUtils.setUserInfo(LaunchActivity.this, new Gson().toJson(loginBean.getData()));
                        } else {//用户退出/注销
                            // Writing an empty string makes the TextUtils.isEmpty check in
                            // sendStartRequest skip the unionid next time; the old preference
                            // store is cleared as well.
                            SharedUtils.setUserInfo(LaunchActivity.this, "");
                            SharedOldUtils.clearUser(LaunchActivity.this);
                        }
                    }
                    // Sent whether or not the login data was usable, so the screen leaves shortly
                    // after any successful login reply instead of waiting for the longer fallback
                    // delay.
                    sendEmptyMessageDelayed(MSG_FINISH_DELAYED, isPrivacy ? 1000 : 500);
                    break;

                case MSG_PROJECT_INFO:
                    // Project info does not schedule a finish; if it arrives after HomeActivity
                    // has opened, it is still applied while this activity exists.
                    projectInfo = (ProjectInfoBean) msg.obj;
                    // Only a zero state code with data reaches applyProjectInfo; otherwise stored
                    // settings keep their earlier values.
                    if (projectInfo != null && projectInfo.getStateCode() == 0 && projectInfo.getData() != null) {
                        applyProjectInfo();
                    }
                    break;

                case MSG_FINISH_DELAYED:
                    // Drops any other queued finish message, for example the 2000 ms fallback when
                    // the login reply got here first.
                    removeMessages(MSG_FINISH_DELAYED);
                    // A finish message posted before the removal above, or a later one, returns
                    // here without opening HomeActivity again.
                    if (isFinishExec) {
                        return;
                    }
                    isFinishExec = true;
                    // The flag is set before the new screen opens, so a message handled in between
                    // cannot open it a second time.
                    openActivity(HomeActivity.class);
                    // Finishes this activity 300 ms after starting HomeActivity rather than at
                    // once; the runnable goes through the same handler.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 300);
                    break;
            }
        }
    };

    @Override
    public void initView() {
        // Binds every view field; the ids come from activity_launch, which setContentLayout must
        // have set before this runs.
        llLaunch = findViewById(R.id.llLaunch);
        llPrivacy = findViewById(R.id.llPrivacy);
        tvPrivacyName = findViewById(R.id.tvPrivacyName);
        tvPrivacyDesc = findViewById(R.id.tvPrivacyDesc);
        tvGatherInfo = findViewById(R.id.tvGatherInfo);
        btnAgreeYes = findViewById(R.id.btnAgreeYes);
        tvAgreeNo = findViewById(R.id.tvAgreeNo);
        rlPrivacy = findViewById(R.id.rlPrivacy);
    }

    @Override
    public void initData() {
        // The title is built from the app_name resource; the same resource is inserted into the
        // body text below and is appended to each link's query.
        tvPrivacyName.setText("感谢您信任并使用" + getString(R.string.app_name));
        String privacy = "我们非常重视您的个人信息和隐私保护。为了更好的保障您的个人权益，在您使用我们的产品前，请您仔细阅读《服务协议》与《隐私政策》的各项内容，" +
                "并确认完全了解我们对您的个人信息收集处理规则，以及第三方SDK使用目的、方式、范围。如您是未满18周岁的未成年人，" +
                "请您在监护人陪同下共同阅读《" + getString(R.string.app_name) + "未成年人隐私保护政策》。在使用我们的产品，" +
                "个人信息保护前，特向您说明如下：";
        // The three clickable spans use fixed character offsets into this exact string, so editing
        // the text before an offset shifts which characters a span covers.
        SpannableString ss = new SpannableString(privacy);
        // Each link stores a new Intent in the inherited intent field and opens the in-app web
        // view, passing the page address under the "url" extra.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                intent = new Intent(LaunchActivity.this, MyWebBrowseActivity.class);
                intent.putExtra("url", "http://m.site.example/m/app/protocol.html?name=" + getString(R.string.app_name));
                openActivity(intent);
            }
        }, 49, 55, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The colour span uses the same offsets as the click span above it, so the linked text is
        // also the tinted text; both ranges must be changed together.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#619fff")), 49, 55, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Second link, covering offsets 56 to 62 directly after the first range; same pattern as
        // the first.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                intent = new Intent(LaunchActivity.this, MyWebBrowseActivity.class);
                intent.putExtra("url", "http://m.site.example/m/app/v2/privacy.html?a=a2&name=" + getString(R.string.app_name));
                openActivity(intent);
            }
        }, 56, 62, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#619fff")), 56, 62, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The third link's end depends on the app name because the name is inserted inside the
        // text; with a 4-character name the span covers offsets 138 to 138 + 12 + 4 = 154.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                intent = new Intent(LaunchActivity.this, MyWebBrowseActivity.class);
                intent.putExtra("url", "http://m.site.example/m/children-privacy.html?a=a2&name=" + getString(R.string.app_name));
                openActivity(intent);
            }
        }, 138, 138 + 12 + getString(R.string.app_name).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#619fff")), 138, 138 + 12 + getString(R.string.app_name).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The spans only respond to taps once LinkMovementMethod is set on the next line; without
        // it the text is still coloured but does nothing when tapped.
        tvPrivacyDesc.setText(ss);
        tvPrivacyDesc.setMovementMethod(LinkMovementMethod.getInstance());
        // A plain numbered list shown as ordinary text, with no spans.
        String sayGather = "1.为了向您提供更好的文档使用体验，我们收集您的手机设备信息（包含IMEI、MAC地址、系统版本、型号、Android ID），" +
                "获取运行中进程信息，Crash环境（Crash信息及线程堆栈、ROM/RAM/SD卡容量、网络/语言等状态）" +
                " 用于统计分析产品使用过程中的问题与安全风险，优化产品。\n" +
                "2.在您创建文档时，我们会申请您的系统存储权限，用于缓存文档文件，存储文档内容。\n" +
                "3.在您使用文档扫描时，我们会申请您的系统相机相册权限，用于扫描拍摄扫描内容。\n" +
                "4.在您分享文档时，我们会获取您的软件安装列表，以实现分享文档到其他应用的服务。\n" +
                "5.在您保存文档时，我们会使用FileDownloader SDK获取运行中进程信息，判断当前下载保存文档所属进程名，以保障文档完整性。\n" +
                "6.在您注册或登录账号时，我们会获取到您的头像、昵称、unionid、及绑定手机信息（第三方快捷登录同此），用于完善用户信息。";
        tvGatherInfo.setText(sayGather);
    }

    /**
     * 禁用返回键
     */
    private void disableBackPress() {
        // The callback is enabled and has an empty body, so a back press does nothing while this
        // screen is shown; tying it to this activity's lifecycle removes it when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
    }

    @Override
    public void initListener() {
        // Both views use the activity as their listener; onClick tells them apart by view id.
        btnAgreeYes.setOnClickListener(this);
        tvAgreeNo.setOnClickListener(this);
        // Back is blocked on both panels, so the consent panel can be left only through its two
        // buttons.
        disableBackPress();
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_launch);
    }

    @Override
    public void initLogic() {
        // Reads consent from the current store first; the older store is checked only when the
        // current one says no.
        isPrivacy = SharedUtils.isPrivacy(this);
        if (!isPrivacy) {
            // A consent found only in the old store is copied into the new store, so later
            // launches take the first branch.
            isPrivacy = SharedOldUtils.isPrivacyAgreed(this);
            if (isPrivacy) {
                SharedUtils.setPrivacy(this, true);
            }
        }
        // With consent on record the splash shows right away and both requests start, while the
        // consent panel and its container are hidden.
        if (isPrivacy) {
            llLaunch.setVisibility(View.VISIBLE);
            llPrivacy.setVisibility(View.GONE);
            rlPrivacy.setVisibility(View.GONE);
            sendStartRequest();
            requestProjectInfo();
            // Fallback exit: if no successful login reply arrives, for example on a network
            // failure where onResponse sends nothing, this message still moves the app on after
            // 2000 ms.
            handler.sendEmptyMessageDelayed(MSG_FINISH_DELAYED, 2000);
        } else {
            // Without consent no request is sent and no finish is queued; the screen waits on the
            // agree and decline buttons.
            llLaunch.setVisibility(View.GONE);
            llPrivacy.setVisibility(View.VISIBLE);
            rlPrivacy.setVisibility(View.VISIBLE);
        }
    }

    public final void requestProjectInfo() {
        // Builds its service on a separate base address and stores it in the inherited askService
        // field, unlike sendStartRequest, which uses apiService.
        askService = createService("https://api.service.example/", ApiAskService.class, true);
        ApiAskService service = (ApiAskService) askService;
        retrofit2.Call<ProjectInfoBean> start = service.getProjectInfo(getPackageName());
        // Sent with request code 0, the same as the login request, so onResponse tells the two
        // replies apart by body type.
        sendRequest(start, 0);
    }

    /**
     * 执行应用程序初始化
     */
    public final void sendStartRequest() {
        // Collects the start request's form parameters into the inherited params map, which is
        // replaced with a new map on each call.
        String type = ProjectConfig.CHANNEL_CODE;
        // Keys added: project, appVer and appName when package info is found, mobileVer,
        // mobileModel, type, and unionid when a stored user is present.
        params = new HashMap<>();
        params.put("project", getPackageName());
        try {
            // Also stores the installed version name and code in ProjectConfig for the rest of the
            // app. If the lookup throws, the exception is swallowed, appVer and appName are left
            // out, and those ProjectConfig fields keep their previous values.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);//获取app安装包的基本信息
            ProjectConfig.VERSION_NAME = packageInfo.versionName;
            ProjectConfig.VERSION_CODE = packageInfo.versionCode;
            params.put("appVer", packageInfo.versionName);
            params.put("appName", getString(R.string.app_name) + "MI");
        } catch (PackageManager.NameNotFoundException e) {
        }
        params.put("mobileVer", Build.VERSION.RELEASE);//手机系统版本
        // A model string longer than 15 characters is replaced by a fixed placeholder; a model of
        // exactly 15 characters is sent as it is.
        params.put("mobileModel", Build.MODEL.length() > 15 ? "未知" : Build.MODEL);//手机系统型号
        params.put("type", type);
        // Reads the JSON saved by the login handler. An empty string, as written on sign-out,
        // skips the user lookup.
        String userInfo = SharedUtils.getUserInfo(this);
        if (!TextUtils.isEmpty(userInfo)) {
            UserBean userBean = new Gson().fromJson(userInfo, UserBean.class);
            // A user flagged as quit is not sent, so the server receives no unionid for it.
            if (userBean != null && !userBean.isQuit()) {
                params.put("unionid", userBean.getUnionid());
            }
        }
        // Uses the inherited apiService with request headers from HeaderUtils; the reply arrives
        // in onResponse as a UserLoginBean.
        ApiAskService service = (ApiAskService) apiService;
        retrofit2.Call<UserLoginBean> start = service.start(params, HeaderUtils.getHeaders(this));
        sendRequest(start, 0);
    }


    @Override
    public void onResponse(Response response, int requestCode, Object tag) {
        // The superclass handling runs first, and only then is the reply routed to the handler.
        super.onResponse(response, requestCode, tag);
        // Only successful replies with a non-null body go to the handler; anything else produces
        // no message, which leaves the start path's delayed finish as the way out of this screen.
        if (response.isSuccessful() && response.body() != null) {
            responseMessage = new Message();
            responseMessage.obj = response.body();
            // Both requests are enqueued with requestCode 0, so responses are told apart only by body
            // type. A body of any other type leaves what at 0, which the handler has no case for,
            // so it is ignored.
            if (response.body() instanceof UserLoginBean) {
                responseMessage.what = MSG_USER_LOGIN;
            } else if (response.body() instanceof ProjectInfoBean) {
                responseMessage.what = MSG_PROJECT_INFO;
            }
            // Hands the reply to the handler so the saving and screen switch run on the handler's
            // looper and not in the network callback.
            handler.sendMessage(responseMessage);
        }
    }


    /**
     * 应用项目信息
     */
    public final void applyProjectInfo() {
        // Copies each section of the project data into local preference stores. Most string fields
        // are written only when non-empty, so a blank value from the server keeps the earlier
        // stored one; sections that are null are skipped entirely.
        if (projectInfo != null && projectInfo.getData() != null) {
            if (projectInfo.getData().getVip() != null) {
                // The long-VIP flag is written whenever the vip section exists, while the image
                // address is written only when it is non-empty.
                SharedUtils.setLongVip(this, projectInfo.getData().getVip().isLongVip());
                if (!TextUtils.isEmpty(projectInfo.getData().getVip().getVipInterImgUrl())) {
                    SharedUtils.setVipInterImgUrl(this, projectInfo.getData().getVip().getVipInterImgUrl());
                }
            }
            if (projectInfo.getData().getSms() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getSms().getPlatform())) {
                    SharedUtils.setSmsPlatform(this, projectInfo.getData().getSms().getPlatform());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getSms().getSign())) {
                    SharedUtils.setSmsSign(this, projectInfo.getData().getSms().getSign());
                }
                // Unlike platform and sign, the template is written unconditionally, so an empty
                // or null template from the server replaces the stored one.
                SharedUtils.setSmsTemplate(this, projectInfo.getData().getSms().getTemplate());
            }
            if (projectInfo.getData().getAi() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getAi().getAipptGenerateImgUrl())) {
                    SharedUtils.setAipptGenerateImgUrl(this, projectInfo.getData().getAi().getAipptGenerateImgUrl());
                }
            }
            if (projectInfo.getData().getShare() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getShare().getShareUrl())) {
                    SharedUtils.setShareUrl(this, projectInfo.getData().getShare().getShareUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getShare().getTemplateUrl())) {
                    SharedUtils.setTemplateUrl(this, projectInfo.getData().getShare().getTemplateUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getShare().getTemplateMpPath())) {
                    SharedUtils.setTemplateMpPath(this, projectInfo.getData().getShare().getTemplateMpPath());
                }
            }
            if (projectInfo.getData().getCustomer() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getBaseUrl())) {
                    SharedCustomerUtils.setBaseUrl(this, projectInfo.getData().getCustomer().getBaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getCustomerUrl())) {
                    SharedCustomerUtils.setCustomerUrl(this, projectInfo.getData().getCustomer().getCustomerUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getCmsgUrl())) {
                    SharedCustomerUtils.setCmsgUrl(this, projectInfo.getData().getCustomer().getCmsgUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getCustomerlogoUrl())) {
                    SharedCustomerUtils.setCustomerLogoUrl(this, projectInfo.getData().getCustomer().getCustomerlogoUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getWxCustomerUrl())) {
                    SharedCustomerUtils.setWxCustomerUrl(this, projectInfo.getData().getCustomer().getWxCustomerUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getQyUrl())) {
                    SharedCustomerUtils.setQyUrl(this, projectInfo.getData().getCustomer().getQyUrl());
                }
                // Lists are saved as Gson JSON and only when they hold at least one item; an empty
                // list leaves the stored JSON in place.
                if (projectInfo.getData().getCustomer().getDownFormats() != null && projectInfo.getData().getCustomer().getDownFormats().size() > 0) {
                    SharedCustomerUtils.setDownFormats(this, new Gson().toJson(projectInfo.getData().getCustomer().getDownFormats()));
                }
            }
            // Each field here is a separate suffix setting with paired variants for two storage
            // backends, and each is kept only when non-empty.
            if (projectInfo.getData().getImgSuffixs() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getList())) {
                    SharedUtils.setImgAliListSuffix(this, projectInfo.getData().getImgSuffixs().getList());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnList())) {
                    SharedUtils.setImgQiniuListSuffix(this, projectInfo.getData().getImgSuffixs().getQnList());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getHalf())) {
                    SharedUtils.setImgAliHalfSuffix(this, projectInfo.getData().getImgSuffixs().getHalf());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnHalf())) {
                    SharedUtils.setImgQiniuHalfSuffix(this, projectInfo.getData().getImgSuffixs().getQnHalf());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getFull())) {
                    SharedUtils.setImgAliFullSuffix(this, projectInfo.getData().getImgSuffixs().getFull());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnFull())) {
                    SharedUtils.setImgQiniuFullSuffix(this, projectInfo.getData().getImgSuffixs().getQnFull());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getHalfCover())) {
                    SharedUtils.setImgAliHalfCoverSuffix(this, projectInfo.getData().getImgSuffixs().getHalfCover());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnHalfCover())) {
                    SharedUtils.setImgQiniuHalfCoverSuffix(this, projectInfo.getData().getImgSuffixs().getQnHalfCover());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getFullCover())) {
                    SharedUtils.setImgAliFullCoverSuffix(this, projectInfo.getData().getImgSuffixs().getFullCover());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnFullCover())) {
                    SharedUtils.setImgQiniuFullCoverSuffix(this, projectInfo.getData().getImgSuffixs().getQnFullCover());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getShare())) {
                    SharedUtils.setImgAliShareSuffix(this, projectInfo.getData().getImgSuffixs().getShare());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnShare())) {
                    SharedUtils.setImgQiniuShareSuffix(this, projectInfo.getData().getImgSuffixs().getQnShare());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getMpShare())) {
                    SharedUtils.setImgAliMpShareSuffix(this, projectInfo.getData().getImgSuffixs().getMpShare());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnMpShare())) {
                    SharedUtils.setImgQiniuMpShareSuffix(this, projectInfo.getData().getImgSuffixs().getQnMpShare());
                }
            }
            // Each of the four settings is saved as JSON under its own key string, and only when
            // that part is non-null.
            if (projectInfo.getData().getLlm() != null) {
                if (projectInfo.getData().getLlm().getOutline() != null) {
                    SharedUtils.setLlmInfo(this, new Gson().toJson(projectInfo.getData().getLlm().getOutline()), "outline");
                }
                if (projectInfo.getData().getLlm().getText() != null) {
                    SharedUtils.setLlmInfo(this, new Gson().toJson(projectInfo.getData().getLlm().getText()), "text");
                }
                if (projectInfo.getData().getLlm().getSubject() != null) {
                    SharedUtils.setLlmInfo(this, new Gson().toJson(projectInfo.getData().getLlm().getSubject()), "subject");
                }
                if (projectInfo.getData().getLlm().getLanguage() != null) {
                    SharedUtils.setLlmInfo(this, new Gson().toJson(projectInfo.getData().getLlm().getLanguage()), "language");
                }
            }
            if (projectInfo.getData().getKdoc() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getBaseUrl())) {
                    SharedKdocUtils.setBaseUrl(this, projectInfo.getData().getKdoc().getBaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getProject())) {
                    SharedKdocUtils.setProject(this, projectInfo.getData().getKdoc().getProject());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getAppid())) {
                    SharedKdocUtils.setAppid(this, projectInfo.getData().getKdoc().getAppid());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getAuthorizeUrl())) {
                    SharedKdocUtils.setAuthorizeUrl(this, projectInfo.getData().getKdoc().getAuthorizeUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getRedirectUri())) {
                    SharedKdocUtils.setRedirectUri(this, projectInfo.getData().getKdoc().getRedirectUri());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getTestingLoginUrl())) {
                    SharedKdocUtils.setTestingLoginUrl(this, projectInfo.getData().getKdoc().getTestingLoginUrl());
                }
                if (projectInfo.getData().getKdoc().getIntercepts() != null && projectInfo.getData().getKdoc().getIntercepts().size() > 0) {
                    SharedKdocUtils.setIntercepts(this, new Gson().toJson(projectInfo.getData().getKdoc().getIntercepts()));
                }
                if (projectInfo.getData().getKdoc().getAdopts() != null && projectInfo.getData().getKdoc().getAdopts().size() > 0) {
                    SharedKdocUtils.setAdopts(this, new Gson().toJson(projectInfo.getData().getKdoc().getAdopts()));
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getBackUri())) {
                    SharedKdocUtils.setBackUri(this, projectInfo.getData().getKdoc().getBackUri());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getReportUri())) {
                    SharedKdocUtils.setReportUri(this, projectInfo.getData().getKdoc().getReportUri());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getMeetingUri())) {
                    SharedKdocUtils.setMeetingUri(this, projectInfo.getData().getKdoc().getMeetingUri());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getLoginUri())) {
                    SharedKdocUtils.setLoginUri(this, projectInfo.getData().getKdoc().getLoginUri());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getLinkUri())) {
                    SharedKdocUtils.setLinkUri(this, projectInfo.getData().getKdoc().getLinkUri());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getWxLoginUri())) {
                    SharedKdocUtils.setWxLoginUri(this, projectInfo.getData().getKdoc().getWxLoginUri());
                }

                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getAipptUri())) {
                    SharedKdocUtils.setAipptUri(this, projectInfo.getData().getKdoc().getAipptUri());
                }
                // Max page and parent id are written whenever the section exists; the parent id is
                // turned into a string by concatenating it with an empty string.
                SharedKdocUtils.setMaxPage(this, projectInfo.getData().getKdoc().getMaxPage());
                SharedKdocUtils.setParentid(this, projectInfo.getData().getKdoc().getParentid() + "");
            }
            if (projectInfo.getData().getMark() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getMark().getJsCodeObjectKey())) {
                    SharedMarkUtils.setJsCodeObjectKey(this, projectInfo.getData().getMark().getJsCodeObjectKey());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getMark().getVfsFontsUrl())) {
                    SharedExtMarkUtils.setVfsFontsUrl(this, projectInfo.getData().getMark().getVfsFontsUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getMark().getLoadingImageUrl())) {
                    SharedExtMarkUtils.setLoadingImageUrl(this, projectInfo.getData().getMark().getLoadingImageUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getMark().getUpLoadingImageUrl())) {
                    SharedExtMarkUtils.setUpLoadingImageUrl(this, projectInfo.getData().getMark().getUpLoadingImageUrl());
                }
                // The version value is written whenever the mark section is present, even when the
                // string fields above were skipped; the slide and sheet sections below do the
                // same.
                SharedExtMarkUtils.setVersionMob(this, projectInfo.getData().getMark().getVersionMob());
            }
            if (projectInfo.getData().getSlide() != null) {
                if (projectInfo.getData().getSlide().getFonts() != null && projectInfo.getData().getSlide().getFonts().size() > 0) {
                    SharedExtSlideUtils.setFonts(this, new Gson().toJson(projectInfo.getData().getSlide().getFonts()));
                }
                SharedExtSlideUtils.setVersionMob(this, projectInfo.getData().getSlide().getVersionMob());
            }
            if (projectInfo.getData().getSheet() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getSheet().getJsCodeObjectKey())) {
                    SharedSheetUtils.setJsCodeObjectKey(this, projectInfo.getData().getSheet().getJsCodeObjectKey());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getSheet().getLoadingImageUrl())) {
                    SharedExtSheetUtils.setLoadingImageUrl(this, projectInfo.getData().getSheet().getLoadingImageUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getSheet().getUpLoadingImageUrl())) {
                    SharedExtSheetUtils.setUpLoadingImageUrl(this, projectInfo.getData().getSheet().getUpLoadingImageUrl());
                }
                SharedExtSheetUtils.setVersionMob(this, projectInfo.getData().getSheet().getVersionMob());
            }
            if (projectInfo.getData().getObs() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getServerBaseUrl())) {
                    SharedUtils.setObsBaseUrl(this, projectInfo.getData().getObs().getServerBaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getImgBaseUrl())) {
                    SharedUtils.setImgBaseUrl(this, projectInfo.getData().getObs().getImgBaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getBaseUrl())) {
                    SharedObsUtils.setBaseUrl(this, projectInfo.getData().getObs().getBaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getDataBaseUrl())) {
                    SharedObsUtils.setDataBaseUrl(this, projectInfo.getData().getObs().getDataBaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getImgBase64BaseUrl())) {
                    SharedObsUtils.setImgBase64BaseUrl(this, projectInfo.getData().getObs().getImgBase64BaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getBackupsBaseUrl())) {
                    SharedObsUtils.setBackupsBaseUrl(this, projectInfo.getData().getObs().getBackupsBaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getHistoryBaseUrl())) {
                    SharedObsUtils.setHistoryBaseUrl(this, projectInfo.getData().getObs().getHistoryBaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getOssImgStyle())) {
                    SharedObsUtils.setAliOssImgStyle(this, projectInfo.getData().getObs().getOssImgStyle());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getVioImgStyle())) {
                    SharedObsUtils.setVioOssImgStyle(this, projectInfo.getData().getObs().getVioImgStyle());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getCategories())) {
                    SharedObsUtils.setModerationCategories(this, projectInfo.getData().getObs().getCategories());
                }
                // The confidence value is always written when the obs section exists, with no
                // emptiness check.
                SharedObsUtils.setModerationConfidence(this, projectInfo.getData().getObs().getConfidence());
            }
            if (projectInfo.getData().getWx() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getWx().getMerchant())) {
                    SharedUtils.setWxMerchant(this, projectInfo.getData().getWx().getMerchant());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getWx().getBaseWxPayUrl())) {
                    SharedUtils.setBaseWxPayUrl(this, projectInfo.getData().getWx().getBaseWxPayUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getWx().getMpId())) {
                    SharedUtils.setMpId(this, projectInfo.getData().getWx().getMpId());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getWx().getMpAppId())) {
                    SharedUtils.setMpAppId(this, projectInfo.getData().getWx().getMpAppId());
                }
                // The pay-wap value is written whenever the section exists, unlike the merchant
                // and id strings above it.
                SharedUtils.setPayWap(this, projectInfo.getData().getWx().getPayWap());
            }
            if (projectInfo.getData().getAli() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getAli().getMerchant())) {
                    SharedUtils.setAliMerchant(this, projectInfo.getData().getAli().getMerchant());
                }
            }
            // Set in memory on ProjectConfig and not saved to a preference store, so it lasts only
            // while the process runs and may be null when the server omits it.
            ProjectConfig.upgradeInfo = projectInfo.getData().getUpgrade();
            if (projectInfo.getData().getBaseUrls() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getBaseUrls().getTelririx())) {
                    SharedUtils.setBaseUrl(this, projectInfo.getData().getBaseUrls().getTelririx());
                }
            }
            if (projectInfo.getData().getIcps() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getIcps().getTelririx())) {
                    SharedUtils.setAppIcp(this, projectInfo.getData().getIcps().getTelririx());
                }
            }
            if (projectInfo.getData().getVersion() != null) {
                // The version code is written whenever the version section exists; the logo
                // address only when non-empty.
                SharedUtils.setVerCode(this, projectInfo.getData().getVersion().getMi());
                if (!TextUtils.isEmpty(projectInfo.getData().getVersion().getLogoUrl())) {
                    SharedUtils.setApplogoUrl(this, projectInfo.getData().getVersion().getLogoUrl());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Agreeing saves consent in the current store only, swaps the panels and starts the same
        // two requests as the consented branch of initLogic.
        if (v.getId() == R.id.btnAgreeYes) {
            SharedUtils.setPrivacy(this, true);
            llLaunch.setVisibility(View.VISIBLE);
            llPrivacy.setVisibility(View.GONE);
            rlPrivacy.setVisibility(View.GONE);
            sendStartRequest();
            requestProjectInfo();
            // Fallback exit for this path is 1200 ms, shorter than the 2000 ms used at launch; the
            // login reply can still bring the move forward.
            handler.sendEmptyMessageDelayed(MSG_FINISH_DELAYED, 1200);
        } else if (v.getId() == R.id.tvAgreeNo) {
            // Declining closes this screen without saving anything, so the consent panel is shown
            // again on the next launch.
            finish();
        }
    }
}
