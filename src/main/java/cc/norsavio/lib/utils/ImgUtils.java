/*
 * Loads images into views with Glide and returns image URLs for sharing. The share helpers return
 * the given URL unchanged and map null to "".
 */
package cc.norsavio.lib.utils;

import android.content.Context;
import android.widget.ImageView;

import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.utilslib.utils.DisplayUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * 图片加载
 */
public class ImgUtils {

    /**
     * 圆角图片, radius 为像素
     */
    public static void loadRoundImage(Context context, String url, ImageView imageView, int radius) {
        // Glide's RoundedCorners rejects a radius of zero or less, so the radius is raised to at
        // least 1 px. CenterCrop runs first, so the corners are cut from the filled, cropped
        // frame.
        Glide.with(context).load(url).transform(new CenterCrop(), new RoundedCorners(Math.max(radius, 1))).into(imageView);
    }

    /**
     * banner 图片, radius 为 dp
     */
    public static void loadBannerImage(Context context, BannerItemBean item, ImageView imageView, int radius) {
        // Converts dp to px and truncates, e.g. 8 dp at density 2.0 gives 16 px. A null item loads
        // a null URL.
        loadRoundImage(context, item == null ? null : item.getImgUrl(), imageView, (int) DisplayUtils.dp2px(context, radius));
    }

    /**
     * 整张图片(按宽度缩放, 不裁剪), radius 为像素; fit 未用: 只有按宽度一种方式
     */
    public static void loadFullImage(Context context, String url, ImageView imageView, int radius, int fit) {
        // FitCenter scales the whole image into the view without cropping, before the corners are
        // rounded.
        Glide.with(context).load(url).transform(new FitCenter(), new RoundedCorners(Math.max(radius, 1))).into(imageView);
    }

    /**
     * 分享等处用的缩略图地址; 存储不做图片处理, 即原图地址(type 未用)
     */
    public static String getThumbUrl(Context context, String url, int type) {
        return url == null ? "" : url;
    }

    /**
     * 分享等处用的大图地址; 即原图地址(type 未用)
     */
    public static String getImageUrl(Context context, String url, int type) {
        return url == null ? "" : url;
    }
}
