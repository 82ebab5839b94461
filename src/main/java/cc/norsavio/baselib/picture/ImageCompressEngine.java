/*
 * Compresses the images the selector picked with Luban and reports each result back to the
 * selector, keyed by its source.
 */
package cc.norsavio.baselib.picture;

import android.content.Context;
import android.net.Uri;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

import java.io.File;
import java.util.ArrayList;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * 选图后压缩(Luban): 结果成为 LocalMedia.getCompressPath(): 压缩后的副本; 100 KB 以下的图片 Luban 不压缩, 给出原图; 失败时为 null
 */
public class ImageCompressEngine implements CompressFileEngine {

    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        // The listener is called per image, so the callback fires once for each source.
        Luban.with(context).load(source).setCompressListener(new OnNewCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String source, File compressFile) {
                // A null callback simply discards the results.
                if (call != null) {
                    call.onCallback(source, compressFile.getAbsolutePath());
                }
            }

            @Override
            public void onError(String source, Throwable e) {
                if (call != null) {
                    // On error the path is null, so the selector has no compressed copy for this
                    // source.
                    call.onCallback(source, null);
                }
            }
        }).launch();
    }
}
