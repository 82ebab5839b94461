/*
 * Text encryption helpers in which both directions build a cipher from the same MD5-derived key,
 * so text encrypted with one key decrypts only with that key. Null text gives null, and any
 * exception, such as a wrong key or bad Base64, also gives null instead of being thrown.
 */
package cc.norsavio.utilslib.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES(ECB/PKCS5) 加解密: 密钥为 key 的 MD5 (16 字节), 密文为 Base64 (不换行, 不含逗号)
 */
public class AesUtils {

    public static String encrypt(String key, String text) {
        if (text == null) {
            return null;
        }
        try {
            // The same key and text always give the same output. For example, 20 UTF-8 bytes pad
            // to 32, which is 44 Base64 characters.
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解密失败返回 null
     */
    public static String decrypt(String key, String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // String.valueOf turns a null key into "null", and the 16-byte digest selects AES-128.
        byte[] raw = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }
}
