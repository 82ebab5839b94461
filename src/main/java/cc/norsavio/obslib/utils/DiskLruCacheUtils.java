package cc.norsavio.obslib.utils;

import android.content.Context;

import com.bumptech.glide.disklrucache.DiskLruCache;

import cc.norsavio.utilslib.utils.MD5Utils;

import java.io.File;
import java.io.IOException;

/**
 * 硬盘缓存: 按键存取字符串
 */
public class DiskLruCacheUtils {
    public static DiskLruCache diskLruCache;

    public static synchronized void initDiskLruCache(Context context, String dirName, long maxSize) {
        try {
            diskLruCache = DiskLruCache.open(new File(context.getCacheDir(), "disk_lru" + dirName), 1, 1, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存的键只能是小写字母和数字, 用 md5 转换
     */
    public static String hashKey(String key) {
        return MD5Utils.md5(key);
    }

    /**
     * 读取, 没有时返回空字符串
     */
    public static synchronized String read(Context context, String key) {
        try {
            DiskLruCache.Value value = diskLruCache.get(hashKey(key));
            return value == null ? "" : value.getString(0);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static synchronized void write(Context context, String key, String value) {
        try {
            DiskLruCache.Editor editor = diskLruCache.edit(hashKey(key));
            if (editor != null) {
                editor.set(0, value == null ? "" : value);
                editor.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
