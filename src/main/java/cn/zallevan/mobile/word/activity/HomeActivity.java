/*
 * Hosts the three main tabs and the document actions started from them. The tab fragments are
 * created once in initView with the same indexes as the tab buttons. switchTab adds a fragment the
 * first time it is shown and afterwards only shows or hides it. The activity is the click listener
 * for the tabs and the new-document popup, creates and imports documents into the root folder
 * through DaoManager, and receives document events from EventBus for the document tab. A static
 * helper turns a banner item into an intent.
 */
package cn.zallevan.mobile.word.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cc.norsavio.baselib.event.ExpiredEventMsg;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.fragment.DocFragment;
import cn.zallevan.mobile.word.fragment.HomeFragment;
import cn.zallevan.mobile.word.fragment.MyFragment;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面: 首页, 文档, 我的 三个标签
 */
public class HomeActivity extends BaseActivity {
    /**
     * Each button's index in this array is the tab index that switchTab and fragments use.
     */
    public TextView[] tabButtons;
    /**
     * 各标签的页面, 下标即标签序号
     */
    public Fragment[] fragments = new Fragment[3];
    /**
     * Starts at -1 so the first switchTab(0) is not skipped by the same-tab check.
     */
    public int currentTab = -1;
    /**
     * 新建文档的选择弹窗
     */
    public BasePopupView createDocsView;
    /**
     * Request code that ties the picker result in onActivityResult back to exportDoc.
     */
    public static final int REQUEST_IMPORT_DOC = 10002;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_home);
    }

    @Override
    public void initView() {
        // The button order must match the fragment order assigned below.
        tabButtons = new TextView[]{findViewById(R.id.btnHome), findViewById(R.id.btnDoc), findViewById(R.id.btnMy)};
        fragments[0] = new HomeFragment();
        fragments[1] = new DocFragment();
        fragments[2] = new MyFragment();
    }

    @Override
    public void initListener() {
        for (TextView tabButton : tabButtons) {
            tabButton.setOnClickListener(this);
        }
    }

    @Override
    public void initLogic() {
        EventBus.getDefault().register(this);
        // Because currentTab starts at -1, this always runs the transaction and adds the home
        // fragment.
        switchTab(0);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 文档事件交给文档页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleEvent(HandleEventMsg msg) {
        ((DocFragment) fragments[1]).handleEventMsg(msg);
    }

    /**
     * 登录已过期(60009): 与退出登录相同, 本地用户标记为已退出, 然后打开登录页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExpiredEvent(ExpiredEventMsg msg) {
        // Only user-type expiry is handled, and only while a user is logged in. Since userBean is
        // cleared below, repeated expiry events after the first do nothing.
        if (msg.getType() != ExpiredEventMsg.Type.USER || UserConfig.userBean == null) {
            return;
        }
        // The quit flag is set and saved to shared storage before the in-memory user is cleared,
        // so the stored info records the logout.
        UserConfig.userBean.setQuit(true);
        SharedUtils.setUserInfo(this, new Gson().toJson(UserConfig.userBean));
        UserConfig.userBean = null;
        DaoManager.getInstance(this).saveUser(null);
        ToastUtils.show(this, "登录已过期，请重新登录");
        openActivity(QuickLoginActivity.class);
    }

    /**
     * 回到主页面时(如登录后)文档页按当前用户刷新
     */
    @Override
    public void onResumeEvent() {
        // The document tab is added only when it is first shown, so before that there is nothing
        // to refresh.
        if (fragments[1].isAdded()) {
            ((DocFragment) fragments[1]).onUserChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The popup buttons and the tab buttons share this listener. Popup ids are checked first,
        // and then the view is compared with each tab button.
        if (v.getId() == R.id.tvCreateDocx) { //Markdown 文档
            openNewDoc(1, "文档", MarkEditActivity.class);
        } else if (v.getId() == R.id.tvCreateXlsx) { //表格
            openNewDoc(4, "表格", SheetEditActivity.class);
        } else if (v.getId() == R.id.tvCreatePptx) { //演示: 新建页选择空白或模板
            // This option dismisses the popup here because it does not go through openNewDoc,
            // which dismisses the popup itself.
            createDocsView.dismiss();
            openActivity(NewSlideActivity.class);
        } else if (v.getId() == R.id.tvCancel) {
            createDocsView.dismiss();
        }
        for (int i = 0; i < tabButtons.length; i++) {
            if (v == tabButtons[i]) {
                switchTab(i);
            }
        }
    }

    /**
     * 切换标签: 选中状态和文字颜色, 显示该标签的页面
     */
    public void switchTab(int index) {
        // Reselecting the current tab does nothing.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setSelected(i == index);
            tabButtons[i].setTextColor(getResources().getColor(i == index ? R.color.tab_press : R.color.tab_normal, getTheme()));
            if (fragments[i] == null) {
                continue;
            }
            // The first visit adds the fragment, and later visits only show it, so a hidden
            // fragment keeps its state.
            if (i == index && !fragments[i].isAdded()) {
                transaction.add(R.id.rlContainer, fragments[i]);
            } else if (i == index) {
                transaction.show(fragments[i]);
            } else if (fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
        }
        // commitNow applies the change immediately. This is why importDoc can post its event right
        // after switchTab(1) with the document fragment already added.
        transaction.commitNow();
        currentTab = index;
    }

    /**
     * 新建文档: 底部弹窗选择 Markdown 文档, 表格或演示
     */
    public void createNewDoc() {
        // A new popup is built on each call and stored so that onClick can dismiss it.
        createDocsView = new XPopup.Builder(this).asCustom(new BottomPopupView(this) {
            @Override
            protected int getImplLayoutId() {
                return R.layout.create_docs_view;
            }

            @Override
            protected void onCreate() {
                findViewById(R.id.tvCreateDocx).setOnClickListener(HomeActivity.this);
                findViewById(R.id.tvCreateXlsx).setOnClickListener(HomeActivity.this);
                findViewById(R.id.tvCreatePptx).setOnClickListener(HomeActivity.this);
                findViewById(R.id.tvCancel).setOnClickListener(HomeActivity.this);
            }
        }).show();
    }

    /**
     * 在根目录新建文档并打开它的编辑页
     */
    public void openNewDoc(int type, String title, Class<?> activity) {
        createDocsView.dismiss();
        // Type 4 gets a key made from "SHEET" and every other type one made from "DOC". The record
        // is placed in the root folder.
        long docId = DaoManager.getInstance(this).insertDoc(KeyUtils.createKey(type == 4 ? "SHEET" : "DOC"), KeyUtils.createTitle(title), type, DaoManager.ROOT_FOLDER_ID);
        intent = new Intent(this, activity);
        intent.putExtra("docId", docId);
        if (type == 4) {
            // Only the sheet editor is given a theme color.
            intent.putExtra("themeColor", "#1fbb7d");
        }
        openActivity(intent);
    }

    /**
     * 导入文档: 选择 Word / Excel / PPT / PDF 文件
     */
    public void exportDoc() {
        // Opens a system picker for openable content, limited by EXTRA_MIME_TYPES to the Word,
        // Excel, PowerPoint and PDF types listed. The choice comes back to onActivityResult with
        // REQUEST_IMPORT_DOC.
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
        picker.setType("*/*");
        picker.addCategory(Intent.CATEGORY_OPENABLE);
        picker.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/pdf"});
        startActivityForResult(Intent.createChooser(picker, getString(R.string.select_export_way)), REQUEST_IMPORT_DOC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without a URI is ignored.
        if (requestCode == REQUEST_IMPORT_DOC && resultCode == RESULT_OK && data != null && data.getData() != null) {
            importDoc(data.getData());
        }
    }

    /**
     * 选择的文件复制到文档目录, 记为根目录的本地文档, 然后显示文档页并发送新增事件
     */
    public void importDoc(Uri uri) {
        // The last path segment is the fallback name when the display-name query fails or returns
        // nothing.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The suffix is the text after the last dot, upper-cased; a name without a dot, or whose
        // only dot is at index 0, gives "". For example, "Report.final.docx" gives "DOCX".
        String suffix = name == null || name.lastIndexOf('.') <= 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toUpperCase();
        // The startsWith checks cover both the short and long forms: "DOC"/"DOCX" map to 2,
        // "XLS"/"XLSX" to 4 and "PPT"/"PPTX" to 3, while only an exact "PDF" maps to 5. Anything
        // else, including "", maps to 0 and is rejected.
        int type = suffix.startsWith("DOC") ? 2 : suffix.startsWith("XLS") ? 4 : suffix.startsWith("PPT") ? 3 : suffix.equals("PDF") ? 5 : 0;
        if (type == 0) {
            ToastUtils.show(this, "不支持的文件格式");
            return;
        }
        String key = KeyUtils.createKey("IMPORT");
        // The title is the name without its last suffix, so "Report.final.docx" becomes
        // "Report.final". A non-zero type guarantees a dot after index 0.
        String title = name.substring(0, name.lastIndexOf('.'));
        // The file goes to the document directory, then the new key folder, then title.suffix, the
        // same layout KdocActivity.getFilePath rebuilds. mkdirs creates the key folder.
        File file = new File(DocUtils.getDocDir(this, type) + key + "/" + title + "." + suffix);
        file.getParentFile().mkdirs();
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 or 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy returns before any database record is written.
            ToastUtils.show(this, "选择文件不存在或已损坏！");
            return;
        }
        DaoManager dao = DaoManager.getInstance(this);
        long docId = dao.insertLocalDoc(key, title, type, DaoManager.ROOT_FOLDER_ID);
        // The original suffix is saved with the record because the file name on disk uses it.
        dao.updateLocalDocFormat(docId, suffix);
        dao.setDocHasFile(docId, true);
        dao.setImported(docId, true);
        ToastUtils.show(this, "导入成功");
        // The document tab is shown first so that its fragment is already added when the INSERT
        // event reaches onHandleEvent.
        switchTab(1);
        HandleEventMsg msg = new HandleEventMsg();
        msg.setDocKey(key);
        msg.setWay(HandleEventMsg.Way.LOCAL);
        msg.setType(HandleEventMsg.Type.INSERT);
        EventBus.getDefault().post(msg);
    }

    public void onBannerItemClick(BannerItemBean item) {
        openBannerItem(item);
    }

    public void openBannerItem(BannerItemBean item) {
        openBannerItem(this, item);
    }

    /**
     * Banner 或模板图片: 打开它指向的模板详情, 模板列表或网页
     */
    public static void openBannerItem(BaseActivity activity, BannerItemBean item) {
        // A null item opens nothing.
        if (item == null) {
            return;
        }
        Intent intent;
        // The type string picks the target. "web" also needs a non-empty URL, and any other type
        // opens nothing.
        if ("template".equals(item.getType())) {
            intent = new Intent(activity, TemplateDetailsActivity.class);
            intent.putExtra("id", item.getTemplateId());
        } else if ("lists".equals(item.getType())) {
            intent = new Intent(activity, SearchTemplateListsActivity.class);
            intent.putExtra("categoryId", item.getCategoryId());
        } else if ("web".equals(item.getType()) && !TextUtils.isEmpty(item.getUrl())) {
            intent = new Intent(activity, MyWebBrowseActivity.class);
            intent.putExtra("url", item.getUrl());
        } else {
            return;
        }
        activity.openActivity(intent);
    }
}
