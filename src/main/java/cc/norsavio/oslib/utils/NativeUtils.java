package cc.norsavio.oslib.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 服务端下发的加密字符串(如模板下载地址)的解密; 原为 native 库, 这里用 Java 实现
 */
public class NativeUtils {

    /**
     * Base64 的 AES/ECB/PKCS5Padding 密文, 密钥为包名 MD5 的 16 字节; 解不开时返回 ""
     */
    public static String appAesDecrypt(String packageName, String text) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(packageName.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
