/*
 * Implements the picture selector's crop hook. It keeps whatever options setCropOptions receives
 * in a public field, and each call replaces the earlier value.
 */
package cc.norsavio.slideextlib.pictureconfig;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.engine.CropFileEngine;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;

/**
 * 选图后的裁剪: 裁剪比例记在 cropOptions; uCrop 不在(见 stubs 的 UCrop), 不打开裁剪页, 图片原样使用
 */
public class ImageCropEngine implements CropFileEngine {
    public UCrop.Options cropOptions;

    public void setCropOptions(UCrop.Options cropOptions) {
        this.cropOptions = cropOptions;
    }

    @Override
    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
    }
}
