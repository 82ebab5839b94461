package cn.zallevan.mobile.word.fragment;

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
import cc.norsavio.viewlib.view.EmptyView;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.adapter.LocalDocAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 云端文档: 根目录(文件夹 1)中的编辑器文档
 */
public class CloudDocFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public EmptyView emptyView;
    public List<NorsavioDoc> docs = new ArrayList<>();

    public RecyclerView.Adapter<LocalDocAdapter.DocHolder> adapter = new RecyclerView.Adapter<LocalDocAdapter.DocHolder>() {
        @NonNull
        @Override
        public LocalDocAdapter.DocHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LocalDocAdapter.DocHolder(LayoutInflater.from(getActivity()).inflate(R.layout.doc_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LocalDocAdapter.DocHolder holder, int position) {
            NorsavioDoc doc = docs.get(position);
            holder.iconView.setImageResource(LocalDocAdapter.getDocIcon(doc.getType()));
            holder.nameView.setText(doc.getTitle());
            holder.infoView.setText(DocUtils.getDocTypeName(doc.getType()));
            holder.moreButton.setVisibility(View.GONE);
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
    }

    @Override
    public void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        loadDocs();
    }

    public void loadDocs() {
        docs.clear();
        docs.addAll(DaoManager.getInstance(getActivity()).queryCloudDocs(DaoManager.ROOT_FOLDER_ID, keyWord, null));
        emptyView.setVisibility(docs.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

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
        if (msg.getDocKey() == null || recyclerView == null) {
            return false;
        }
        NorsavioDoc doc = DaoManager.getInstance(getActivity()).getDoc(msg.getDocKey());
        boolean inList = indexOfDoc(msg.getDocKey()) >= 0;
        boolean inRoot = doc != null && doc.getFolderId() == DaoManager.ROOT_FOLDER_ID;
        if (!inList && !inRoot) {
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
