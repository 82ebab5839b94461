/*
 * Lists document folders for managing, browsing or picking a move target, merging folders returned
 * by the server with folders kept only in the local database. The launching intent sets the mode:
 * a docId above 0 means a document is being moved, isShow means browsing, and otherwise folders
 * can be created, renamed and deleted. Each server call goes through sendRequest, and onResponse
 * wraps the response body in a Message whose code is chosen by the body's class. The handler then
 * applies that result to folderList, the local database and the adapter. selectedPosition is set
 * on each row click and is read later by the menu, the dialogs, the name popup and the responses,
 * so each of these acts on the row tapped last.
 */
package cn.zallevan.mobile.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.FolderBean;
import cc.norsavio.lib.bean.FolderCreateBean;
import cc.norsavio.lib.bean.FolderDeleteBean;
import cc.norsavio.lib.bean.FolderListsBean;
import cc.norsavio.lib.bean.FolderUpdateBean;
import cc.norsavio.lib.bean.UpdateDocBean;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.TimeUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;
import cc.norsavio.viewlib.view.BottomHandleListView;
import cc.norsavio.viewlib.view.EmptyView;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.adapter.FolderAdapter;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Row clicks from FolderAdapter arrive in onItemClick, and choices from the bottom menu arrive in
 * onBottomHandleSelected. Both of these work on the row stored in selectedPosition.
 */
public class FolderManagerActivity extends BaseActivity implements OnRecyclerViewItemClickListener, BottomHandleListView.OnBottomHandleListener {

    /**
     * Handler message codes. MSG_FOLDER_DELETE and MSG_DOC_UPDATE also serve as dialog types in
     * onDialogConfirm.
     */
    public static final int MSG_FOLDER_LISTS = 20001;
    public static final int MSG_FOLDER_CREATE = 20002;
    public static final int MSG_FOLDER_UPDATE = 20003;
    public static final int MSG_FOLDER_DELETE = 20004;
    public static final int MSG_DOC_UPDATE = 20005;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * When true, the list only opens folders: initData adds no create button, and the head entry
     * is the root folder instead of the recycle folder.
     */
    private boolean isShow = false;
    /**
     * Index where created and renamed entries are inserted. A value of 1 keeps them just below the
     * head entry at index 0, and removeDocFolderFromList drops it to 0 when it removes that head
     * entry.
     */
    private int insertIndex = 1;
    /**
     * Row chosen by the last onItemClick. The update, delete and doc-move responses read it when
     * they arrive, so it must still point to the same row by then.
     */
    private int selectedPosition;
    /**
     * A value above 0 puts the screen in move mode. The default of 0 from initData means no
     * document is being moved.
     */
    private long docId;
    /**
     * Chooses whether docId is looked up as a cloud doc or a local doc. When it is true,
     * local-only folders are not merged into the list.
     */
    private boolean isCloud;

    private FolderAdapter folderAdapter;
    private BottomHandleListView bottomHandleList;
    /**
     * Snapshot of local folders taken in requestFolderLists before each list request. It is merged
     * in when that request's response is handled.
     */
    private List<NorsavioFolder> localFolders;
    private List<FolderBean> folderList;
    private EmptyView emptyView;

    private Message pendingMessage;
    private BasePopupView popupView;

    /**
     * The last response body of each kind, kept from handleMessage.
     */
    private FolderListsBean listsBean;
    private FolderCreateBean createBean;
    private FolderUpdateBean updateBean;
    private FolderDeleteBean deleteBean;
    private UpdateDocBean docUpdateBean;

    //首次创建后跳转到文件列表

    private Boolean creatingFlag = false;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_folder_manager);
    }

    @Override
    public void initData() {
        // The intent extras fix the mode for the life of the activity. Nothing else in this class
        // writes docId, isCloud or isShow.
        docId = getIntent().getLongExtra("docId", 0);
        isCloud = getIntent().getBooleanExtra("isCloud", false);
        isShow = getIntent().getBooleanExtra("isShow", false);
        // The title follows the same priority as the mode checks elsewhere: move mode first, then
        // show mode, then manage mode.
        if (docId > 0) {
            setTitleText(getString(R.string.folder_move));
        } else {
            if (isShow) {
                setTitleText(getString(R.string.folder_show));
            } else {
                setTitleText(getString(R.string.folder_manager));
            }
        }
        // This uses recyclerView and refreshLayout, so initView must already have run when
        // initData is called.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The spinner's end offset is 42dp converted to pixels, plus 120 pixels.
        refreshLayout.setProgressViewOffset(false, 0, (int) DisplayUtils.dp2px(this, 42) + 120);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.tab_press), ContextCompat.getColor(this, R.color.theme_blue_pressed));
        //如果不是只显示，则显示新建按钮
        if (!isShow){
            titleBar.setIconAppMore(R.mipmap.icon_create_dark);
        }
    }

    @Override
    public void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerFolders);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        // The menu view is built here, filled with handle options in initLogic and given its
        // listener in initListener.
        bottomHandleList = new BottomHandleListView(this);
    }

    @Override
    public void initLogic() {
        folderList = new ArrayList<>();
        // The adapter's last flag is true in move mode and in show mode, and false only in manage
        // mode.
        folderAdapter = new FolderAdapter(this, folderList, this, docId > 0 ? true : isShow);
        recyclerView.setAdapter(folderAdapter);
        // First load of the list. Each later reload comes from a pull to refresh.
        requestFolderLists(2);
        bottomHandleList.setHandleList(CommonConfig.FOLDER_HANDLE_LIST);
    }

    @Override
    public void initListener() {
        bottomHandleList.setOnBottomHandleListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 500 ms after the pull. The spinner keeps running until the
                // list response or a failed response stops it in onResponse.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestFolderLists(0);
                    }
                }, 500);
            }
        });
    }

    /**
     * This field is built during construction on the thread that creates the activity. Every
     * message sent from onResponse is therefore handled on that thread's looper, where the views
     * may be changed.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_FOLDER_LISTS:
                    // The list is rebuilt from scratch. The head entry is added even when the
                    // response reports a failure, so the list always has at least that entry.
                    folderList.clear();
                    if (docId <= 0 && !isShow) {
                        folderList.add(CommonConfig.RECYCLE_FOLDER);
                    } else {
                        folderList.add(CommonConfig.ROOT_FOLDER);
                    }
                    listsBean = (FolderListsBean) msg.obj;
                    if (listsBean != null && listsBean.getStateCode() == 0) {
                        if (listsBean.getData() != null) {
                            // Sync runs before addAll because syncFoldersToLocal sets the local id
                            // on these same bean objects, and the adapter and click handlers rely
                            // on that id.
                            syncFoldersToLocal(listsBean.getData());
                            folderList.addAll(listsBean.getData());
                        }
                        if (!isCloud) {
                            // Local-only entries get id -1 and are placed by update time among the
                            // server entries already in the list.
                            insertLocalFoldersIntoList();
                        }
                        if (docId > 0) {
                            // In move mode, the folder that already holds the document is removed
                            // so it cannot be picked as the target.
                            removeDocFolderFromList();
                        }
                    }
                    if (folderList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    folderAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    break;
                case MSG_FOLDER_CREATE:
                    createBean = (FolderCreateBean) msg.obj;
                    if (createBean != null) {
                        if (createBean.getStateCode() == 0) {
                            if (createBean.getData() != null) {
                                // The lookup is by name only, because an id of -1 never passes the
                                // id test in indexOfFolder. A match means a local-only entry with
                                // this name was just created on the server, so it keeps its row
                                // and only gains the server id.
                                int index = indexOfFolder(createBean.getData().getName(), -1);
                                if (index >= 0) {
                                    DaoManager.getInstance(FolderManagerActivity.this).updateFolderServerId(
                                            folderList.get(index).getLocalId(),
                                            createBean.getData().getId());
                                    // With a real server id, the entry no longer counts as
                                    // local-only, so a later tap opens it instead of creating it
                                    // again.
                                    folderList.get(index).setId(createBean.getData().getId());
                                    //直接跳转到文件列表
                                    if (creatingFlag) {
                                        intent = new Intent(FolderManagerActivity.this, FolderDocsActivity.class);
                                        intent.putExtra("folderId", folderList.get(index).getLocalId());
                                        intent.putExtra("isShow", isShow);
                                        intent.putExtra("isCloud", isCloud);
                                        openIntentForResult(intent);
                                    }
                                } else {
                                    // No row has this name, so it is a new folder: it is stored
                                    // locally with its parsed create time and inserted at
                                    // insertIndex.
                                    ToastUtils.show(FolderManagerActivity.this, "创建成功");
                                    recyclerView.scrollToPosition(0);
                                    NorsavioFolder folder = DaoManager.getInstance(FolderManagerActivity.this).addFolder(
                                            createBean.getData().getName(),
                                            createBean.getData().getId(),
                                            TimeUtils.parseTime(createBean.getData().getCreateTime())
                                    );
                                    if (folder != null) {
                                        // The new row takes the local database id, which opening,
                                        // renaming and deleting it later depend on.
                                        createBean.getData().setLocalId(folder.getId());
                                    }
                                    folderList.add(insertIndex, createBean.getData());
                                    folderAdapter.notifyItemInserted(insertIndex);
                                }
                            }
                            // Every row is rebound because inserting shifts the positions that the
                            // adapter hands back to onItemClick.
                            folderAdapter.notifyItemRangeChanged(0, folderList.size());
                            if (folderList.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.show(FolderManagerActivity.this, "创建失败，请重试！");
                        }
                    }
                    creatingFlag = false;
                    break;
                case MSG_FOLDER_UPDATE:
                    updateBean = (FolderUpdateBean) msg.obj;
                    if (updateBean != null) {
                        if (updateBean.getStateCode() == 0) {
                            ToastUtils.show(FolderManagerActivity.this, "保存成功");
                            if (updateBean.getData() != null) {
                                // Once the server confirms, the local row is renamed by the
                                // selected entry's local id.
                                DaoManager.getInstance(FolderManagerActivity.this).renameFolder(
                                        folderList.get(selectedPosition).getLocalId(),
                                        updateBean.getData().getName());
                                // A renamed folder is moved to insertIndex. For example, with
                                // selectedPosition 4 and insertIndex 1, the entry is removed at 4,
                                // re-added at 1 and reported as moved from 4 to 1.
                                if (selectedPosition == insertIndex) {
                                    folderList.get(selectedPosition).setName(updateBean.getData().getName());
                                    folderList.get(selectedPosition).setUpdateTime(updateBean.getData().getUpdateTime());
                                } else {
                                    FolderBean folderBean = folderList.remove(selectedPosition);
                                    folderBean.setName(updateBean.getData().getName());
                                    folderBean.setUpdateTime(updateBean.getData().getUpdateTime());
                                    folderList.add(insertIndex, folderBean);
                                    folderAdapter.notifyItemMoved(selectedPosition, insertIndex);
                                }
                                folderAdapter.notifyItemRangeChanged(0, folderList.size());
                                recyclerView.scrollToPosition(0);
                            }
                        } else {
                            ToastUtils.show(FolderManagerActivity.this, "保存失败，请重试！");
                        }
                    }
                    break;
                case MSG_FOLDER_DELETE:
                    deleteBean = (FolderDeleteBean) msg.obj;
                    if (deleteBean != null) {
                        if (deleteBean.getStateCode() == 0) {
                            ToastUtils.show(FolderManagerActivity.this, "删除成功");
                            // The local row and the list entry are deleted only after the server
                            // confirms. onDialogConfirm has already checked that the folder holds
                            // no docs.
                            DaoManager.getInstance(FolderManagerActivity.this).deleteFolder(folderList.get(selectedPosition).getLocalId());
                            folderList.remove(selectedPosition);
                            folderAdapter.notifyItemRemoved(selectedPosition);
                            folderAdapter.notifyItemRangeChanged(0, folderList.size());
                            if (folderList.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.show(FolderManagerActivity.this, "删除失败，请重试！");
                        }
                    }
                    break;
                case MSG_DOC_UPDATE:
                    docUpdateBean = (UpdateDocBean) msg.obj;
                    if (docUpdateBean != null) {
                        if (docUpdateBean.getStateCode() == 0) {
                            if (docUpdateBean.getData() != null) {
                                // The server returns the document key, which is passed on to the
                                // move events.
                                moveDocToFolder(docUpdateBean.getData().getK());
                            }
                        } else {
                            ToastUtils.show(FolderManagerActivity.this, "移动失败，请重试！");
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onItemClick(View view, int position) {
        // Guard against a stale position, for example one that arrives while the list is being
        // rebuilt.
        if (folderList == null || folderList.size() == 0 || position < 0 || position >= folderList.size()) {
            return;
        }
        // The position is stored before branching, because the dialogs and the menu act later on
        // it.
        selectedPosition = position;
        if (view.getId() == R.id.rlFolder) {
            //移动模式，点击有效
            if (docId > 0) {
                // The dialog type MSG_DOC_UPDATE sends a confirm on to moveSelectedDoc through
                // onDialogConfirm.
                showConfirmDialog("操作提醒", "确定要移动到此文件下？", "取消", "确定", Color.parseColor("#282828"), MSG_DOC_UPDATE);
            } else {
                //直接进入文件列表
                if (folderList.get(position).getId() >= 0) {
                    intent = new Intent(this, FolderDocsActivity.class);
                    intent.putExtra("folderId", folderList.get(position).getLocalId());
                    intent.putExtra("isShow", isShow);
                    intent.putExtra("isCloud", isCloud);
                    openIntentForResult(intent);
                } else {
                    // A local-only folder is first created on the server under its name. The
                    // create response then finds it by name and opens it, because creatingFlag is
                    // set. Entries with a local id of 1 or less are ignored.
                    if (folderList.get(position).getLocalId() > 1) {
                        creatingFlag = true;
                        requestCreateFolder(folderList.get(position).getName());
                    }
                }
            }
        } else if (view.getId() == R.id.ibtnMore) {
            bottomHandleList.setHandleTitle(folderList.get(position).getName());
            // The menu view is shown as a popup titled with the folder name, and the popup is
            // destroyed when dismissed.
            new XPopup.Builder(this)
                    .isDestroyOnDismiss(true)
                    .asCustom(bottomHandleList)
                    .show();
        }
    }

    @Override
    public void onBottomHandleSelected(int position) {
        // Option 1 renames and option 2 deletes the folder chosen in onItemClick.
        if (position == 1) {
            // Passing the current name puts the popup in rename mode, because showFolderNameInput
            // treats non-empty text as a rename.
            showFolderNameInput(folderList.get(selectedPosition).getName());
        } else if (position == 2) {
            // The dialog type MSG_FOLDER_DELETE sends a confirm on to the delete branch of
            // onDialogConfirm.
            showConfirmDialog("删除提醒", "确定要删除此文件？", "取消", "删除", Color.parseColor("#fd3456"), MSG_FOLDER_DELETE);
        }
    }

    @Override
    public void handleActivityResult(ActivityResult activityResult) {
        super.handleActivityResult(activityResult);
        // A child screen that returns result code 10001 with data has its result passed unchanged
        // to this screen's caller, and this screen closes.
        if (activityResult != null && activityResult.getResultCode() == 10001) {
            Intent intent = activityResult.getData();
            if (intent != null) {
                setResult(10001, intent);
                finish();
            }
        }
    }

    @Override
    public void onDialogConfirm(int type) {
        if (type == MSG_FOLDER_DELETE) {
            // A folder that holds any local docs, found by its local id, is never deleted.
            List<NorsavioLocalDoc> docs = DaoManager.getInstance(this).queryDocs(folderList.get(selectedPosition).getLocalId(), null, null);
            if (docs != null && docs.size() > 0) {
                ToastUtils.show(FolderManagerActivity.this, "此文件含有文档，不可删除");
            } else {
                // A folder with a server id above 1 also needs a cloud doc check. Its local row is
                // removed only when the server's delete response arrives.
                if (folderList.get(selectedPosition).getId() > 1) {
                    List<NorsavioDoc> folderDocs = DaoManager.getInstance(this).queryCloudDocs(folderList.get(selectedPosition).getLocalId(), null, null);
                    if (folderDocs != null && folderDocs.size() > 0) {
                        ToastUtils.show(FolderManagerActivity.this, "此文件含有文档，不可删除");
                    } else {
                        requestDeleteFolder();
                    }
                } else if (folderList.get(selectedPosition).getLocalId() > 1) {
                    DaoManager.getInstance(this).deleteFolder(folderList.get(selectedPosition).getLocalId());
                    folderList.remove(selectedPosition);
                    folderAdapter.notifyItemRemoved(selectedPosition);
                    folderAdapter.notifyItemRangeChanged(0, folderList.size());
                }
            }
        } else if (type == MSG_DOC_UPDATE) {
            moveSelectedDoc();
        }
    }

    @Override
    public void onAppMoreClick() {
        // Empty text puts the popup in create mode.
        showFolderNameInput("");
    }

    @Override
    public void onResponse(Response response, int method, Object extra) {
        super.onResponse(response, method, extra);
        // Unsuccessful responses and empty bodies are dropped, so no message reaches the handler
        // for them; only the refresh spinner is stopped.
        if (!response.isSuccessful()) {
            refreshLayout.setRefreshing(false);
            return;
        }
        if (response.body() == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // A new Message is built for each response, because the handler may still hold the
        // previous one.
        pendingMessage = new Message();
        pendingMessage.obj = response.body();
        // The code is chosen from the body's class. A body of any other class leaves what at 0,
        // which no case in handleMessage matches.
        if (response.body() instanceof FolderListsBean) {
            pendingMessage.what = MSG_FOLDER_LISTS;
        } else if (response.body() instanceof FolderCreateBean) {
            pendingMessage.what = MSG_FOLDER_CREATE;
        } else if (response.body() instanceof FolderUpdateBean) {
            pendingMessage.what = MSG_FOLDER_UPDATE;
        } else if (response.body() instanceof FolderDeleteBean) {
            pendingMessage.what = MSG_FOLDER_DELETE;
        } else if (response.body() instanceof UpdateDocBean){
            pendingMessage.what = MSG_DOC_UPDATE;
        }
        handler.sendMessage(pendingMessage);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 新建或重命名
     */
    private void showFolderNameInput(String text) {
        // Cleared before the builder reads it, so moveUpToKeyboard always receives false here. Empty text means
        // create; any other text means renaming the entry at selectedPosition.
        creatingFlag = false;
        popupView = new XPopup.Builder(this)
                .autoOpenSoftInput(true)
                .moveUpToKeyboard(creatingFlag)
                .asInputConfirm(
                        "文件名称",
                        null,
                        text,
                        "请输入文件夹名称",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String name) {
                                // A name made only of whitespace counts as empty.
                                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                                    ToastUtils.show(FolderManagerActivity.this, "请输入文件夹名称");
                                    return;
                                }
                                name = name.trim();
                                // These two names are refused because they belong to the fixed
                                // head entries.
                                if (name.equals("回收站") || name.equals("根目录")) {
                                    ToastUtils.show(FolderManagerActivity.this, "系统文件名称不可用");
                                    return;
                                }
                                // Duplicate names are checked against the local database, not
                                // against the list on screen.
                                NorsavioFolder existFolder = DaoManager.getInstance(FolderManagerActivity.this).getFolderByName(name);
                                if (!TextUtils.isEmpty(text)) {
                                    if (existFolder != null) {
                                        // Finding the selected folder's own row means the name did
                                        // not change. Finding any other row means the name is
                                        // taken.
                                        if (existFolder.getId().longValue() == folderList.get(selectedPosition).getLocalId()) {
                                            ToastUtils.show(FolderManagerActivity.this, "文件夹名称未改变");
                                        } else {
                                            ToastUtils.show(FolderManagerActivity.this, "文件夹名称已存在");
                                        }
                                        return;
                                    } else {
                                        // A server folder is renamed on the server first, and the
                                        // local change waits for MSG_FOLDER_UPDATE. A local-only
                                        // folder is renamed locally and then created on the server
                                        // under the new name, and the create response matches the
                                        // entry by that name.
                                        if (folderList.get(selectedPosition).getId() > 1) {
                                            renameFolder(name);
                                        } else if (folderList.get(selectedPosition).getLocalId() > 1) {
                                            DaoManager.getInstance(FolderManagerActivity.this).renameFolder(
                                                    folderList.get(selectedPosition).getLocalId(),
                                                    name);
                                            folderList.get(selectedPosition).setName(name);
                                            requestCreateFolder(name);
                                        }
                                    }
                                } else {
                                    if (existFolder != null) {
                                        ToastUtils.show(FolderManagerActivity.this, "文件夹名称已存在");
                                        return;
                                    }
                                    // A new folder is created on the server first. The local row
                                    // is added in MSG_FOLDER_CREATE, where no list entry will
                                    // match the new name.
                                    requestCreateFolder(name);
                                }
                                // Every rejected input returns above, so dismiss() is reached only for
                                // accepted names.
                                popupView.dismiss();
                            }
                        },
                        new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, 0, 15)
                .show();
    }

    private void requestCreateFolder(String folderName) {
        // An empty name sends no request.
        if (TextUtils.isEmpty(folderName)) {
            return;
        }
        sendRequest(((ApiAskService) apiService).createFolder(folderName), 1);
    }

    private void requestDeleteFolder() {
        params = new HashMap<>();
        // The server folder is named by its server id, not by its local id.
        params.put("id", folderList.get(selectedPosition).getId() + "");
        params.put("status", "0");
        sendRequest(((ApiAskService) apiService).deleteFolder(params), 1);
    }

    private void requestFolderLists(int optionType) {
        // The local snapshot is read before the request is sent. A response merges it only after
        // syncFoldersToLocal has written the server folders.
        localFolders = DaoManager.getInstance(this).getFolders(false);
        sendRequest(((ApiAskService) apiService).getFolderLists(), optionType);
    }

    /**
     * Returns the first index whose non-empty name equals text, or whose server id equals id when
     * both are above 1. It returns -1 for an empty list or when nothing matches. For example,
     * ("Work", -1) can match only by name.
     */
    private int indexOfFolder(String text, long id) {
        if (folderList == null || folderList.size() == 0) {
            return -1;
        }
        int size = folderList.size();
        for (int i = 0; i < size; i++) {
            if (folderList.get(i) == null) {
                continue;
            }
            if ((!TextUtils.isEmpty(text)
                    && !TextUtils.isEmpty(folderList.get(i).getName())
                    && folderList.get(i).getName().equals(text))
                    ||
                    (
                            (id > 1)
                                    && (folderList.get(i).getId() > 1)
                                    && (folderList.get(i).getId() == id))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 移动docs到指定文件夹
     */
    private void moveSelectedDoc() {
        // Documents are moved only in move mode.
        if (docId <= 0) {
            return;
        }
        if (isCloud) {
            //移动云文档
            NorsavioDoc selectedDoc = DaoManager.getInstance(this).getDoc(docId);
            if (selectedDoc != null) {
                // A cloud document without a server id above 0 is moved locally at once under its
                // document key. Otherwise the server is asked first, and MSG_DOC_UPDATE finishes the
                // move with the key from the response.
                if (selectedDoc.getServerId() == null || selectedDoc.getServerId() <= 0) {
                    moveDocToFolder(selectedDoc.getDocKey());
                } else {
                    params = new HashMap<>();
                    params.put("id", selectedDoc.getServerId() + "");
                    params.put("folderId", folderList.get(selectedPosition).getId() + "");
                    sendRequest(((ApiAskService) apiService).updateDoc(params), 1);
                }
            }
        } else {
            //本地
            NorsavioLocalDoc doc = DaoManager.getInstance(this).getLocalDoc(docId);
            if (doc != null) {
                // A local doc is moved just in the database, by the target folder's local id, and
                // the event is tagged LOCAL.
                DaoManager.getInstance(this).updateFolder(docId, folderList.get(selectedPosition).getLocalId());
                ToastUtils.show(this, "移动成功");
                postMoveEvent(doc.getDocKey(), HandleEventMsg.Way.LOCAL);
            }
        }
    }

    /**
     * 更新本地文档所属文件夹并发送移动事件
     */
    private void moveDocToFolder(String docKey) {
        // Used both after the server confirms a move and for cloud docs that have no server id.
        // The doc is always stored against the target's local id.
        DaoManager.getInstance(this).updateDocFolder(docId, folderList.get(selectedPosition).getLocalId());
        ToastUtils.show(this, "移动成功");
        postMoveEvent(docKey, HandleEventMsg.Way.CLOUD);
    }

    /**
     * The value named folderId is set as the event's doc key, and both callers pass a document
     * key. MOVE is posted at once, and UPDATE is posted 150 ms later on the handler, just before
     * the screen closes.
     */
    private void postMoveEvent(final String folderId, final HandleEventMsg.Way way) {
        HandleEventMsg msg = new HandleEventMsg();
        msg.setDocKey(folderId);
        msg.setWay(way);
        msg.setType(HandleEventMsg.Type.MOVE);
        EventBus.getDefault().post(msg);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HandleEventMsg msg = new HandleEventMsg();
                msg.setDocKey(folderId);
                msg.setWay(way);
                msg.setType(HandleEventMsg.Type.UPDATE);
                EventBus.getDefault().post(msg);
                finish();
            }
        }, 150);
    }

    /**
     * 移动docs时用,移除掉主页点击带过来的docId所属文件
     */
    private void removeDocFolderFromList() {
        // Only move mode filters the list. The doc table read follows isCloud, which matches how
        // moveSelectedDoc reads it.
        if (docId <= 0) {
            return;
        }
        NorsavioFolder doc_located_folder = null;
        if (isCloud) {
            NorsavioDoc doc = DaoManager.getInstance(FolderManagerActivity.this).getDoc(docId);
            if (doc != null) {
                doc_located_folder = DaoManager.getInstance(FolderManagerActivity.this).getFolder(doc.getFolderId());
            }
        } else {
            NorsavioLocalDoc localDoc = DaoManager.getInstance(FolderManagerActivity.this).getLocalDoc(docId);
            if (localDoc != null) {
                doc_located_folder = DaoManager.getInstance(FolderManagerActivity.this).getFolder(localDoc.getFolderId());
            }
        }
        // Only the first entry whose local id equals the doc's folder is removed. When that entry
        // is the head at index 0, insertIndex becomes 0, so new or renamed entries go to the top.
        if (doc_located_folder != null) {
            int size = folderList.size();
            for (int i = 0; i < size; i++) {
                if (folderList.get(i) == null) {
                    continue;
                }
                if (folderList.get(i).getLocalId() == doc_located_folder.getId()) {
                    if (i == 0) {
                        insertIndex = 0;
                    }
                    folderList.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * 将服务器文件夹同步到本地数据库
     */
    private void syncFoldersToLocal(List<FolderBean> cloudFolders) {
        // For each server folder, a local row is found by server id, then by name, or else added.
        // A local folder with the same name only gains the server id, so it is not duplicated. A
        // row found by server id is renamed when its name differs.
        if (cloudFolders == null || cloudFolders.size() == 0) {
            return;
        }
        NorsavioFolder folder, existFolder;
        for (FolderBean folderBean : cloudFolders) {
            if (folderBean == null) {
                continue;
            }
            //判断是否本地存在，根据服务器生成的Id
            folder = DaoManager.getInstance(this).getFolderByServerId(folderBean.getId());
            if (folder == null) {
                //根据名称判断是否存在
                existFolder = DaoManager.getInstance(this).getFolderByName(folderBean.getName());
                if (existFolder == null) {
                    //创建
                    folder = DaoManager.getInstance(this).addFolder(
                            folderBean.getName(),
                            folderBean.getId(),
                            TimeUtils.parseTime(folderBean.getUpdateTime()));
                } else {
                    //更新id
                    folder = DaoManager.getInstance(this).updateFolderServerId(existFolder.getId(), folderBean.getId());
                }
            } else {
                //判断名称是否修改
                if (TextUtils.isEmpty(folder.getName()) || !folder.getName().equals(folderBean.getName())) {
                    //更新名称
                    folder = DaoManager.getInstance(this).renameFolder(folder.getId(), folderBean.getName());
                }
            }
            if (folder != null) {
                // The local id is written back into the bean, which folderList then holds.
                folderBean.setLocalId(folder.getId());
            }
        }
    }

    /**
     * 将本地新建未同步的文件夹插入到列表中
     */
    private void insertLocalFoldersIntoList() {
        // The head entry is always in folderList by this point, so in practice this returns only
        // when there are no local folders.
        if (folderList == null || folderList.size() == 0 || localFolders == null || localFolders.size() == 0) {
            return;
        }
        FolderBean folderBean;
        for (NorsavioFolder localFolder : localFolders) {
            if (localFolder == null) {
                continue;
            }
            folderBean = new FolderBean();
            // Id -1 marks the entry as local-only; onItemClick and onDialogConfirm test the id to choose between server
            // and local handling.
            folderBean.setId(-1L);
            folderBean.setLocalId(localFolder.getId());
            folderBean.setName(localFolder.getName());
            // Local times are stored as numbers and formatted to strings for the bean. They are
            // parsed back for the order check in the loop below.
            folderBean.setCreateTime(TimeUtils.formatTime(localFolder.getCreateTime()));
            folderBean.setUpdateTime(TimeUtils.formatTime(localFolder.getUpdateTime()));
            // size is read before inserting, so i == size after the loop means no break happened
            // and the folder goes to the end. Entries without an update time are skipped. Example:
            // for [head, A converting to 6000, B converting to 4000], a local folder with update time 5000
            // lands at index 2, between A and B.
            int i, size = folderList.size();
            for (i = 0; i < size; i++) {
                if (folderList.get(i) == null) {
                    continue;
                }
                if (TextUtils.isEmpty(folderList.get(i).getUpdateTime())) {
                    continue;
                }
                //更新时间在远程之后
                if (localFolder.getUpdateTime() > TimeUtils.parseTime(folderList.get(i).getUpdateTime())) {
                    folderList.add(i, folderBean);
                    break;
                }
            }
            if (i == size) {
                folderList.add(folderBean);
            }
        }
    }


    private void renameFolder(String newName) {
        // An empty name sends no request.
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        params = new HashMap<>();
        // The rename uses the server id. The local row and the list are updated once
        // MSG_FOLDER_UPDATE arrives.
        params.put("id", folderList.get(selectedPosition).getId() + "");
        params.put("name", newName);
        sendRequest(((ApiAskService) apiService).updateFolder(params), 1);
    }
}
