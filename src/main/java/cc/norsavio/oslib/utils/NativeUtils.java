package cc.norsavio.oslib.utils;

import cc.norsavio.utilslib.utils.AesUtils;

/**
 * 服务端下发的加密字符串(如模板下载地址)的解密; 原为 native 库, 这里用 Java 实现
 */
public class NativeUtils {

    /**
     * Base64 的 AES/ECB/PKCS5Padding 密文, 密钥为包名 MD5 的 16 字节; 解不开时返回 ""
     */
    public static String appAesDecrypt(String packageName, String text) {
        String plain = AesUtils.decrypt(packageName, text);
        return plain == null ? "" : plain;
    }
}
