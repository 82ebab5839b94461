/*
 * Shows a list of folders with name and update time, and sends both row clicks and more-button
 * clicks through one listener with the folder's adapter position.
 */
package cn.zallevan.mobile.word.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.lib.bean.FolderBean;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import cn.zallevan.mobile.word.R;

import java.util.List;

/**
 * 文件夹列表; 选择(移动)模式下没有更多按钮
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {
    public Context context;
    public List<FolderBean> folders;
    public OnRecyclerViewItemClickListener listener;
    public boolean isShowMode;

    public FolderAdapter(Context context, List<FolderBean> folders, OnRecyclerViewItemClickListener listener, boolean isShowMode) {
        this.context = context;
        this.folders = folders;
        this.listener = listener;
        this.isShowMode = isShowMode;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @NonNull
    @Override
    public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FolderHolder holder = new FolderHolder(LayoutInflater.from(context).inflate(R.layout.folder_item, parent, false));
        // The row and the more button share one handler; the listener gets the clicked view, so it
        // can tell which was pressed, and the position is read at click time so it follows later
        // inserts and removals.
        View.OnClickListener click = v -> listener.onItemClick(v, holder.getAdapterPosition());
        holder.itemView.setOnClickListener(click);
        holder.moreButton.setOnClickListener(click);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
        FolderBean folder = folders.get(position);
        holder.nameView.setText(folder.getName());
        holder.timeView.setText(folder.getUpdateTime());
        // The more button is hidden in show mode and for folders whose local id is 1 or less, so
        // local id 1 hides it even outside show mode; both checks run on every bind because
        // holders are reused.
        holder.moreButton.setVisibility(isShowMode || folder.getLocalId() <= 1 ? View.GONE : View.VISIBLE);
    }

    public static class FolderHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public View moreButton;

        public FolderHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvFolder);
            timeView = itemView.findViewById(R.id.tvTime);
            moreButton = itemView.findViewById(R.id.ibtnMore);
        }
    }
}
