/*
 * Gathers app-wide constants plus mutable static fields that act as process-wide shared state. The
 * channel, sync mode, version values, cachedCount, cachedName, upgradeInfo, flag and freeUseCount
 * can be reassigned by any code, with no synchronization.
 */
package cc.norsavio.lib.config;

import cc.norsavio.lib.bean.UpgradeBean;

public class ProjectConfig {
    public static final String PLATFORM = "android";
    public static String CHANNEL_CODE = "1";
    public static String SYNC_MODE = "sync";
    public static String VERSION_NAME = "2.5.2";
    /**
     * Equals VERSION_NAME with its dots removed (2.5.2 gives 252). OnlineUtils.isVersionSupported
     * returns false when the stored version code is below it.
     */
    public static int VERSION_CODE = 252;
    public static final String TEMPLATE_THEME_KEY = "template_theme_key";
    public static final String TEMPLATE_AI_KEY = "template_ai_key";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String DING_APP_KEY = "YOUR_DING_APP_KEY";
    public static final String EMPTY_KEY_K = "";
    public static final String EMPTY_KEY_L = "";

    public static int cachedCount;
    public static String cachedName;

    public static final String BRAND_NAME = "qumi";
    public static final String BRAND_CODE = "qumi";
    public static final String TOKENS_KEY = "tokens";
    public static final String SHARE_KEY = "share";

    public static final String ICP_RECORD_NUMBER = "苏ICP备2020050121号-7A";

    public static final String COMPANY_CODE = "MI";
    public static final String APP_DESCRIPTION = "碎米文档，智能办公助手";

    /**
     * Null until some code assigns it.
     */
    public static UpgradeBean upgradeInfo;
    /**
     * A boxed Boolean, so assigning null is allowed, and unboxing it then would throw.
     */
    public static Boolean flag = false;
    /**
     * 未登录时可免费使用 AI 生成的次数
     */
    public static int freeUseCount = 1;
}
