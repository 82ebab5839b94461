/*
 * Holds fixed SMS settings: the provider, the signing name, and a verification code length of
 * five.
 */
package cc.norsavio.lib.config;

public class SmsConfig {
    /**
     * 短信提供商配置
     */
    public static final String SMS_PROVIDER = "aliyun";

    public static final String SMS_SIGN_NAME = "suimidoc";
    public static final int SMS_CODE_LENGTH = 5;
}
