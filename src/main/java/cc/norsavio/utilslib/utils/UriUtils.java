/*
 * Turns a Uri into a filesystem path. File Uris give their own path. Other Uris are copied into
 * the app cache under their display name, and the copy's path is returned.
 */
package cc.norsavio.utilslib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri 转文件路径
 */
public class UriUtils {

    /**
     * 文件的路径; content uri 的内容先复制到缓存目录(保留原文件名)。失败返回 null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // This is the fallback name when the provider query fails or returns no display name.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The per-millisecond directory keeps copies with the same name apart. getName() drops any
        // directory part, so "a/b.pdf" is written as b.pdf, and a null name becomes "null".
        File file = new File(context.getCacheDir(), "uri/" + System.currentTimeMillis() + "/" + new File(String.valueOf(name)).getName());
        file.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            // Any copy failure yields null, including a null stream from the resolver, which fails
            // on the first read.
            return null;
        }
    }
}
