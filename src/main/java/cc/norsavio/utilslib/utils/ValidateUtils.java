/*
 * Checks whole strings against fixed patterns; null or empty input is always rejected.
 */
package cc.norsavio.utilslib.utils;

import android.text.TextUtils;

/**
 * 格式校验
 */
public class ValidateUtils {

    /**
     * 联系号码: 手机号(1 开头 11 位)或带区号的固话(如 010-12345678)
     */
    public static boolean isPhoneNumber(String number) {
        return !TextUtils.isEmpty(number) && number.matches("1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}");
    }

    /**
     * 手机号: 1 开头 11 位
     */
    public static boolean isMobile(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * 密码: 同时包含字母、数字和符号, 不含空白
     */
    public static boolean isValidPassword(String pwd) {
        // Any character other than an ASCII letter, digit or whitespace counts as the symbol. For
        // example, "abc123!" passes and "abc123" fails.
        return !TextUtils.isEmpty(pwd) && pwd.matches("(?=.*[A-Za-z])(?=.*\\d)(?=.*[^A-Za-z\\d\\s])\\S+");
    }
}
