/*
 * Binds each banner item as one image in a Banner, loading it through ImgUtils.loadBannerImage
 * into the holder's image view.
 */
package cn.zallevan.mobile.word.adapter;

import android.content.Context;

import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.utils.ImgUtils;

import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * 首页顶部 Banner: 每项一张圆角图片, 点击时 Banner 回传该项的 BannerItemBean
 */
public class TopBannerAdapter extends BannerImageAdapter<BannerItemBean> {
    public Context context;

    public TopBannerAdapter(List<BannerItemBean> items, Context context) {
        super(items);
        this.context = context;
    }

    @Override
    public void onBindView(BannerImageHolder holder, BannerItemBean data, int position, int size) {
        // Uses the same loader and argument as LocalDocAdapter's banner row, so both banners
        // render items alike.
        ImgUtils.loadBannerImage(context, data, holder.imageView, 5);
    }
}
