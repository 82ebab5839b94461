/*
 * Screen for starting a new presentation. It lists server templates and offers several ways to
 * create one: a blank slide document, an AI screen, template search or detail screens, and import
 * of a local .ppt/.pptx file. Templates flow from loadTemplates through sendRequest to onResponse,
 * which wraps the body in a Message for handler; handleMessage then fills the shared templates
 * list and refreshes the adapter and spinner. Import requires a logged-in user with an active VIP.
 * The pendingFileSelect flag links the chooser launched in onAppMoreClick to handleActivityResult.
 * Each new document gets a KeyUtils key, a DaoManager row and an EventBus INSERT message.
 */
package cn.zallevan.mobile.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.TemplateBean;
import cc.norsavio.lib.bean.TemplateListsBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.UserUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.UriUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.adapter.DocTemplateListsAdapter;
import cn.zallevan.mobile.word.listener.OnNewDocListener;
import cn.zallevan.mobile.word.view.VipTipsView;

import com.lxj.xpopup.XPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * 新建slide
 *
 */
public class NewSlideActivity extends BaseActivity implements OnRecyclerViewItemClickListener, OnNewDocListener, VipTipsView.OnVipListener {
    public Button openVipButton;
    public VipTipsView vipTipsView;
    /**
     * Texts read by showVipDialog; onAppMoreClick writes the same defaults back into them before
     * each dialog.
     */
    public String vipTitle = "非会员提醒", vipContent = "此功能会员用户独享使用", vipCancelText = "", vipConfirmText = "加入会员";

    public RecyclerView templateList;
    public LinearLayoutManager layoutManager;
    public SwipeRefreshLayout refreshLayout;
    public DocTemplateListsAdapter adapter;
    /**
     * The same list object is given to the adapter in initData and is then changed in place by
     * handleMessage.
     */
    public List<TemplateBean> templates;
    public long folderId;
    /**
     * page is sent as the "page" request parameter, and page 1 makes handleMessage clear the list
     * first; pageSize is sent as "num".
     */
    public int page = 1, pageSize = 40;
    /**
     * TEMPLATE_LOAD_WHAT tags messages carrying a TemplateListsBean; LOGIN_REQUEST_CODE is the
     * dialog code that onDialogConfirm acts on.
     */
    public static final int TEMPLATE_LOAD_WHAT = 20001, LOGIN_REQUEST_CODE = 20002;
    /**
     * True only between launching the file chooser and the next handleActivityResult, which always
     * resets it.
     */
    public boolean pendingFileSelect = false;
    public TemplateListsBean templateListsResult;


    /**
     * The single vipTipsView instance is reused for every dialog, so it is reset before the
     * current texts are applied.
     */
    private void showVipDialog() {
        vipTipsView.reset();
        vipTipsView.setTips(vipTitle, vipContent, vipCancelText, vipConfirmText);
        //开通标题隐藏
        vipTipsView.setBuyVisibility(View.GONE);
        XPopup.Builder builder = new XPopup.Builder(this);
        builder.asCustom(vipTipsView).show();
    }

    @Override
    public void openVipRecharge() {
        // Callback from the VIP dialog; unlike onClick, it tags the recharge screen with a
        // "source" extra.
        intent = new Intent(this, RechargeVipActivity.class);
        intent.putExtra("source", "ID");
        openActivity(intent);
    }

    @Override
    public void onSearch() {
        // categoryId 1 and editType 6 match the parameters loadTemplates sends, so the search
        // covers the same template set.
        intent = new Intent(this, SearchTemplateActivity.class);
        intent.putExtra("categoryId", 1);
        intent.putExtra("editType", 6);
        intent.putExtra("folderId", folderId);
        openActivity(intent);
    }

    @Override
    public void initView() {
        openVipButton = (Button) findViewById(R.id.btnOpenVip);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        templateList = (RecyclerView) findViewById(R.id.recyclerTemplates);
        // Created once here and shown again on every showVipDialog call.
        vipTipsView = new VipTipsView(this);
    }

    @Override
    public void onVipTipsDismissed() {

    }

    @Override
    public void initLogic() {
        // The flag goes to sendRequest as the request code and comes back as onResponse's code,
        // where it is not read. The initial load uses 2 and pull-to-refresh uses 0 (no loader).
        loadTemplates(2);
    }

    @Override
    public void onNewBlank() {
        // A "SLIDE" key is generated and a row inserted with type 3, the same value importDocument
        // and the adapter use; the editor is opened with the returned row id.
        String key = KeyUtils.createKey("SLIDE");
        long docId = DaoManager.getInstance(this).insertDoc(key, KeyUtils.createTitle("演示"), 3, folderId);

        intent = new Intent(this, SlideEditorActivity.class);
        intent.putExtra("docId", docId);
        openActivity(intent);

        // Announces the new document by key as a CLOUD insert, whereas importDocument posts a
        // LOCAL one.
        HandleEventMsg msg = new HandleEventMsg();
        msg.setDocKey(key);
        msg.setWay(HandleEventMsg.Way.CLOUD);
        msg.setType(HandleEventMsg.Type.INSERT);
        EventBus.getDefault().post(msg);
    }

    @Override
    public void onAiCreate() {
        intent = new Intent(this, AiSlideActivity.class);
        intent.putExtra("folderId", folderId);
        openActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void setContentLayout() {
        setContentView(cn.zallevan.mobile.word.R.layout.activity_new_slide);
    }

    @Override
    public void onAppMoreClick() {
        // Without a user the login dialog is shown with LOGIN_REQUEST_CODE, so confirming it
        // reaches onDialogConfirm and opens QuickLoginActivity.
        if (UserConfig.userBean == null) {
            showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), LOGIN_REQUEST_CODE);
            return;
        }
        if (UserUtils.getActiveUserVip() != null) {
            // Set before launching so handleActivityResult treats the next result as a file pick
            // and not as some other launch.
            pendingFileSelect = true;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            String[] mimeTypes = {
                    "application/vnd.ms-powerpoint", // .ppt
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .pptx
            };
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            openIntentForResult(Intent.createChooser(intent, "选择文件"));
        } else {
            vipTitle = "非会员提醒";
            vipContent = "此功能会员用户独享使用";
            vipCancelText = "";
            vipConfirmText = "加入会员";
            showVipDialog();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions outside the list are ignored; for example, position 5 with 3 templates does
        // nothing.
        if (position >= 0 && position < templates.size()) {
            TemplateBean template = templates.get(position);
            intent = new Intent(this, TemplateDetailsActivity.class);
            intent.putExtra("id", template.getId());
            intent.putExtra("folderId", folderId);
            openActivity(intent);
        }
    }

    @Override
    public void handleActivityResult(ActivityResult result) {
        // A file is imported only for RESULT_OK while pendingFileSelect is set; a null data intent
        // shows an error toast instead.
        if (result != null) {
            if (result.getResultCode() == RESULT_OK) {
                Intent activityResult = result.getData();
                if (pendingFileSelect) {
                    //选择文件
                    if (activityResult == null) {
                        ToastUtils.show(NewSlideActivity.this, "选择文件错误！");
                    } else {
                        // The content Uri is turned into a file path; an empty or nonexistent path
                        // is reported by importDocument's toast.
                        String importPath = UriUtils.getPath(NewSlideActivity.this, activityResult.getData());
                        importDocument(importPath);
                    }
                }
            }
        }
        // Reset on every result, including cancels, so a later unrelated result is never taken as
        // a file pick.
        pendingFileSelect = false;
    }

    @Override
    public void onResponse(Response response, int requestCode, Object tag) {
        super.onResponse(response, requestCode, tag);
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            if (response.body() instanceof TemplateListsBean) {
                message.what = TEMPLATE_LOAD_WHAT;
            }
            handler.sendMessage(message);
        }
    }

    @Override
    public void initData() {
        // Defaults to 1 when the extra is absent; the value is forwarded by every creation and
        // search path.
        folderId = getIntent().getLongExtra("folderId", 1);
        setTitleText(getString(cn.zallevan.mobile.word.R.string.new_create));
        titleBar.setAppMore("导入");
        titleBar.setAppMoreSize(15);
        titleBar.setAppMoreColor(ContextCompat.getColor(this, cc.norsavio.lib.R.color.color444));

        layoutManager = new LinearLayoutManager(this);
        templateList.setLayoutManager(layoutManager);


        // The refresh spinner starts at offset 0 and ends at offset 120.
        refreshLayout.setProgressViewOffset(false, 0, 120);

        int[] schemeColors = new int[]{ContextCompat.getColor(this, cn.zallevan.mobile.word.R.color.tab_press), ContextCompat.getColor(this, cn.zallevan.mobile.word.R.color.theme_blue_pressed)};
        refreshLayout.setColorSchemeColors(schemeColors);

        templates = new ArrayList<>();
        // The adapter gets the shared list, type 3, and the activity, which implements the
        // item-click and new-document callbacks.
        adapter = new DocTemplateListsAdapter(this, templates, 3, this, this);
        templateList.setAdapter(adapter);
    }

    @Override
    public void onDialogConfirm(int requestCode) {
        // Only the login dialog triggers an action; the size-limit dialog uses -1 and falls
        // through.
        if (requestCode == LOGIN_REQUEST_CODE) {
            openActivity(QuickLoginActivity.class);
        }
    }

    @Override
    public void onCreateFinished() {

    }

    @Override
    public void onClick(View v) {
        // Opens recharge without the "source" extra that openVipRecharge adds.
        if (v.getId() == R.id.btnOpenVip) {
            openActivity(RechargeVipActivity.class);
        }
    }

    @Override
    public void initListener() {
        openVipButton.setOnClickListener(this);
        vipTipsView.setOnVipListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 500 ms, the page is reset to 1 so handleMessage clears the list and
                // scrolls to the top; handleMessage also stops the spinner.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        loadTemplates(0);
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onMoreTemplates() {
        // Same extras as onSearch, but opens the full template list screen.
        intent = new Intent(this, SearchTemplateListsActivity.class);
        intent.putExtra("categoryId", 1);
        intent.putExtra("editType", 6);
        intent.putExtra("folderId", folderId);
        openActivity(intent);
    }

    private void importDocument(String path) {
        if (!TextUtils.isEmpty(path) && FileUtils.isFileExists(path)) {
            File file = new File(path);
            // The limit is 9 * 1024 * 1024 = 9437184 bytes. The dialog uses request code -1, which
            // onDialogConfirm does not act on.
            if (file.length() > 9 * 1024 * 1024) {
                showConfirmDialog("操作提醒", "选择文件限制9MB以内", "", "确定", Color.parseColor("#282828"), -1);
                return;
            }

            String name = file.getName();
            // The text after the last dot is stripped only when that dot is past index 0:
            // "a.b.pptx" becomes "a.b", while ".pptx" is kept whole.
            if (!TextUtils.isEmpty(name) && name.lastIndexOf(".") > 0) {
                name = name.substring(0, name.lastIndexOf('.'));
            }

            String key = KeyUtils.createKey("SLIDE");
            // Each import gets its own directory named by the new key under the app's files dir.
            String local = getFilesDir().getPath() + "/assets/norsavio/doc/pptx/" + key + "/";
            if (!FileUtils.isDirExists(local)) {
                FileUtils.createDir(local);
            }
            if (TextUtils.isEmpty(name)) {
                name = KeyUtils.createTitle("演示");
            }
            // The destination extension is chosen case-insensitively and always written in upper
            // case: "deck.ppt" gets ".PPT", and anything else, including "deck.pptx", gets
            // ".PPTX".
            String endPath = local + name + (path.toUpperCase().endsWith(".PPT") ? ".PPT" : ".PPTX");
            // The database row is created only after the copy succeeds, and the later updates run
            // only for a positive row id.
            if (FileUtils.copyFile(path, endPath)) {
                long docId = DaoManager.getInstance(this).insertLocalDoc(key, name, 3, folderId);
                if (docId > 0) {
                    // The format is stored without the dot, as "PPT" or "PPTX".
                    DaoManager.getInstance(this).updateLocalDocFormat(docId, (path.toUpperCase().endsWith(".PPT") ? ".PPT" : ".PPTX").substring(1));
                    DaoManager.getInstance(this).setImported(docId, true);
                    DaoManager.getInstance(this).setLocalEdited(docId, true);
                    // Imported files open in KdocActivity, not in the SlideEditorActivity used for
                    // blank slides.
                    intent = new Intent(this, KdocActivity.class);
                    intent.putExtra("docId", docId);
                    openActivity(intent);

                    HandleEventMsg msg = new HandleEventMsg();
                    msg.setDocKey(key);
                    msg.setWay(HandleEventMsg.Way.LOCAL);
                    msg.setType(HandleEventMsg.Type.INSERT);
                    EventBus.getDefault().post(msg);
                }
            }

        } else {
            ToastUtils.show(this, "选择文件不存在或已损坏！");
        }
    }

    public final void loadTemplates(int flag) {
        // A fresh map is built on each call. With page 1 the request carries page "1" and num
        // "40", plus the package name as project.
        params = new HashMap<>();
        params.put("categoryId", "1");
        params.put("editType", "6");
        params.put("order", "recTime");
        params.put("page", "" + page);
        params.put("num", "" + pageSize);
        params.put("project", getPackageName());
        sendRequest(((ApiAskService) apiService).getTemplateLists(params), flag);
    }

    /**
     * Holds the last Message built by onResponse; a new one is created for every response.
     */
    public Message message;
    /**
     * Built with the looper of the thread constructing the activity, so handleMessage runs there
     * and can touch the list and adapter. onResponse hands results over through it.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == TEMPLATE_LOAD_WHAT) {
                // A first-page result replaces the list instead of extending it.
                if (page == 1) {
                    templates.clear();
                    templateList.scrollToPosition(0);
                }
                // The cast holds because onResponse sets TEMPLATE_LOAD_WHAT only when the body is
                // a TemplateListsBean.
                templateListsResult = (TemplateListsBean) msg.obj;
                // The new items are added only when the body has stateCode 0 and non-null data.
                // Otherwise the list is left as it is, which after page 1 means empty. The adapter
                // and the refresh spinner are updated in every case.
                if (templateListsResult != null
                        && templateListsResult.getStateCode() == 0
                        && templateListsResult.getData() != null) {
                    templates.addAll(templateListsResult.getData());
                }
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        }
    };
}
