package cc.norsavio.utilslib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * 当前时间按 format 格式化; format 可被多个线程共用
     */
    public static String formatNow(SimpleDateFormat format) {
        synchronized (format) {
            return format.format(new Date());
        }
    }

    /**
     * 当前时间戳(毫秒)
     */
    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }
}
