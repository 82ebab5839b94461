/*
 * Converts between epoch milliseconds and PATTERN text in the device's default time zone, and
 * gives the current time in seconds or milliseconds. SimpleDateFormat is not thread-safe, so each
 * call builds its own instance, while formatNow locks a formatter that callers share.
 */
package cc.norsavio.utilslib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具; 接口的时间文字为 "yyyy-MM-dd HH:mm:ss"
 */
public class TimeUtils {
    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 当前时间(秒), 与会员结束时间同一单位
     */
    public static long getCurrentTime() {
        // Integer division truncates, so 1999 ms becomes 1 second.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 时间文字 -> 毫秒; 空或无法解析时为 0
     */
    public static long parseTime(String time) {
        try {
            return time == null ? 0 : new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 毫秒 -> 时间文字
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 当前时间按 format 格式化; format 可被多个线程共用
     */
    public static String formatNow(SimpleDateFormat format) {
        // Locking on the formatter itself makes every caller that passes the same instance take
        // turns.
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
