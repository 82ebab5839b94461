/*
 * Lays out the new-document screen as one header row followed by rows of two templates.
 * onCreateViewHolder wires the header's icon and four entry buttons to newDocListener when the
 * header view is created. onBindViewHolder maps each later row to a pair of template indices, and
 * bindTemplate fills or hides each half.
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
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.listener.OnNewDocListener;

import java.util.List;

/**
 * 新建页: 第 0 行为入口(搜索, 空白文档, AI 创建, 更多模板), 之后每行两个模板。
 * 模板点击回调的位置为模板在列表中的下标
 */
public class DocTemplateListsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_TEMPLATE = 2;

    public Context context;
    public List<TemplateBean> templates;
    public int docType;
    public OnRecyclerViewItemClickListener listener;
    public OnNewDocListener newDocListener;

    public DocTemplateListsAdapter(Context context, List<TemplateBean> templates, int docType, OnRecyclerViewItemClickListener listener, OnNewDocListener newDocListener) {
        this.context = context;
        this.templates = templates;
        this.docType = docType;
        this.listener = listener;
        this.newDocListener = newDocListener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_TEMPLATE;
    }

    @Override
    public int getItemCount() {
        // The header plus one row per pair, rounded up: 5 templates give 1 + 3 = 4 rows, and an
        // empty list gives the header alone.
        return 1 + (templates.size() + 1) / 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header icon comes from docType through LocalDocAdapter.getDocIcon, so an unknown
            // type gets its fallback icon.
            View header = LayoutInflater.from(context).inflate(R.layout.new_doc_header, parent, false);
            ((ImageView) header.findViewById(R.id.ivDocIcon)).setImageResource(LocalDocAdapter.getDocIcon(docType));
            header.findViewById(R.id.tvSearch).setOnClickListener(v -> newDocListener.onSearch());
            header.findViewById(R.id.rlNewDoc).setOnClickListener(v -> newDocListener.onNewBlank());
            header.findViewById(R.id.llAiPPT).setOnClickListener(v -> newDocListener.onAiCreate());
            header.findViewById(R.id.tvTemplateMore).setOnClickListener(v -> newDocListener.onMoreTemplates());
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.doc_template_lists_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            // The header has nothing to bind; its clicks were set when it was created.
            return;
        }
        // Row 1 holds templates 0 and 1, and row 2 holds 2 and 3; with 5 templates row 3 gets left
        // 4 and right 5, and bindTemplate hides the right half.
        int left = (position - 1) * 2;
        bindTemplate(holder.itemView.findViewById(R.id.llLeftTemplate), (ImageView) holder.itemView.findViewById(R.id.ivLeftCover),
                (TextView) holder.itemView.findViewById(R.id.tvLeftName), left);
        bindTemplate(holder.itemView.findViewById(R.id.llRightTemplate), (ImageView) holder.itemView.findViewById(R.id.ivRightCover),
                (TextView) holder.itemView.findViewById(R.id.tvRightName), left + 1);
    }

    /**
     * 行中的一个模板; 单数个模板时最后一行右侧留空
     */
    private void bindTemplate(View layout, ImageView cover, TextView name, int index) {
        // INVISIBLE keeps the empty half's space so the left card keeps its width, and the click
        // listener is cleared because a recycled row may still carry one for an earlier index.
        if (index >= templates.size()) {
            layout.setVisibility(View.INVISIBLE);
            layout.setOnClickListener(null);
            return;
        }
        TemplateBean template = templates.get(index);
        layout.setVisibility(View.VISIBLE);
        name.setText(template.getTitle());
        ImgUtils.loadRoundImage(context, template.getImgUrl(), cover, (int) DisplayUtils.dp2px(context, 6));
        // index is captured per bind, so the callback reports the template's list index rather
        // than the row position.
        layout.setOnClickListener(v -> listener.onItemClick(v, index));
    }
}
