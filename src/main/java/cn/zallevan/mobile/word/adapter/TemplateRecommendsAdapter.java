/*
 * Shows recommended templates in columns of two, top then bottom, so column p holds templates 2p
 * and 2p+1. Click positions are computed the same way, so the listener gets indices into
 * recommends.
 */
package cn.zallevan.mobile.word.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.lib.bean.TemplateBean;
import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import cn.zallevan.mobile.word.R;

import java.util.List;

/**
 * 推荐模板: 每列上下两个; 点击回传模板在 recommends 中的位置
 */
public class TemplateRecommendsAdapter extends RecyclerView.Adapter<TemplateRecommendsAdapter.RecommendHolder> {
    public Context context;
    public List<TemplateBean> recommends;
    public OnRecyclerViewItemClickListener listener;

    public TemplateRecommendsAdapter(Context context, List<TemplateBean> recommends, OnRecyclerViewItemClickListener listener) {
        this.context = context;
        this.recommends = recommends;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One column per pair, rounded up: 5 templates give 3 columns, and the last has a top
        // only.
        return (recommends.size() + 1) / 2;
    }

    @NonNull
    @Override
    public RecommendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecommendHolder holder = new RecommendHolder(LayoutInflater.from(context).inflate(R.layout.template_recommend_item, parent, false));
        // The index is computed at click time from the holder's current position: column 2 gives 4
        // for the top and 5 for the bottom.
        holder.topLayout.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition() * 2));
        holder.bottomLayout.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition() * 2 + 1));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecommendHolder holder, int position) {
        // Every column has a top item, since the count rounds up only for an odd last item.
        TemplateBean top = recommends.get(position * 2);
        holder.topName.setText(top.getTitle());
        ImgUtils.loadRoundImage(context, top.getImgUrl(), holder.topCover, 4);
        // With 5 templates, column 2 has top 4 and a bottom index of 5, which is out of range, so
        // the bottom card is hidden.
        boolean hasBottom = position * 2 + 1 < recommends.size();
        // INVISIBLE keeps the bottom half's space so the top card keeps the size it has in full
        // columns; visibility is set on every bind because holders are reused.
        holder.bottomLayout.setVisibility(hasBottom ? View.VISIBLE : View.INVISIBLE);
        if (hasBottom) {
            TemplateBean bottom = recommends.get(position * 2 + 1);
            holder.bottomName.setText(bottom.getTitle());
            ImgUtils.loadRoundImage(context, bottom.getImgUrl(), holder.bottomCover, 4);
        }
    }

    public static class RecommendHolder extends RecyclerView.ViewHolder {
        public View topLayout, bottomLayout;
        public ImageView topCover, bottomCover;
        public TextView topName, bottomName;

        public RecommendHolder(View itemView) {
            super(itemView);
            topLayout = itemView.findViewById(R.id.llTopTemplate);
            bottomLayout = itemView.findViewById(R.id.llBottomTemplate);
            topCover = itemView.findViewById(R.id.ivTopCover);
            bottomCover = itemView.findViewById(R.id.ivBottomCover);
            topName = itemView.findViewById(R.id.tvTopName);
            bottomName = itemView.findViewById(R.id.tvBottomName);
        }
    }
}
