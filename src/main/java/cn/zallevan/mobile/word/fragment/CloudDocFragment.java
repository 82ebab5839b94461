/*
 * Lists the cloud documents of one folder and either opens each in the matching editor or, in
 * selection mode, returns the chosen document's key to the host activity. initView builds the
 * views and the one-item bottom menu, and initData reads the folder and mode from the host intent
 * and attaches the inline adapter. loadDocs refills the shared docs list from DaoManager. The more
 * button stores selectedIndex for onBottomHandleSelected, and handleCloudEvent reloads only when
 * an event touches this folder's list.
 */
package cn.zallevan.mobile.word.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.fragment.BaseFragment;
import cc.norsavio.viewlib.view.BottomHandleListView;
import cc.norsavio.viewlib.view.EmptyView;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.activity.FolderManagerActivity;
import cn.zallevan.mobile.word.activity.MarkEditActivity;
import cn.zallevan.mobile.word.activity.SheetEditActivity;
import cn.zallevan.mobile.word.activity.SlideEditorActivity;
import cn.zallevan.mobile.word.adapter.LocalDocAdapter;

import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 云端文档: 文件夹(宿主 intent 的 "folderId", 默认根目录 1)中的编辑器文档; "isShow" 时为选择模式
 */
public class CloudDocFragment extends BaseFragment implements BottomHandleListView.OnBottomHandleListener {
    public RecyclerView recyclerView;
    public EmptyView emptyView;
    public BottomHandleListView bottomHandleListView;
    /**
     * Shared by the adapter, openDoc callers and the event check; loadDocs refills it in place, so
     * the adapter keeps the same list.
     */
    public List<NorsavioDoc> docs = new ArrayList<>();
    public long folderId = DaoManager.ROOT_FOLDER_ID;
    public boolean isShowMode = false;
    /**
     * The row chosen through the more button; it is -1 until one is chosen and is checked against
     * the list size before use, since the list can reload in between.
     */
    public int selectedIndex = -1;

    /**
     * Reuses LocalDocAdapter's row holder and layout but binds NorsavioDoc items directly, with no
     * banner offset.
     */
    public RecyclerView.Adapter<LocalDocAdapter.DocHolder> adapter = new RecyclerView.Adapter<LocalDocAdapter.DocHolder>() {
        @NonNull
        @Override
        public LocalDocAdapter.DocHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LocalDocAdapter.DocHolder holder = new LocalDocAdapter.DocHolder(LayoutInflater.from(getActivity()).inflate(R.layout.doc_item, parent, false));
            holder.itemView.setOnClickListener(v -> openDoc(docs.get(holder.getAdapterPosition())));
            holder.moreButton.setOnClickListener(v -> {
                selectedIndex = holder.getAdapterPosition();
                bottomHandleListView.setHandleTitle(docs.get(selectedIndex).getTitle());
                new XPopup.Builder(getActivity()).isDestroyOnDismiss(true).asCustom(bottomHandleListView).show();
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull LocalDocAdapter.DocHolder holder, int position) {
            NorsavioDoc doc = docs.get(position);
            holder.iconView.setImageResource(LocalDocAdapter.getDocIcon(doc.getType()));
            holder.nameView.setText(doc.getTitle());
            holder.infoView.setText(DocUtils.getDocTypeName(doc.getType()));
            holder.moreButton.setVisibility(isShowMode ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return docs.size();
        }
    };

    @Override
    public void setLayout() {
        layoutId = R.layout.fragment_cloud_doc;
    }

    @Override
    public void initView() {
        recyclerView = rootView.findViewById(R.id.recyclerDocs);
        emptyView = rootView.findViewById(R.id.emptyView);
        bottomHandleListView = new BottomHandleListView(getActivity());
        // The menu has one entry, id 2, which onBottomHandleSelected matches.
        bottomHandleListView.setHandleList(Arrays.asList(new BottomHandleListView.HandleItem(2, "移动")));
        bottomHandleListView.setOnBottomHandleListener(this);
    }

    @Override
    public void initData() {
        // Without the extras the fragment shows the root folder in normal mode; this method uses
        // recyclerView, so initView has to run first.
        folderId = getActivity().getIntent().getLongExtra("folderId", DaoManager.ROOT_FOLDER_ID);
        isShowMode = getActivity().getIntent().getBooleanExtra("isShow", false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        loadDocs();
    }

    public void loadDocs() {
        docs.clear();
        // keyWord narrows the query when set; the list is cleared first, so repeated loads don't
        // duplicate rows.
        docs.addAll(DaoManager.getInstance(getActivity()).queryCloudDocs(folderId, keyWord, null));
        emptyView.setVisibility(docs.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * 选择模式返回文档 key; 否则按类型以 docId 打开编辑页(1, 5 Markdown, 4 表格, 3 演示)
     */
    public void openDoc(NorsavioDoc doc) {
        if (isShowMode) {
            // Selection mode returns result code 10001 with the document key and isCloud true,
            // then finishes the host instead of opening an editor.
            intent = new Intent();
            intent.putExtra("key", doc.getDocKey());
            intent.putExtra("isCloud", true);
            getActivity().setResult(10001, intent);
            getActivity().finish();
            return;
        }
        if (doc.getType() == 4) {
            intent = new Intent(getActivity(), SheetEditActivity.class);
            intent.putExtra("themeColor", "#1fbb7d");
        } else if (doc.getType() == 3) {
            intent = new Intent(getActivity(), SlideEditorActivity.class);
        } else if (doc.getType() == 1 || doc.getType() == 5) {
            intent = new Intent(getActivity(), MarkEditActivity.class);
            intent.putExtra("isExtSquire", true);
        } else {
            // Any other type code, such as 2, leaves the tap without effect.
            return;
        }
        intent.putExtra("docId", doc.getId());
        startIntent(intent);
    }

    /**
     * 2 移动: 文件夹管理的云文档移动
     */
    @Override
    public void onBottomHandleSelected(int id) {
        // The range check guards against a reload that shrank docs after the menu opened.
        if (id == 2 && selectedIndex >= 0 && selectedIndex < docs.size()) {
            intent = new Intent(getActivity(), FolderManagerActivity.class);
            intent.putExtra("docId", docs.get(selectedIndex).getId());
            intent.putExtra("isCloud", true);
            startIntent(intent);
        }
    }

    /**
     * A linear scan by key; it returns -1 when the key is not in the current list.
     */
    private int indexOfDoc(String docKey) {
        for (int i = 0; i < docs.size(); i++) {
            if (docs.get(i).getDocKey().equals(docKey)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 云端文档事件: 列表有变化时重新加载并返回 true
     */
    public boolean handleCloudEvent(HandleEventMsg msg) {
        // Events without a key, or events that arrive before initView has set recyclerView, are
        // ignored.
        if (msg.getDocKey() == null || recyclerView == null) {
            return false;
        }
        NorsavioDoc doc = DaoManager.getInstance(getActivity()).getDoc(msg.getDocKey());
        boolean inList = indexOfDoc(msg.getDocKey()) >= 0;
        // Moving a document from folder 1 to folder 7 reloads both views: folder 1 still lists it
        // and folder 7 now owns it, while a view of folder 3 sees neither and skips the reload.
        boolean inFolder = doc != null && doc.getFolderId() == folderId;
        if (!inList && !inFolder) {
            return false;
        }
        loadDocs();
        return true;
    }

    /**
     * 搜索关键词(SearchDocActivity 的结果列表); null 时列出全部
     */
    public String keyWord;
}
