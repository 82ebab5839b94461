/*
 * Lists local documents, optionally topped by one row that holds a horizontal banner of all banner
 * items. The loaded flag and the banner list both drive getItemCount, getItemViewType and the
 * index shift used in binding and clicks. Each setter calls notifyDataSetChanged because the row
 * count or the offset may change. getDocIcon is a static lookup from type code to icon resource
 * that other adapters also call.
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

import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.listener.OnMoreListener;

import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地文档列表; 有 banner 时第 0 行为 banner, 文档行依次后移一行。
 * 点击回调的位置: 文档行为文档下标, banner 为 banner 项下标
 */
public class LocalDocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_BANNER = 1;
    public static final int TYPE_DOC = 2;

    public Context context;
    public List<NorsavioLocalDoc> docs;
    public OnRecyclerViewItemClickListener listener;
    public boolean isShowMode;
    public OnMoreListener moreListener;
    public List<BannerItemBean> bannerItems = new ArrayList<>();
    /**
     * Starts false, so the list shows no rows, not even the banner, until setLoaded(true).
     */
    public boolean loaded = false;

    public LocalDocAdapter(Context context, List<NorsavioLocalDoc> docs, OnRecyclerViewItemClickListener listener, boolean isShowMode, OnMoreListener moreListener) {
        this.context = context;
        this.docs = docs;
        this.listener = listener;
        this.isShowMode = isShowMode;
        this.moreListener = moreListener;
    }

    /**
     * 加载完成后才显示内容
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        notifyDataSetChanged();
    }

    public List<BannerItemBean> getBannerItems() {
        return bannerItems;
    }

    public void setBannerItems(List<BannerItemBean> items) {
        // A null list becomes an empty one, which drops the banner row and moves documents back to
        // start at row 0.
        bannerItems = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public int getBannerCount() {
        // All banner items share a single row, so the offset is 0 or 1 no matter how many items
        // there are.
        return bannerItems.isEmpty() ? 0 : 1;
    }

    /**
     * 文档的图标
     */
    public static int getDocIcon(int type) {
        // Codes 1 to 6 and 9 have their own icons; 7, 8 and every other code fall back to the
        // unknown icon.
        switch (type) {
            case 1:
                return R.mipmap.icon_md;
            case 2:
                return R.mipmap.icon_docx;
            case 3:
                return R.mipmap.icon_pptx;
            case 4:
                return R.mipmap.icon_excel;
            case 5:
                return R.mipmap.icon_pdf;
            case 6:
                return R.mipmap.icon_png;
            case 9:
                return R.mipmap.icon_txt;
            default:
                return R.mipmap.icon_unknown;
        }
    }

    @Override
    public int getItemCount() {
        // With 3 documents and some banner items, loaded gives 1 + 3 = 4 rows; without banner
        // items it gives 3, and before loading 0.
        return loaded ? getBannerCount() + docs.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position < getBannerCount() ? TYPE_BANNER : TYPE_DOC;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_BANNER) {
            return new BannerHolder(LayoutInflater.from(context).inflate(R.layout.doc_header, parent, false));
        }
        DocHolder holder = new DocHolder(LayoutInflater.from(context).inflate(R.layout.doc_item, parent, false));
        View.OnClickListener click = v -> {
            // The offset is read at click time, so a banner set after this holder was made still
            // gives the right index; a holder with no position (-1) gives a negative index and is
            // skipped.
            int index = holder.getAdapterPosition() - getBannerCount();
            if (index >= 0 && listener != null) {
                listener.onItemClick(v, index);
            }
        };
        holder.itemView.setOnClickListener(click);
        holder.moreButton.setOnClickListener(click);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bind(bannerItems);
            return;
        }
        DocHolder docHolder = (DocHolder) holder;
        // With a banner, row 1 shows document 0; without one, row 0 does.
        NorsavioLocalDoc doc = docs.get(position - getBannerCount());
        docHolder.iconView.setImageResource(getDocIcon(doc.getType()));
        docHolder.nameView.setText(doc.getTitle());
        docHolder.infoView.setText(DocUtils.getDocTypeName(doc.getType()));
        docHolder.moreButton.setVisibility(isShowMode ? View.GONE : View.VISIBLE);
    }

    public static class DocHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView infoView;
        public View moreButton;

        public DocHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivDocIcon);
            nameView = itemView.findViewById(R.id.tvDocName);
            infoView = itemView.findViewById(R.id.tvDocInfo);
            moreButton = itemView.findViewById(R.id.ibtnMore);
        }
    }

    /**
     * Non-static so bind can use the adapter's context and listener.
     */
    public class BannerHolder extends RecyclerView.ViewHolder {
        public Banner<BannerItemBean, BannerImageAdapter<BannerItemBean>> banner;

        public BannerHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.bannerExercises);
            banner.isAutoLoop(false);
        }

        public void bind(List<BannerItemBean> items) {
            // A new image adapter is set on every bind, so the banner always reflects the list
            // passed in.
            banner.setAdapter(new BannerImageAdapter<BannerItemBean>(items) {
                @Override
                public void onBindView(BannerImageHolder holder, BannerItemBean data, int position, int size) {
                    ImgUtils.loadBannerImage(context, data, holder.imageView, 5);
                }
            });
            // Banner clicks report the banner view and the item's position in bannerItems; the
            // view lets the listener tell them apart from document clicks.
            banner.setOnBannerListener((data, position) -> {
                if (listener != null) {
                    listener.onItemClick(banner, position);
                }
            });
        }
    }
}
