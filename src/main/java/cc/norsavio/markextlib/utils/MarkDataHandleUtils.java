/*
 * Compresses a picked image with Luban into a fixed folder under the app files.
 */
package cc.norsavio.markextlib.utils;

import android.content.Context;

import cc.norsavio.utilslib.utils.MD5Utils;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * 文档图片处理
 */
public class MarkDataHandleUtils {

    /**
     * 压缩图片到 <files>/assets/doc/pic/base64/ (Luban, 异步); 返回压缩后的路径, 完成时通知 listener
     */
    public static String compressImage(Context context, String path, OnNewCompressListener listener) {
        String dir = context.getFilesDir().getPath() + "/assets/doc/pic/base64/";
        // The name comes from the md5 of the source path, so one source always maps to one file
        // and a later compression overwrites it.
        String name = MD5Utils.md5(path) + ".jpg";
        new File(dir).mkdirs();
        // ignoreBy(0) compresses images of any size, and the rename listener forces the
        // precomputed name.
        Luban.with(context).load(path).ignoreBy(0).setTargetDir(dir).setRenameListener(source -> name)
                .setCompressListener(listener).launch();
        // The path is returned at once, before compression finishes; the file is there only after
        // the listener reports success.
        return dir + name;
    }
}
