/*
 * Shows the documents stored locally for one folder in a list, with an optional banner row above
 * them, and handles opening, sharing, renaming, deleting, and moving documents to and restoring
 * them from a recycle list (any folderId of 0 or less). loadDocs reads the rows from DaoManager
 * into docs and builds a new LocalDocAdapter over that same list. loadBanner fills bannerData from
 * the disk cache or, failing that, from the network. Later list changes, from external
 * HandleEventMsg events or the user's own actions, are queued by removeDocByPath and
 * upsertDocByPath as messages to uiHandler. uiHandler edits docs and notifies the adapter, with
 * positions shifted by one when a banner row is shown. Clicks and menu choices share
 * selectedIndex, which each later handler checks against docs again, and the operating flag, which
 * drops further taps for 50 ms after a document is opened.
 */
package cn.zallevan.mobile.word.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.dblib.dao.NorsavioLocalDocInfo;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.BannerBean;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.BannerListsBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.fragment.BaseFragment;
import cc.norsavio.lib.utils.UserUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;
import cc.norsavio.viewlib.view.BottomHandleListView;
import cc.norsavio.viewlib.view.EmptyView;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.activity.FolderDocsActivity;
import cn.zallevan.mobile.word.activity.FolderManagerActivity;
import cn.zallevan.mobile.word.activity.HomeActivity;
import cn.zallevan.mobile.word.activity.MarkEditActivity;
import cn.zallevan.mobile.word.activity.RechargeVipActivity;
import cn.zallevan.mobile.word.activity.SheetEditActivity;
import cn.zallevan.mobile.word.activity.KdocActivity;
import cn.zallevan.mobile.word.adapter.LocalDocAdapter;
import cn.zallevan.mobile.word.view.VipTipsView;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * 本地文档
 */
public class LocalDocFragment extends BaseFragment implements
        OnRecyclerViewItemClickListener,
        BottomHandleListView.OnBottomHandleListener,
        VipTipsView.OnVipListener {

    /**
     * Views from the fragment layout, looked up in initView; initData and setListeners use them,
     * so initView has to run first.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public EmptyView emptyView;
    /**
     * Popup contents created once in initView and handed to XPopup each time a row menu, share
     * sheet or membership tip is shown.
     */
    public BottomHandleListView bottomHandleListView;
    public VipTipsView vipTipsView;
    public ShareDocView shareDocView;

    /**
     * Replaced by a new adapter on every loadDocs call, including pull-to-refresh and user
     * changes.
     */
    public LocalDocAdapter adapter;

    /**
     * Folder whose rows are listed; initData overwrites it from the "folderId" intent extra,
     * default 1. A value of 0 or less switches clicks, the row menu and the dialogs to
     * recycle-list handling: restore instead of open, and permanent delete instead of a move to
     * folder 0.
     */
    public long folderId = 1;
    /**
     * The adapter holds this same list object, so each change to it must be followed by an adapter
     * notification; the uiHandler cases do both together.
     */
    public List<NorsavioLocalDoc> docs;

    /**
     * When its getData() list is non-empty the adapter shows a banner row first, so doc index i
     * sits at adapter position i + 1; every adapter notification in uiHandler adds this offset.
     */
    public BannerListsBean bannerData;

    /**
     * Picking mode, read from the "isShow" extra: the list keeps only some types, no banner is
     * loaded, and a click hands the doc key back to the calling activity instead of opening it.
     */
    public boolean isShowMode = false;
    /**
     * Index into docs of the row last clicked or opened from its menu, -1 before any; menu choices
     * and dialog confirmations read it later and check it against docs.size() again, because the
     * list may have changed in between.
     */
    public int selectedIndex = -1;
    /**
     * Set when a document is opened and cleared by CLEAR_HANDLE_FLAG 50 ms later, so a second tap
     * inside that window returns at once.
     */
    public boolean operating = false;
    public BasePopupView popupView;
    /**
     * Holds the last message built for uiHandler; each sender creates a fresh Message rather than
     * reusing the old one.
     */
    public Message pendingMessage;

    /**
     * Message codes for uiHandler; MSG_REMOVE_DOC, MSG_OPEN_DOC and MSG_RESTORE_DOC are also
     * passed to showConfirmDialog and come back as the way argument of onDialogConfirm.
     */
    public static final int MSG_LOAD_BANNER = 20001;
    public static final int MSG_INSERT_DOC = 0x4E22;
    public static final int MSG_MOVE_DOC = 0x4E23;
    public static final int MSG_REMOVE_DOC = 0x4E24;
    public static final int MSG_REFRESH_LIST = 0x4E25;
    public static final int MSG_OPEN_DOC = 0x4E26;
    public static final int MSG_RESTORE_DOC = 0x4E27;
    public static final int CLEAR_HANDLE_FLAG = 0x4E28;

    /**
     * Signed-in user the current list was loaded for; onUserChanged compares it with
     * UserConfig.userBean to decide whether to reload.
     */
    public UserBean currentUser;

    /**
     * Texts for the membership tip popup; openSelectedDoc sets them again before each showing.
     */
    public String tipTitle = "非会员提醒";
    public String tipMessage = "此功能会员用户独享使用";
    public String tipSubtitle = "";
    public String joinButtonText = "加入会员";

    // UI 刷新统一放到主线程
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler(Looper.myLooper()) {
        // List changes run here, on the looper of the thread that created the fragment, in the
        // order they were sent, so each edit to docs and its matching adapter notification happen
        // together. Codes with no case are ignored, such as MSG_OPEN_DOC and MSG_RESTORE_DOC or a
        // response message whose what stays 0.
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Ends the 50 ms guard started when a document is opened.
                case CLEAR_HANDLE_FLAG:
                    operating = false;
                    break;

                case MSG_LOAD_BANNER: {
                    // The field takes the new value even when it is invalid. Only a response with
                    // stateCode 0 and a data list is applied to the adapter and written back under
                    // "doc_data_key", the key loadBanner reads at the next start.
                    bannerData = (BannerListsBean) msg.obj;
                    if (bannerData != null && bannerData.getStateCode() == 0 && bannerData.getData() != null) {
                        applyBannerItemsToAdapter();
                        // 保存本地缓存
                        DiskLruCacheUtils.write(getActivity()
                                , "doc_data_key"
                                , new Gson().toJson(bannerData));
                    }
                }
                break;

                case MSG_INSERT_DOC: {
                    NorsavioLocalDoc doc = (NorsavioLocalDoc) msg.obj;
                    if (doc != null) {
                        recyclerView.scrollToPosition(0);                                               // 将滚动条重置到顶部
                        // A new document goes to list index 0, which is adapter position 1 when a
                        // banner row is shown and 0 otherwise.
                        docs.add(0, doc);
                        adapter.notifyItemInserted(
                                bannerData != null
                                        && bannerData.getData() != null
                                        && bannerData.getData().size() > 0 ? 1 : 0);
                        // After 50 ms every doc row is rebound against the shifted list, rather
                        // than relying only on the insert notification.
                        sendEmptyMessageDelayed(MSG_REFRESH_LIST, 50);
                    }
                    // Also reached when msg.obj was null, in which case only the empty view is
                    // updated.
                    if (docs.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    }
                }

                break;

                case MSG_MOVE_DOC: {
                    NorsavioLocalDoc doc = (NorsavioLocalDoc) msg.obj;
                    if (doc != null) {
                        recyclerView.scrollToPosition(0);                                               // 将滚动条重置到顶部
                        // arg1 is the doc's current index. Adding the fresh copy at 0 shifts the
                        // old entry to position + 1, which is then removed: with position 2, [A,
                        // B, C, D] plus C' becomes [C', A, B, C, D] and then [C', A, B, D].
                        int position = msg.arg1;
                        docs.add(0, doc);
                        docs.remove(position + 1);
                        // At position 0 the row only has its content replaced, so no move is
                        // notified and the delayed range refresh redraws it. Otherwise the row
                        // moves from position + offset to offset.
                        if (position > 0) {
                            adapter.notifyItemMoved(
                                    position + (bannerData != null
                                            && bannerData.getData() != null
                                            && bannerData.getData().size() > 0 ? 1 : 0),
                                    bannerData != null
                                            && bannerData.getData() != null
                                            && bannerData.getData().size() > 0 ? 1 : 0);
                        }
                        sendEmptyMessageDelayed(MSG_REFRESH_LIST, 50);
                    }
                }
                break;

                case MSG_REMOVE_DOC: {
                    // arg1 was computed when the message was sent, so it is checked again against
                    // the list as it is now.
                    int index = msg.arg1;
                    if (index > -1
                            && index < docs.size()) {
                        docs.remove(index);
                        // Adapter position is the list index plus one when a banner row is shown.
                        adapter.notifyItemRemoved(
                                index
                                        + (bannerData != null
                                        && bannerData.getData() != null
                                        && bannerData.getData().size() > 0 ? 1 : 0));
                        sendEmptyMessageDelayed(MSG_REFRESH_LIST, 50);
                    }
                    // Shown once the last row is gone, and also when the index was out of range on
                    // an already empty list.
                    if (docs.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                break;

                case MSG_REFRESH_LIST:
                    // Rebinds every doc row: the range starts after the banner row, if any, and
                    // spans docs.size() items.
                    adapter.notifyItemRangeChanged(
                            bannerData != null
                                    && bannerData.getData() != null
                                    && bannerData.getData().size() > 0 ? 1 : 0, docs.size());
                    break;
            }
        }
    };

    /**
     * 打开会员充值
     */
    @Override
    public void openVipRecharge() {
        // Opens the recharge screen with a "source" extra; VipTipsView reaches it through the
        // listener registered in setListeners.
        intent = new Intent(getActivity(), RechargeVipActivity.class);
        intent.putExtra("source", "SD");
        startIntent(intent);
    }

    @Override
    public void initView() {
        // Looks up the layout views and creates the popup views once; all of them are reused for
        // the fragment's lifetime.
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
        recyclerView = rootView.findViewById(R.id.recyclerDocs);
        emptyView = rootView.findViewById(R.id.emptyView);

        bottomHandleListView = new BottomHandleListView(getActivity());
        shareDocView = new ShareDocView(getActivity());
        vipTipsView = new VipTipsView(getActivity());
    }

    @Override
    public void onHidden() {

    }

    @Override
    public void loadData() {
        // 加载文档数据
        loadDocs();
        // loadDocs must run first: the cached banner path posts MSG_LOAD_BANNER, whose handling
        // writes the banner items into the adapter that loadDocs creates.
        loadBanner();

        // Default row menu; onItemClick switches to the recycle-list menu when folderId is 0 or
        // less.
        bottomHandleListView.setHandleList(CommonConfig.DOC_HANDLE_LIST);
    }

    // 加载文档
    public final void loadDocs() {
        // 列表所属的登录用户(onUserChanged 据此判断是否重新加载)
        currentUser = UserConfig.userBean;
        // 获取本地文档
        docs = DaoManager.getInstance(getActivity()).queryDocs(folderId, keyWord, null);
        // queryDocs is asked for folderId's rows, filtered by keyWord when it is set. A null
        // result becomes an empty list, so the size checks below and in the handler never meet
        // null.
        if (docs == null) {
            docs = new ArrayList<>();
        }

        if (docs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // 选择模式下只保留可选的文档类型
        if (isShowMode) {
            // In picking mode only non-null docs of types 1, 2, 5 and 9 stay. Removing at i shifts
            // the next item into i, so i and count are both stepped back: for types [3, 1] the
            // type 3 doc is removed, i returns to 0, and the type 1 doc is then checked and kept.
            for (int i = 0, count = docs.size(); i < count; i++) {
                if (docs.get(i) == null
                        || (docs.get(i).getType() != 1
                        && docs.get(i).getType() != 2
                        && docs.get(i).getType() != 5
                        && docs.get(i).getType() != 9)) {

                    docs.remove(i);
                    i = i - 1;
                    count--;
                }
            }
        }

        // A fresh adapter replaces the old one, so banner items already in bannerData are applied
        // again at the end; without that, a refresh would drop the banner until the next banner
        // message.
        adapter = new LocalDocAdapter(getActivity(), docs
                , this, isShowMode, null);
        recyclerView.setAdapter(adapter);
        adapter.setLoaded(true);
        applyBannerItemsToAdapter();
    }

    private void loadBanner() {
        // Search results and picking mode show no banner, so neither the cache nor the network is
        // read.
        if (isShowMode || keyWord != null) {
            return;
        }
        // 获取本地缓存
        String docString = DiskLruCacheUtils.read(getActivity(), "doc_data_key");
        // A cached banner is parsed and posted to uiHandler, so it goes through the same check and
        // adapter update as a network response.
        if (!TextUtils.isEmpty(docString)) {
            bannerData = new Gson().fromJson(docString, BannerListsBean.class);
            if (bannerData != null) {
                pendingMessage = new Message();
                pendingMessage.what = MSG_LOAD_BANNER;
                pendingMessage.obj = bannerData;
                uiHandler.sendMessage(pendingMessage);
            }
        }

        // 没有缓存时获取banner数据
        if (bannerData == null) {
            // The network is asked only when no cache could be parsed; onResponse turns the reply
            // into the same MSG_LOAD_BANNER message.
            request(((ApiAskService) apiService).getBannerLists(String.valueOf(6)), 0);
        }
    }


    @Override
    public void setLayout() {
        // Layout inflated for this fragment.
        layoutId = R.layout.fragment_local_doc;
    }

    /**
     * 处理事件
     *
     * @param msg 消息
     */
    public Boolean onHandleEvent(HandleEventMsg msg) {
        // Returns true only when a list change was queued on uiHandler; the list itself changes
        // later, when the message is handled.
        if (msg == null) {
            return false;
        }

        // INSERT and UPDATE both go through upsert. MOVE, DEL and ABAN remove the row. Any other
        // type or a null message returns false.
        if (msg.getType() != HandleEventMsg.Type.INSERT                                                 // 新增
                && msg.getType() != HandleEventMsg.Type.UPDATE) {                                       // 修改
            if (msg.getType() == HandleEventMsg.Type.MOVE                                               // 移动
                    || msg.getType() == HandleEventMsg.Type.DEL                                         // 删除
                    || msg.getType() == HandleEventMsg.Type.ABAN) {                                     // 放弃
                return removeDocByPath(msg.getDocKey());                                                // 删除文档
            }

            return false;
        }

        // upsertDocByPath reloads the row from DaoManager and queues it only when it belongs to
        // folderId, so an update to a doc of another folder changes nothing here.
        return upsertDocByPath(msg.getDocKey());
    }

    @Override
    public void initData() {
        // Reads the host activity's extras and sets up the list and the refresh spinner;
        // recyclerView and swipeRefreshLayout must already have been found by initView.
        folderId = getActivity().getIntent().getLongExtra("folderId", 1);
        isShowMode = getActivity().getIntent().getBooleanExtra("isShow", false);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The spinner starts at offset 0 and ends 120 pixels from the top.
        swipeRefreshLayout.setProgressViewOffset(false, 0, 120);
        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.tab_press),
                ContextCompat.getColor(getActivity(), R.color.theme_blue_pressed));
    }

    @Override
    public void onItemClick(View view, int position) {
        // For the banner view, position indexes the banner items, not docs. Opening is passed to
        // the host activity, and host activities other than the two checked here ignore the click.
        if (view.getId() == R.id.bannerExercises) {
            List<BannerItemBean> bannerItemBeans = adapter.getBannerItems();
            if (bannerItemBeans == null || bannerItemBeans.size() == 0) {
                return;
            }

            if (position >= 0 && position < bannerItemBeans.size()) {
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).openBannerItem(bannerItemBeans.get(position));
                } else if (getActivity() instanceof FolderDocsActivity) {
                    ((FolderDocsActivity) getActivity()).openBannerItem(bannerItemBeans.get(position));
                }
            }
        } else if (view.getId() == R.id.rlDocItem) {
            // 点击列表
            if (docs == null || docs.size() == 0) {
                // For a document row, position is used directly as an index into docs.
                return;
            }

            if (position < 0 || position >= docs.size()) {
                return;
            }

            // 正在操作时不允许操作
            if (operating) {
                return;
            }
            // The flag is set before restoreDoc and cleared 50 ms later, whatever restoreDoc
            // returns.
            operating = true;
            // Uses the app's own DaoManager, a different class from the imported one; a false
            // result stops the click.
            boolean islocal = cn.zallevan.mobile.word.dao.DaoManager.getInstance(getActivity())
                    .restoreDoc(getActivity(), docs.get(position));
            uiHandler.sendEmptyMessageDelayed(CLEAR_HANDLE_FLAG, 50);
            if (!islocal) {
                return;
            }
            // The chosen doc's key goes back to the caller with result code 10001, marked as not a
            // cloud doc, and the picker closes.
            if (isShowMode) {
                intent = new Intent();
                intent.putExtra("key", docs.get(position).getDocKey());
                intent.putExtra("isCloud", false);
                getActivity().setResult(10001, intent);
                getActivity().finish();

            } else {
                // In the recycle list the doc is not opened; confirming the dialog restores it
                // through the MSG_RESTORE_DOC branch of onDialogConfirm.
                if (folderId <= 0) {
                    selectedIndex = position;
                    showConfirmDialog("操作提醒", "此" + DocUtils.getDocTypeName(docs.get(position).getType()) + "需恢复后操作？"
                            , "取消", "恢复", Color.parseColor("#282828"), MSG_RESTORE_DOC);
                    return;
                }
                // 开启文档
                launchDocActivity(docs.get(position), false);
            }

        } else if (view.getId() == R.id.ibtnMore) {
            if (docs == null || docs.size() == 0) {
                return;
            }

            if (position < 0 || position >= docs.size()) {
                return;
            }
            // Saved for the menu choice, which is handled later in onBottomHandleSelected.
            selectedIndex = position;
            bottomHandleListView.setHandleTitle(docs.get(position).getTitle());

            // The recycle list gets its own set of menu entries.
            if (folderId <= 0) {
                bottomHandleListView.setHandleList(CommonConfig.RECYCLE_DOC_HANDLE_LIST);
            } else {
                bottomHandleListView.setHandleList(CommonConfig.DOC_HANDLE_LIST);
            }
            new XPopup.Builder(getActivity())
                    .isDestroyOnDismiss(true)
                    .asCustom(bottomHandleListView).show();
        }
    }

    // 启动文档
    public final void launchDocActivity(NorsavioLocalDoc doc, boolean share) {
        // Opens the editor or viewer for a doc; share adds an "isShare" extra. Nothing is started
        // when the doc is null, its info row is absent, or its type has no screen in the branch
        // taken.
        if (doc == null) {
            return;
        }

        // Cleared so that an intent left from an earlier call is never started when no branch
        // below builds one.
        intent = null;

        // 查询文档信息
        NorsavioLocalDocInfo localDocInfo = DaoManager.getInstance(getActivity()).getLocalDocInfo(doc.getId());
        if (localDocInfo == null) {
            return;
        }

        // Docs flagged by isKdoc open KdocActivity with their own id, for types 1 to 5 only.
        if (localDocInfo.isKdoc()) {
            if (doc.getType() == 1
                    || doc.getType() == 2
                    || doc.getType() == 3
                    || doc.getType() == 4
                    || doc.getType() == 5) {
                intent = new Intent(getActivity(), KdocActivity.class);
                intent.putExtra("docId", doc.getId());
            }
        } else {
            if (doc.getType() == 4
                    || doc.getType() == 1
                    || doc.getType() == 5) {
                // Other docs of types 1, 4 and 5 are first inserted again through insertDoc under
                // this folder. The editor is started with the returned id, and a result of 0 or
                // less opens nothing.
                long localDocId = DaoManager.getInstance(getActivity()).insertDoc(doc.getDocKey()
                        , doc.getTitle(), doc.getType(), folderId);
                if (localDocId > 0) {
                    // 启动编辑界面
                    if (doc.getType() == 4) {
                        // 没有缓存时按导入打开
                        String docKeyCache = DiskLruCacheUtils.read(getActivity(), doc.getDocKey());
                        // Type 4 opens the sheet editor, as an import when the disk cache has no
                        // entry under the doc key; types 1 and 5 open MarkEditActivity.
                        intent = new Intent(getActivity(), SheetEditActivity.class);
                        intent.putExtra("themeColor", "#1fbb7d");
                        intent.putExtra("isImport", TextUtils.isEmpty(docKeyCache));
                    } else {
                        intent = new Intent(getActivity(), MarkEditActivity.class);
                        intent.putExtra("isExtSquire", true);
                    }
                    intent.putExtra("docId", localDocId);

                    // When the doc's old id is still in the database, its row is removed from the
                    // list after 500 ms. Separately, an INSERT event for the key with Way.CLOUD is
                    // always posted on EventBus after 500 ms once insertDoc succeeded.
                    if (DaoManager.getInstance(getActivity()).hasDoc(doc.getId())) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                removeDocByPath(doc.getDocKey());
                            }
                        }, 500);
                    }

                    // 发送本地文件 => 云空间
                    postHandleEvent(doc.getDocKey()
                            , HandleEventMsg.Way.CLOUD
                            , HandleEventMsg.Type.INSERT, 500);
                }
            }
        }

        // The share extra is added only when true; calls that open without sharing leave it out.
        if (intent != null) {
            if (share) {
                intent.putExtra("isShare", share);
            }
            startIntent(intent);
        }

    }

    @Override
    public void onBottomHandleSelected(int id) {
        // Menu ids: 1 opens or shares, 2 opens the folder manager, 3 renames, 5 asks to delete, 6
        // asks to restore; other ids do nothing.
        if (id == 1) {
            // 打开文档
            openSelectedDoc();
        } else if (id == 2) {
            // 文件夹管理
            if (selectedIndex <= -1 || selectedIndex >= docs.size()) {
                return;
            }
            intent = new Intent(getActivity(), FolderManagerActivity.class);
            intent.putExtra("docId", docs.get(selectedIndex).getId());
            intent.putExtra("isCloud", false);
            startIntent(intent);
        } else if (id == 3) {
            // 重命名
            renameDoc();
        } else if (id == 5) {
            // 删除
            if (selectedIndex <= -1 || selectedIndex >= docs.size()) {
                return;
            }
            showConfirmDialog("删除提醒", "确定要删除此" + DocUtils.getDocTypeName(docs.get(selectedIndex).getType()) + "？"
                    , "取消", "删除", Color.parseColor("#fd3456"), MSG_REMOVE_DOC);
        } else if (id == 6){
            if (selectedIndex < 0 || selectedIndex >= docs.size()) {
                return;
            }
            showConfirmDialog("操作提醒", "确定要恢复此" + DocUtils.getDocTypeName(docs.get(selectedIndex).getType()) + "？"
                    , "取消", "恢复", Color.parseColor("#282828"), MSG_RESTORE_DOC);
        }
    }

    /**
     * 打开选择的
     */
    private void openSelectedDoc() {
        // Same bounds check and 50 ms guard as a row click, since the menu may be used after the
        // list changed.
        if (selectedIndex <= -1 || selectedIndex >= docs.size()) {
            return;
        }

        if (operating) {
            return;
        }
        operating = true;

        boolean isLocal = cn.zallevan.mobile.word.dao.DaoManager.getInstance(getActivity())
                .restoreDoc(getActivity(), docs.get(selectedIndex));
        uiHandler.sendEmptyMessageDelayed(CLEAR_HANDLE_FLAG, 50);
        if (!isLocal) {
            return;
        }

        // An unsaved doc is not shared; the dialog offers to open it through the MSG_OPEN_DOC
        // branch of onDialogConfirm, which opens it without sharing.
        if (!docs.get(selectedIndex).isSaved()) {
            showConfirmDialog("操作提醒"
                    , "当前" + DocUtils.getDocTypeName(docs.get(selectedIndex).getType()) + "未保存，请先保存！"
                    , "取消", "查看", Color.parseColor("#282828"), MSG_OPEN_DOC);
            return;
        }

        NorsavioLocalDocInfo docInfo = DaoManager.getInstance(getActivity())
                .getLocalDocInfo(docs.get(selectedIndex).getId());

        // The membership check applies only when the doc info has no positive VIP end time. If it
        // has one, or the user has an active membership, the method goes on.
        if (docInfo == null || docInfo.getVipEndTime() == null
                || docInfo.getVipEndTime() <= 0) {
            // 非会员时提示加入会员
            if (UserUtils.getActiveUserVip() == null) {
                tipTitle = "非会员提醒";
                tipMessage = "此功能会员用户独享使用";
                tipSubtitle = "";
                joinButtonText = "加入会员";
                showJoinVipTips();
                return;
            }
        }

        // 获取文档路径
        String docPath = DocUtils.getDocDir(getActivity(), docs.get(selectedIndex).getType())
                + docs.get(selectedIndex).getDocKey() + "/"
                + docs.get(selectedIndex).getTitle();
        // The suffix comes from the doc info when set, else the default for the type. With title
        // "report" and info suffix "docx", the file path is the type's directory plus the doc key,
        // then "/report", then ".docx".
        String suffix = docInfo != null && !TextUtils.isEmpty(docInfo.getSuffix()) ? "." + docInfo.getSuffix() : DocUtils.getDocSuffix(docs.get(selectedIndex).getType());
        String filePath = docPath + suffix;

        // A downloaded file that exists on disk is offered in the share popup; otherwise
        // launchDocActivity is called with share set to true.
        if (docs.get(selectedIndex).isDownloaded()
                && FileUtils.isFileExists(filePath)) {
            shareDocView.setFilePath(filePath);
            new XPopup.Builder(getActivity())
                    .asCustom(shareDocView).show();

        } else {
            launchDocActivity(docs.get(selectedIndex), true);
        }
    }

    private void showJoinVipTips() {
        vipTipsView.reset();
        vipTipsView.setTips(tipTitle, tipMessage, tipSubtitle, joinButtonText);
        // The tip view is reused for every showing, and its buy button is hidden each time.
        vipTipsView.setBuyVisibility(View.GONE);
        new XPopup.Builder(getActivity()).asCustom(vipTipsView).show();
    }

    @Override
    public void onVipTipsDismissed() {

    }

    /**
     * Handles the confirm button of dialogs opened with showConfirmDialog; way is the code that
     * was passed when the dialog was shown.
     */
    @Override
    public void onDialogConfirm(int way) {
        // 删除文档
        if (way == MSG_REMOVE_DOC) {
            if (selectedIndex <= -1 || selectedIndex >= docs.size()) {
                return;
            }

            // In the recycle list, delete is permanent: the file is removed from disk, then the
            // database row, then the list row. When hasDoc returns false, a failure toast is shown
            // instead.
            if (folderId <= 0) {
                boolean isLocal = DaoManager.getInstance(getActivity()).hasDoc(docs.get(selectedIndex).getId());
                if (isLocal) {
                    String path = DocUtils.getDocDir(getActivity(), docs.get(selectedIndex).getType())
                            + docs.get(selectedIndex).getDocKey() + "/"
                            + docs.get(selectedIndex).getTitle();
                    // 获取文档信息
                    NorsavioLocalDocInfo docInfo = DaoManager.getInstance(getActivity()).getLocalDocInfo(docs.get(selectedIndex).getId());
                    // Built the same way as in openSelectedDoc: type directory, doc key, "/",
                    // title, then the info suffix or the type default.
                    String pathName = path + (docInfo != null && !TextUtils.isEmpty(docInfo.getSuffix()) ? "." + docInfo.getSuffix() : DocUtils.getDocSuffix(docs.get(selectedIndex).getType()));
                    // 存在文件则删除
                    if (FileUtils.isFileExists(pathName)) {
                        FileUtils.deleteFile(pathName);
                    }
                    DaoManager.getInstance(getActivity()).deleteLocalDoc(docs.get(selectedIndex).getId());
                    // 移除列表中项
                    removeDocByPath(docs.get(selectedIndex).getDocKey());
                    ToastUtils.show(getActivity(), "删除成功");
                } else {
                    ToastUtils.show(getActivity(), "删除失败，请重试！");
                }
            } else {
                // In a normal folder, delete moves the doc to folder 0, the recycle list, and the
                // row leaves this list only when updateFolder returns non-null.
                if (DaoManager.getInstance(getActivity())
                        .updateFolder(docs.get(selectedIndex).getId(), 0L) != null) {
                    removeDocByPath(docs.get(selectedIndex).getDocKey());
                }
            }
        }
        // 打开文档
        else if (way == MSG_OPEN_DOC) {
            if (selectedIndex <= -1 || selectedIndex >= docs.size()) {
                return;
            }
            launchDocActivity(docs.get(selectedIndex), false);
        } else if (way == MSG_RESTORE_DOC) {
            // Restore only applies in the recycle list.
            if (folderId > 0){
                return;
            }

            if (selectedIndex <= -1 || selectedIndex >= docs.size()) {
                return;
            }

            // 恢复文档
            if (DaoManager.getInstance(getActivity())
                    .updateFolder(docs.get(selectedIndex).getId(), 1L) != null) {
                // The doc was moved to folder 1, the default folder. removeDocByPath only queues
                // the removal, so docs.get(selectedIndex) below still reads the restored doc.
                removeDocByPath(docs.get(selectedIndex).getDocKey());
                ToastUtils.show(getActivity(), "恢复成功");

                // An UPDATE event for the key with Way.LOCAL is posted on EventBus so other
                // subscribers learn of the restore.
                HandleEventMsg handleEventMsg = new HandleEventMsg();
                handleEventMsg.setDocKey(docs.get(selectedIndex).getDocKey());
                handleEventMsg.setWay(HandleEventMsg.Way.LOCAL);
                handleEventMsg.setType(HandleEventMsg.Type.UPDATE);
                EventBus.getDefault().post(handleEventMsg);
            } else {
                ToastUtils.show(getActivity(), "恢复失败，请重试！");
            }

        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void setListeners() {
        // The fragment itself answers the row menu and the membership tip.
        bottomHandleListView.setOnBottomHandleListener(this);
        vipTipsView.setOnVipListener(this);

        // 下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull waits 500 ms, reloads the list and the adapter from the database, and
                // then stops the spinner; bannerData is kept and applied to the new adapter.
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        LocalDocFragment.this.loadDocs();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onUserChanged() {
        if (UserConfig.userBean != null) {
            // The list reloads only when the signed-in identity changes, meaning a different
            // unionid or id. After a log-out it reloads with the documents of no user.
            if (currentUser == null
                    || !currentUser.getUnionid().equals(UserConfig.userBean.getUnionid())
                    || currentUser.getId() != UserConfig.userBean.getId()) {
                emptyView.setVisibility(View.GONE);
                loadDocs();
            }
        } else if (currentUser != null) {
            loadDocs();
        }
        // Stored even when nothing was reloaded, so the next change is compared with the latest
        // user.
        currentUser = UserConfig.userBean;
    }


    @Override
    public void onResponse(Response response, int requestID, Object tag) {
        // Base class handling runs first. A successful reply with a body is posted; only a
        // BannerListsBean sets what to MSG_LOAD_BANNER, and any other body leaves what at 0, so
        // the handler ignores it.
        super.onResponse(response, requestID, tag);
        if (response.isSuccessful()) {
            if (response.body() != null) {
                // 更新banner
                pendingMessage = new Message();
                pendingMessage.obj = response.body();
                if (response.body() instanceof BannerListsBean) {
                    pendingMessage.what = MSG_LOAD_BANNER;
                }
                uiHandler.sendMessage(pendingMessage);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    // 查询当前文档索引
    private int indexOfDoc(String path) {
        // Linear search by doc key: returns the first match, skips null entries, and gives -1 for
        // a null or empty list or when nothing matches.
        if (docs == null || docs.size() == 0) {
            return -1;
        }

        for (int i = 0, count = docs.size(); i < count; i++) {
            if (docs.get(i) == null || !docs.get(i).getDocKey().equals(path)) {
                continue;
            }
            return i;
        }

        return -1;
    }


    // 从列表中移除文档
    private Boolean removeDocByPath(String path) {
        // Returns true when a removal was queued; the index is taken now and checked again by the
        // handler.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        int index = indexOfDoc(path);
        if (index < 0) {
            return false;
        }

        pendingMessage = new Message();
        pendingMessage.what = MSG_REMOVE_DOC;
        pendingMessage.arg1 = index;

        uiHandler.sendMessage(pendingMessage);
        return true;
    }

    // 插入或移动到列表顶部
    private Boolean upsertDocByPath(String path) {
        // Empty keys, keys without a database row, and docs of another folder return false and
        // queue nothing.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        NorsavioLocalDoc localDoc = DaoManager.getInstance(getActivity()).getLocalDoc(path);
        if (localDoc == null) {
            return false;
        }

        if (localDoc.getFolderId() != folderId) {
            return false;
        }

        // A doc already listed is moved to the top as its freshly loaded copy, so a changed title
        // shows; a doc not yet listed is inserted at the top.
        int index = indexOfDoc(path);
        pendingMessage = new Message();
        pendingMessage.obj = localDoc;
        if (index > -1) {
            pendingMessage.arg1 = index;
            pendingMessage.what = MSG_MOVE_DOC;
        } else {
            pendingMessage.what = MSG_INSERT_DOC;
        }

        uiHandler.sendMessage(pendingMessage);
        return true;
    }

    /**
     * Builds a HandleEventMsg and posts it on EventBus after delay milliseconds, from uiHandler's
     * thread.
     */
    private void postHandleEvent(String docKey
            , HandleEventMsg.Way way
            , HandleEventMsg.Type type
            , long delay) {

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HandleEventMsg handleEventMsg = new HandleEventMsg();
                handleEventMsg.setDocKey(docKey);
                handleEventMsg.setWay(way);
                handleEventMsg.setType(type);

                EventBus.getDefault().post(handleEventMsg);
            }
        }, delay);

    }

    // 重命名
    private void renameDoc() {
        // Asks for a new name in an input popup prefilled with the current title; selectedIndex is
        // read again when the name is confirmed.
        if (selectedIndex <= -1 || selectedIndex >= docs.size()) {
            return;
        }
        String kindName = DocUtils.getDocTypeName(docs.get(selectedIndex).getType());
        popupView = new XPopup.Builder(getActivity())
                .autoOpenSoftInput(true)
                .moveUpToKeyboard(false)
                .asInputConfirm("" + kindName + "名称", null, docs.get(selectedIndex).getTitle()
                        , "请输入" + kindName + "名称"
                        , new OnInputConfirmListener() {

                    @Override
                    public void onConfirm(String text) {

                        // Blank or whitespace-only names are refused with a toast, and nothing is
                        // changed.
                        if (TextUtils.isEmpty(text)
                                || TextUtils.isEmpty(text.trim())) {
                            ToastUtils.show(getActivity(), "请输入" + kindName + "名称");
                            return;
                        }
                        // 名称未改变时不做任何修改
                        if (text.equals(docs.get(selectedIndex).getTitle())) {
                            // The same name leaves file and database untouched.
                            ToastUtils.show(getActivity(), kindName + "名称未改变");
                            return;
                        }

                        // 获取文档路径
                        String docPath = DocUtils.getDocDir(getActivity(), docs.get(selectedIndex).getType())
                                + docs.get(selectedIndex).getDocKey() + "/";
                        // 获取文档信息
                        NorsavioLocalDocInfo docInfo = DaoManager.getInstance(getActivity()).getLocalDocInfo(docs.get(selectedIndex).getId());
                        // The new and old paths differ only in the title part; both use the info
                        // suffix when set, else the type default.
                        String pathName = docPath + text + (docInfo != null && !TextUtils.isEmpty(docInfo.getSuffix()) ? "." + docInfo.getSuffix() : DocUtils.getDocSuffix(docs.get(selectedIndex).getType()));
                        String oldPathName = docPath + docs.get(selectedIndex).getTitle() + (docInfo != null && !TextUtils.isEmpty(docInfo.getSuffix()) ? "." + docInfo.getSuffix() : DocUtils.getDocSuffix(docs.get(selectedIndex).getType()));

                        // 进行重命名
                        if (FileUtils.isFileExists(pathName)) {
                            // A file already at the new path is deleted so that it cannot block
                            // the rename.
                            FileUtils.deleteFile(pathName);
                        }

                        // With no file on disk, only the database name changes, and
                        // upsertDocByPath moves the renamed row to the top.
                        if (!FileUtils.isFileExists(oldPathName)) {
                            DaoManager.getInstance(getActivity()).updateDocName(docs.get(selectedIndex).getId(), text);
                            upsertDocByPath(docs.get(selectedIndex).getDocKey());
                            popupView.dismiss();
                            return;
                        }

                        // The database name changes only after the file rename succeeds; the popup
                        // is dismissed either way.
                        boolean result = FileUtils.rename(oldPathName, pathName);
                        if (result) {
                            DaoManager.getInstance(getActivity()).updateDocName(docs.get(selectedIndex).getId(), text);
                            upsertDocByPath(docs.get(selectedIndex).getDocKey());
                        }
                        popupView.dismiss();
                    }
                }, new OnCancelListener() {

                    @Override
                    public void onCancel() {
                    }
                }, 0, 30)
                .show();
    }

    /**
     * Sends the items of the first banner group whose id is 6 to the adapter; with no such group,
     * the adapter keeps whatever it had.
     */
    public final void applyBannerItemsToAdapter() {
        if (bannerData == null || bannerData.getData() == null || bannerData.getData().size() == 0) {
            return;
        }


        // This local name shadows the field, so the loop walks the group list, not the response
        // object.
        List<BannerBean> bannerData = this.bannerData.getData();
        for (BannerBean item : bannerData) {
            if (item != null && item.getId() == 6) {
                adapter.setBannerItems(item.getItems());
                break;
            }
        }
    }

    /**
     * 搜索关键词(SearchDocActivity 的结果列表, 不显示 banner); null 时列出文件夹中全部文档
     */
    public String keyWord;
}
