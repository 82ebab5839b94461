/*
 * Converts image files for storage and for data URLs. Decoded bitmaps are re-encoded as WEBP or
 * JPEG, while toBase64 sends the raw bytes with a MIME subtype taken from getExtension.
 */
package cc.norsavio.utilslib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * 图片文件: 格式转换, 扩展名, data URL (base64)
 */
public class ImgUtils {

    /**
     * 转为 WEBP 文件 dst; 不是图片时返回 false
     */
    public static boolean convertImage(String src, String dst) {
        // decodeFile returns null for missing or undecodable files, which becomes false.
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(dst)) {
            // Quality is 90, and the result is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.WEBP, 90, out);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 路径或地址的扩展名(含点), 如 ".png"; 没有时为 ".png"
     */
    public static String getExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return ".png";
        }
        // The query is cut first, then the directories, so a dot in a folder name is ignored:
        // a/b.c/photo.JPG?x=1 gives .jpg.
        String name = path.split("\\?")[0];
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? ".png" : name.substring(dot).toLowerCase();
    }

    /**
     * data URL 的扩展名, 如 "data:image/jpeg;base64,..." 为 ".jpeg"; 其他为 ".png"
     */
    public static String getBase64Extension(String base64) {
        // 11 is the length of "data:image/", and the check requires a non-empty subtype. For
        // data:image/jpeg;base64 the ';' sits at 15, so the result is .jpeg.
        if (base64 != null && base64.startsWith("data:image/") && base64.indexOf(';') > 11) {
            return "." + base64.substring(11, base64.indexOf(';'));
        }
        return ".png";
    }

    /**
     * 图片文件的 data URL; 读取失败为 null
     */
    public static String toBase64(String path) {
        try {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            String ext = getExtension(path).substring(1);
            // jpg is renamed jpeg for the MIME type, and a file with no extension is labelled png
            // whatever its bytes are.
            return "data:image/" + (ext.equals("jpg") ? "jpeg" : ext) + ";base64," + Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 压缩(JPEG, 质量 60)后的 data URL; 不是图片时为 null
     */
    public static String toCompressedBase64(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Always JPEG at quality 60, so transparency is lost and PNG input is re-encoded.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        return "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
