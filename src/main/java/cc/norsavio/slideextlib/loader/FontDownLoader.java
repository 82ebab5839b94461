/*
 * Starts one FileDownloader task per font address, all sharing one listener, and returns at once;
 * a null list does nothing.
 */
package cc.norsavio.slideextlib.loader;

import android.content.Context;

import cc.norsavio.slidelib.config.JsConfig;

import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.List;

/**
 * 字体下载: 每个字体地址下载到 files/assets/norsavio/slide/fonts/down/, 任务标记 "FONT:<地址>"
 */
public class FontDownLoader {

    public static void download(List<String> urls, Context context, FileDownloadSampleListener listener) {
        if (urls == null) {
            return;
        }
        String dir = context.getFilesDir().getPath() + JsConfig.FONT_DOWN_PATH;
        for (String url : urls) {
            // The local name is the text after the last '/', so fonts/Roboto.ttf saves as
            // Roboto.ttf in dir. The tag lets the shared listener tell the tasks apart.
            FileDownloader.getImpl().create(url)
                    .setPath(dir + url.substring(url.lastIndexOf('/') + 1))
                    .setTag("FONT:" + url)
                    .setListener(listener)
                    .start();
        }
    }
}
