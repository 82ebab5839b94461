/*
 * Shows a strip of page thumbnails and draws the row at selectedPosition as selected; clicks only
 * report the position, and the caller moves the highlight with setSelectedPosition.
 */
package cn.zallevan.mobile.word.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import cn.zallevan.mobile.word.R;

import java.util.List;

/**
 * 模板详情的页缩略图条: 当前页选中
 */
public class TemplatePageAdapter extends RecyclerView.Adapter<TemplatePageAdapter.PageHolder> {
    public Context context;
    public List<String> images;
    public OnRecyclerViewItemClickListener listener;
    /**
     * Defaults to 0, so the first thumbnail starts selected.
     */
    public int selectedPosition;

    public TemplatePageAdapter(Context context, List<String> images, OnRecyclerViewItemClickListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row, so the old selection is cleared as well as the new one set.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PageHolder holder = new PageHolder(LayoutInflater.from(context).inflate(R.layout.template_page_item, parent, false));
        // The position is read at click time, so it stays correct after the list changes.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        // setSelected drives the item's selected state, which its layout's drawables can use; it
        // is set on every bind because holders are reused.
        holder.itemView.setSelected(position == selectedPosition);
        ImgUtils.loadRoundImage(context, images.get(position), holder.coverView, 4);
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;

        public PageHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.ivPageCover);
        }
    }
}
