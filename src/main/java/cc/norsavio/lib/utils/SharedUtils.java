/*
 * Stores app settings and server-supplied configuration as key/value pairs in one private
 * SharedPreferences file. That store is cached in a static field, which every accessor refreshes
 * through getOrCreatePrefs before it reads or writes. Each setting has a setter that writes one
 * key and commits it synchronously, and a getter that returns a hard-coded default while the key
 * is absent, so a fresh install still gets usable values. A few getters turn stored JSON back into
 * beans with Gson, build keys from a type prefix, or assemble editor configuration from other
 * preference stores instead of this one. Calling setPrefs before the first Context-taking call
 * makes every accessor use the supplied store.
 */
package cc.norsavio.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.LlmBean;
import cc.norsavio.lib.bean.MarkConfBean;
import cc.norsavio.lib.bean.SheetConfBean;
import cc.norsavio.lib.bean.VipBean;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.lib.config.LlmConfig;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.markextlib.utils.SharedExtMarkUtils;
import cc.norsavio.marklib.utils.SharedMarkUtils;
import cc.norsavio.sheetextlib.utils.SharedExtSheetUtils;
import cc.norsavio.sheetlib.utils.SharedSheetUtils;
import cc.norsavio.utilslib.utils.PrefsUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * description: 本地数据工具
 */
public class SharedUtils {
    /**
     * File name used only when the cache is empty, so it has no effect on an instance that is
     * already installed or opened.
     */
    public static final String prefsName = "NORSAVIO";
    /**
     * Shared cache for the whole class, null until the first Context-taking call or setPrefs.
     * Every accessor assigns it the value it already holds, so once it is set those reassignments
     * change nothing.
     */
    public static SharedPreferences prefs = null;

    /**
     * A new instance is created only when the cache is null. After setPrefs installs an instance,
     * that one is returned instead of the "NORSAVIO" file.
     */
    public static SharedPreferences getOrCreatePrefs(Context context) {
        if (prefs == null) {
            // MODE_PRIVATE keeps the file readable by this app only. The context is used just this
            // once, so later calls do not depend on which Context they pass.
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * 按键读取字符串，默认空字符串
     */
    public static String getPrefString(Context context, String key) {
        prefs = getOrCreatePrefs(context);
        // A missing key reads as the empty string, so the result cannot distinguish an absent key
        // from one saved as empty.
        return prefs.getString(key, "");
    }

    /**
     * Returns the cache without opening anything, so it is null until a Context-taking method or
     * setPrefs has run.
     */
    public static SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Replaces the cached instance for all later reads and writes in this class. Passing null
     * makes the next Context-taking call reopen the "NORSAVIO" file.
     */
    public static void setPrefs(SharedPreferences prefs) {
        SharedUtils.prefs = prefs;
    }

    /**
     * Same result as getOrCreatePrefs; saveStringAsync goes through this entry point.
     */
    public static SharedPreferences getSharedPrefs(Context context) {
        return getOrCreatePrefs(context);
    }


    /**
     * 异步方式将 String 值保存到 SharedPreferences
     */
    public static void saveStringAsync(final Context context, final String key, final String value) {
        // apply() changes the value in memory at once, in call order, and writes to disk in the
        // background, so the caller is not blocked and the later of two saves wins.
        prefs = getSharedPrefs(context);
        // getPrefs cannot be null here because the line above has just filled the cache.
        SharedPreferences.Editor prefEditor = getPrefs().edit();
        prefEditor.putString(key, value);
        prefEditor.apply();
    }

    /***
     *  接口地址
     */
    public static void setBaseUrl(Context context, String baseUrl) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("baseUrl", baseUrl);
        // commit writes to disk synchronously on the calling thread and returns whether the write
        // succeeded. That result is dropped here and in every setter below.
        prefEditor.commit();
    }

    public static String getBaseUrl(Context context) {
        prefs = getOrCreatePrefs(context);
        // The default applies only while the key is absent; once any value is stored, even an
        // empty string, that value is returned instead.
        return prefs.getString("baseUrl", "https://api.app.example/");
    }

    /**
     * 图片地址
     */
    public static void setImgBaseUrl(Context context, String baseUrl) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("imgBaseUrl", baseUrl);
        prefEditor.commit();
    }

    /**
     * 图片地址
     */
    public static String getImgBaseUrl(Context context) {
        prefs = getOrCreatePrefs(context);
        // baseUrl, imgBaseUrl and obsBaseUrl are independent keys, each with its own default, so
        // setting one leaves the other two unchanged.
        return prefs.getString("imgBaseUrl", "http://img.app.example/");
    }

    /**
     * OBS地址
     */
    public static void setObsBaseUrl(Context context, String obsBaseUrl) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("obsBaseUrl", obsBaseUrl);
        prefEditor.commit();
    }

    /**
     * OBS地址
     */
    public static String getObsBaseUrl(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("obsBaseUrl", "https://data.app.example/");
    }

    /**
     * 版本代码
     */
    public static void setVerCode(Context context, int verCode) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putInt("verCode", verCode);
        // Stored with putInt, and getVerCode reads it back with getInt. Writing this key as
        // another type elsewhere would make getInt throw ClassCastException.
        prefEditor.commit();
    }

    /**
     * 版本代码
     */
    public static int getVerCode(Context context) {
        prefs = getOrCreatePrefs(context);
        // Falls back to ProjectConfig.VERSION_CODE only while nothing has been stored under
        // verCode.
        return prefs.getInt("verCode", ProjectConfig.VERSION_CODE);
    }

    /**
     * AIPPT生成 图片地址URL
     */
    public static void setAipptGenerateImgUrl(Context context, String url) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("aipptGenerateImgUrl", url);
        prefEditor.commit();
    }

    /**
     * AIPPT生成 图片地址URL
     */
    public static String getAipptGenerateImgUrl(Context context) {
        prefs = getOrCreatePrefs(context);
        // An unset key returns the fixed image address in the code. An empty string stored with
        // the setter is returned as empty, not replaced by this default.
        return prefs.getString("aipptGenerateImgUrl", "https://img.alicdn.com/imgextra/i3/0000000000/O1CN01KZYBbR2DpQCedDPM2_!!0000000000.png");
    }

    /**
     * APP图标地址URL
     */
    public static void setApplogoUrl(Context context, String url) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("applogoUrl", url);
        prefEditor.commit();
    }

    /**
     * APP图标地址URL
     */
    public static String getApplogoUrl(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("applogoUrl", "https://img.alicdn.com/imgextra/i3/0000000000/O1CN01FJbjpo2DpQ0wFDHcu_!!0000000000.png");
    }

    /**
     * 阿里商户号
     */
    public static void setAliMerchant(Context context, String aliMerchant) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("aliMerchant", aliMerchant);
        prefEditor.commit();
    }

    /**
     * 阿里商户号
     */
    public static String getAliMerchant(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("aliMerchant", "merchant");
    }

    /**
     * 微信支付商户号
     */
    public static void setWxMerchant(Context context, String wxMerchant) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("wxMerchant", wxMerchant);
        prefEditor.commit();
    }

    /**
     * 微信支付商户号
     */
    public static String getWxMerchant(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("wxMerchant", "merchant");
    }

    /**
     * 微信支付域名
     */
    public static void setBaseWxPayUrl(Context context, String url) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("baseWxPayUrl", url);
        prefEditor.commit();
    }

    /**
     * 微信支付域名
     */
    public static String getBaseWxPayUrl(Context context) {
        prefs = getOrCreatePrefs(context);
        // This value is also the fallback for getPayRedirectUrl, so changing it changes that
        // result while payRedirectUrl is unset.
        return prefs.getString("baseWxPayUrl", "http://pay.app.example/m/wxpay.html");
    }

    /**
     * 公众号APPID
     */
    public static void setMpAppId(Context context, String mpAppId) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("mpAppId", mpAppId);
        prefEditor.commit();
    }

    /**
     * 公众号APPID
     */
    public static String getMpAppId(Context context) {
        prefs = getOrCreatePrefs(context);
        // An empty result means the key was never set or was set to the empty string.
        return prefs.getString("mpAppId", "");
    }

    /**
     * 分享链接域名
     */
    public static void setShareUrl(Context context, String shareUrl) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("shareUrl", shareUrl);
        prefEditor.commit();
    }

    /**
     * 分享链接域名
     */
    public static String getShareUrl(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("shareUrl", "l.app.example");
    }

    /**
     * 公众号ID
     */
    public static void setMpId(Context context, String mpId) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("mpId", mpId);
        prefEditor.commit();
    }

    /**
     * 公众号ID
     */
    public static String getMpId(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("mpId", "");
    }

    /**
     * 会员图片地址
     */
    public static void setVipInterImgUrl(Context context, String vipInterImgUrl) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("vipInterImgUrl", vipInterImgUrl);
        prefEditor.commit();
    }

    /**
     * 会员图片地址
     */
    public static String getVipInterImgUrl(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("vipInterImgUrl", "https://img.alicdn.com/imgextra/i2/0000000000/O1CN01aIUH1f2DpQCRDARrt_!!0000000000.png");
    }

    /**
     * ICP备案号
     */
    public static void setAppIcp(Context context, String appIcp) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("appIcp", appIcp);
        prefEditor.commit();
    }


    /**
     * ICP备案号
     */
    public static String getAppIcp(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("appIcp", "苏ICP备0000000000号-1A");
    }

    /**
     * 是否使用WAP支付（1 为是）
     */
    public static void setPayWap(Context context, int payWap) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        // Only 1 maps to true; 0, 2 or any other int is stored as false. The int itself is not
        // kept, so isPayWap cannot recover the original number.
        prefEditor.putBoolean("payWap", payWap == 1);
        prefEditor.commit();
    }


    /**
     * 是否使用WAP支付
     */
    public static Boolean isPayWap(Context context) {
        prefs = getOrCreatePrefs(context);
        // Boxes the primitive from getBoolean, so the result is never null; it is false until
        // setPayWap has run.
        return prefs.getBoolean("payWap", false);
    }

    /**
     * 云服务、本地服务
     */
    public static void setCloud(Context context, Boolean cloud) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        // putBoolean takes a primitive, so the Boolean argument is unboxed and must not be null.
        prefEditor.putBoolean("isCloud", cloud);
        prefEditor.commit();
    }


    /**
     * 云服务、本地服务
     */
    public static Boolean isCloud(Context context) {
        prefs = getOrCreatePrefs(context);
        // Defaults to true, so a fresh install reports isCloud as true until false is stored.
        return prefs.getBoolean("isCloud", true);
    }

    /**
     * CODEID
     */
    public static void setCodeId(Context context, String codeId) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("codeId", codeId);
        prefEditor.commit();
    }

    /**
     * CODEID
     */
    public static String getCodeId(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("codeId", "");
    }

    /**
     * 声明状态
     */
    public static void setDeclaration(Context context, boolean isDeclaration) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean("isDeclaration", isDeclaration);
        prefEditor.commit();
    }

    /**
     * 声明状态
     */
    public static boolean isDeclaration(Context context) {
        prefs = getOrCreatePrefs(context);
        // False until setDeclaration stores true.
        return prefs.getBoolean("isDeclaration", false);
    }


    /**
     * 模板详情
     */
    public static void setTemplateUrl(Context context, String url) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("templateUrl", url);
        prefEditor.commit();
    }

    /**
     * 模板详情
     */
    public static String getTemplateUrl(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("templateUrl", "http://m.app.example/template/details");
    }

    /**
     * 模板详情小程序路径
     */
    public static void setTemplateMpPath(Context context, String mpPath) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("templateMpPath", mpPath);
        prefEditor.commit();
    }

    /**
     * 模板详情小程序路径
     */
    public static String getTemplateMpPath(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("templateMpPath", "");
    }


    /**
     * 短信平台
     */
    public static void setSmsPlatform(Context context, String url) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("smsPlatform", url);
        prefEditor.commit();
    }

    /**
     * 短信平台
     */
    public static String getSmsPlatform(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("smsPlatform", "aliyun");
    }

    /**
     * 短信签名
     */
    public static void setSmsSign(Context context, String sign) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("smsSign", sign);
        prefEditor.commit();
    }

    /**
     * 短信签名
     */
    public static String getSmsSign(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("smsSign", "appdoc");
    }


    /**
     * 短信模板
     */
    public static void setSmsTemplate(Context context, int templateId) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putInt("smsTemplate", templateId);
        prefEditor.commit();
    }

    /**
     * 短信模板（默认5）
     */
    public static int getSmsTemplate(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getInt("smsTemplate", 5);
    }

    /**
     * 图片阿里云全屏后缀
     */
    public static void setImgAliFullSuffix(Context context, String suffix) {
        // Each imgAli...Suffix key has an imgQiniu...Suffix counterpart further down, with its own
        // default. Every setter stores the string as given, with no check of its form.
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("imgAliFullSuffix", suffix);
        prefEditor.commit();
    }

    /**
     * 图片阿里云全屏后缀
     */
    public static String getImgAliFullSuffix(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("imgAliFullSuffix", "x-oss-process=image/resize,w_850/sharpen,100/format,webp");
    }

    /**
     * 图片阿里云全屏+封面后缀
     */
    public static void setImgAliFullCoverSuffix(Context context, String suffix) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("imgAliFullCoverSuffix", suffix);
        prefEditor.commit();
    }

    /**
     * 图片阿里云全屏+封面后缀
     */
    public static String getImgAliFullCoverSuffix(Context context) {
        prefs = getOrCreatePrefs(context);
        // The cover default first resizes to width 900 and then crops a 900 by 507 region.
        // Cropping is the step that sets it apart from the full default.
        return prefs.getString("imgAliFullCoverSuffix", "x-oss-process=image/resize,w_900/crop,w_900,h_507/sharpen,100/format,webp");
    }

    /**
     * 图片阿里云半屏后缀
     */
    public static void setImgAliHalfSuffix(Context context, String suffix) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("imgAliHalfSuffix", suffix);
        prefEditor.commit();
    }

    /**
     * 图片阿里云半屏后缀
     */
    public static String getImgAliHalfSuffix(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("imgAliHalfSuffix", "x-oss-process=image/resize,w_480/sharpen,100/format,webp");
    }

    /**
     * 图片阿里云半屏+封面后缀
     */
    public static void setImgAliHalfCoverSuffix(Context context, String suffix) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("imgAliHalfCoverSuffix", suffix);
        prefEditor.commit();
    }

    /**
     * 图片阿里云半屏+封面后缀
     */
    public static String getImgAliHalfCoverSuffix(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("imgAliHalfCoverSuffix", "x-oss-process=image/resize,w_480/crop,w_480,h_270/sharpen,100/format,webp");
    }

    /**
     * 图片阿里云分享后缀
     */
    public static void setImgAliShareSuffix(Context context, String suffix) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("imgAliShareSuffix", suffix);
        prefEditor.commit();
    }

    /**
     * 图片阿里云分享后缀
     */
    public static String getImgAliShareSuffix(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("imgAliShareSuffix", "x-oss-process=image/resize,w_432/crop,x_94,w_243,h_243/sharpen,100/format,webp");
    }

    /**
     * 图片阿里云列表后缀
     */
    public static void setImgAliListSuffix(Context context, String suffix) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("imgAliListSuffix", suffix);
        prefEditor.commit();
    }

    /**
     * 图片阿里云列表后缀
     */
    public static String getImgAliListSuffix(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("imgAliListSuffix", "x-oss-process=image/resize,w_480/crop,w_480,h_576/sharpen,100/format,webp");
    }

    /**
     * 图片阿里云小程序分享后缀
     */
    public static void setImgAliMpShareSuffix(Context context, String suffix) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("imgAliMpShareSuffix", suffix);
        prefEditor.commit();
    }

    /**
     * 图片阿里云小程序分享后缀
     */
    public static String getImgAliMpShareSuffix(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("imgAliMpShareSuffix", "x-oss-process=image/resize,w_650/crop,w_650,h_520/sharpen,100/format,webp");
    }

    /**
     * 图片七牛云全屏后缀
     */
    public static void setImgQiniuFullSuffix(Context context, String suffix) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("imgQiniuFullSuffix", suffix);
        prefEditor.commit();
    }

    /**
     * 图片七牛云全屏后缀
     */
    public static String getImgQiniuFullSuffix(Context context) {
        prefs = getOrCreatePrefs(context);
        // The imgQiniu defaults use slash-separated path steps, unlike the query-style imgAli
        // defaults above. All of these getters return the text exactly as stored, without adding
        // any separator.
        return prefs.getString("imgQiniuFullSuffix", "imageMogr2/thumbnail/800x/format/webp");
    }


    /**
     * 图片七牛云全屏+封面后缀
     */
    public static void setImgQiniuFullCoverSuffix(Context context, String suffix) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("imgQiniuFullCoverSuffix", suffix);
        prefEditor.commit();
    }

    /**
     * 图片七牛云全屏+封面后缀
     */
    public static String getImgQiniuFullCoverSuffix(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("imgQiniuFullCoverSuffix", "imageMogr2/thumbnail/800x/gravity/North/crop/800x452/format/webp");
    }

    /**
     * 图片七牛云半屏后缀
     */
    public static void setImgQiniuHalfSuffix(Context context, String suffix) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("imgQiniuHalfSuffix", suffix);
        prefEditor.commit();
    }

    /**
     * 图片七牛云半屏后缀
     */
    public static String getImgQiniuHalfSuffix(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("imgQiniuHalfSuffix", "imageMogr2/thumbnail/400x/format/webp");
    }

    /**
     * 图片七牛云半屏+封面后缀
     */
    public static void setImgQiniuHalfCoverSuffix(Context context, String suffix) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("imgQiniuHalfCoverSuffix", suffix);
        prefEditor.commit();
    }

    /**
     * 图片七牛云半屏+封面后缀
     */
    public static String getImgQiniuHalfCoverSuffix(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("imgQiniuHalfCoverSuffix", "imageMogr2/thumbnail/400x/gravity/North/crop/400x227/format/webp");
    }

    /**
     * 图片七牛云分享后缀
     */
    public static void setImgQiniuShareSuffix(Context context, String suffix) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("imgQiniuShareSuffix", suffix);
        prefEditor.commit();
    }

    /**
     * 图片七牛云分享后缀
     */
    public static String getImgQiniuShareSuffix(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("imgQiniuShareSuffix", "imageMogr2/thumbnail/368x/gravity/North/crop/207x207/format/webp");
    }

    /**
     * 图片七牛云列表后缀
     */
    public static void setImgQiniuListSuffix(Context context, String suffix) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("imgQiniuListSuffix", suffix);
        prefEditor.commit();
    }

    /**
     * 图片七牛云列表后缀
     */
    public static String getImgQiniuListSuffix(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("imgQiniuListSuffix", "imageMogr2/thumbnail/450x/gravity/North/crop/450x540/format/webp");
    }

    /**
     * 图片七牛云小程序分享后缀
     */
    public static void setImgQiniuMpShareSuffix(Context context, String suffix) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("imgQiniuMpShareSuffix", suffix);
        prefEditor.commit();
    }

    /**
     * 图片七牛云小程序分享后缀
     */
    public static String getImgQiniuMpShareSuffix(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("imgQiniuMpShareSuffix", "imageMogr2/thumbnail/650x/gravity/North/crop/650x520/format/webp");
    }

    /**
     * 用户信息
     */
    public static void setUserInfo(Context context, String userInfo) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("userInfo", userInfo);
        prefEditor.commit();
    }

    /**
     * 用户信息
     */
    public static String getUserInfo(Context context) {
        prefs = getOrCreatePrefs(context);
        // Unlike most string getters here, this one returns null when the key is absent, so the
        // result must be null-checked before use.
        return prefs.getString("userInfo", null);
    }

    /**
     * 用户手机号码
     */
    public static void setUserMobile(Context context, String userMobile) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("userMobile", userMobile);
        prefEditor.commit();
    }

    /**
     * 用户手机号码
     */
    public static String getUserMobile(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getString("userMobile", "");
    }

    /**
     * 是否长期会员
     */
    public static void setLongVip(Context context, boolean isVip) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean("isLongVip", isVip);
        // Written as a primitive boolean; isLongVip boxes what getBoolean returns, so its result
        // is never null.
        prefEditor.commit();
    }

    /**
     * 是否长期会员
     */
    public static Boolean isLongVip(Context context) {
        prefs = getOrCreatePrefs(context);
        // False until setLongVip stores true.
        return prefs.getBoolean("isLongVip", false);
    }

    /**
     * 是否进入隐私政策
     */
    public static void setPrivacy(Context context, boolean isPrivacy) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean("isPrivacy", isPrivacy);
        // isPrivacy reads false until this method has stored true.
        prefEditor.commit();
    }

    /**
     * 是否进入隐私政策
     */
    public static boolean isPrivacy(Context context) {
        prefs = getOrCreatePrefs(context);
        return prefs.getBoolean("isPrivacy", false);
    }

    /**
     * 是否开启WEBP格式
     */
    public static void setWebp(Context context, Boolean isWebp) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        // putBoolean unboxes the Boolean argument, so a null isWebp cannot be stored.
        prefEditor.putBoolean("isWebp", isWebp);
        prefEditor.commit();
    }

    /**
     * 是否开启WEBP格式
     */
    public static Boolean isWebp(Context context) {
        prefs = getOrCreatePrefs(context);
        // Defaults to true, so the WEBP flag stays on unless false has been stored.
        return prefs.getBoolean("isWebp", true);
    }

    /**
     * 写作类目
     */
    public static void setCategorys(Context context, String appsString) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        // Stored as given. getCategorys later parses it as a JSON array of CategoryBean, so it
        // must be in that form.
        prefEditor.putString("categorys", appsString);
        prefEditor.commit();
    }

    /**
     * 写作类目
     */
    public static List<CategoryBean> getCategorys(Context context) {
        prefs = getOrCreatePrefs(context);
        String appsString = prefs.getString("categorys", "");

        // An absent or empty value yields null rather than an empty list, so callers get null when
        // nothing has been saved.
        List<CategoryBean> categorys = null;
        if (!TextUtils.isEmpty(appsString)) {
            // The anonymous TypeToken subclass carries the generic List<CategoryBean> type to
            // Gson. Malformed text makes fromJson throw JsonSyntaxException, which is not caught
            // here.
            categorys = new Gson().fromJson(appsString, new TypeToken<List<CategoryBean>>() {
            }.getType());
        }
        return categorys;
    }

    /**
     * 会员信息
     */
    public static void setVips(Context context, String appsString) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        // VipUtils.fetchVips writes the catalogue here as JSON after a successful fetch. Each
        // write replaces the whole previous list.
        prefEditor.putString("vips", appsString);
        prefEditor.commit();
    }

    /**
     * 会员信息
     */
    public static List<VipBean> getVips(Context context) {
        prefs = getOrCreatePrefs(context);
        String appsString = prefs.getString("vips", "");
        // Same rules as getCategorys: null when nothing is stored, otherwise the JSON written by
        // setVips is parsed back into VipBean objects.
        List<VipBean> vips = null;
        if (!TextUtils.isEmpty(appsString)) {
            vips = new Gson().fromJson(appsString, new TypeToken<List<VipBean>>() {
            }.getType());
        }
        return vips;
    }

    /**
     * 会员权限
     */
    public static void setVipTypes(Context context, String appsString) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        // Must be a JSON object with integer-like keys and integer-array values, because
        // getVipTypes parses it with that TypeToken. UserUtils.getBestVipsByType relies on the
        // parsed map.
        prefEditor.putString("vipTypes", appsString);
        prefEditor.commit();
    }

    /**
     * 会员权限
     */
    public static Map<Integer, List<Integer>> getVipTypes(Context context) {
        prefs = getOrCreatePrefs(context);
        // Each stored key is a feature type and its list holds the vip types that unlock it.
        // Because of the TypeToken, Gson turns object keys such as "3" into Integer keys.
        String vipTypesJson = prefs.getString("vipTypes", "");
        Map<Integer, List<Integer>> vipTypes;
        if (!TextUtils.isEmpty(vipTypesJson)) {
            vipTypes = new Gson().fromJson(vipTypesJson, new TypeToken<Map<Integer, List<Integer>>>() {
            }.getType());
        } else {
            // When nothing is stored, the CommonConfig.defaultVipTypes object itself is returned,
            // not a copy. Any change a caller makes to the result therefore reaches that shared
            // object.
            vipTypes = CommonConfig.defaultVipTypes;
        }
        return vipTypes;
    }

    /**
     * LLM（outline、subject、text 等）
     */
    public static void setLlmInfo(Context context, String appsString, String type) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        // The key is the type plus the fixed suffix: type "outline" writes "outlineLlmInfo", which
        // getLlmBean reads back with the same type.
        prefEditor.putString(type + "LlmInfo", appsString);
        prefEditor.commit();
    }

    /**
     * 获取LLM
     */
    public static LlmBean getLlmBean(Context context, String type) {
        prefs = getOrCreatePrefs(context);
        // The default matters only when that key is absent. "outline", "text" and "subject" each
        // pick their own LlmConfig entry, and any other type, e.g. "summary", gets
        // DEFAULT_LLM_INFO. type must not be null, since type.equals is called on it.
        String llmInfos = prefs.getString(type + "LlmInfo", type.equals("outline")
                ? LlmConfig.OUTLINE_LLM_INFO : type.equals("text")
                ? LlmConfig.TEXT_LLM_INFO : type.equals("subject")
                ? LlmConfig.SUBJECT_LLM_INFO : LlmConfig.DEFAULT_LLM_INFO);
        // The stored or default JSON is parsed straight into LlmBean; malformed text makes Gson
        // throw.
        return new Gson().fromJson(llmInfos, LlmBean.class);
    }

    /**
     * 写作token数量
     */
    public static void setTotalTokens(Context context, long num, String type) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        // The key is type plus "_totalTokens", so "text" gives "text_totalTokens". The value
        // replaces the stored count rather than adding to it.
        prefEditor.putLong(type + "_totalTokens", num);
        prefEditor.commit();
    }

    /**
     * 写作token数量
     */
    public static long getTotalTokens(Context context, String type) {
        prefs = getOrCreatePrefs(context);
        // 0 when no count has been stored for this type.
        return prefs.getLong(type + "_totalTokens", 0);
    }

    /**
     * 表格编辑器配置: 启动时从项目配置写入表格库的值
     */
    public static SheetConfBean getAppConfig(Context context) {
        // Reads nothing from this class's own file; every field comes from the sheet libraries'
        // preference helpers.
        SheetConfBean config = new SheetConfBean();
        config.setJsCodeObjectKey(SharedSheetUtils.getJsCodeObjectKey(context));
        config.setLoadingImageUrl(SharedExtSheetUtils.getLoadingImageUrl(context));
        config.setUpLoadingImageUrl(SharedExtSheetUtils.getUpLoadingImageUrl(context));
        config.setVersionMob(SharedExtSheetUtils.getVersionMob(context));
        return config;
    }

    /**
     * AI 生成已用次数(未登录时与 ProjectConfig.freeUseCount 比较)
     */
    public static int getUseCount(Context context) {
        prefs = getOrCreatePrefs(context);
        // Only read in this class; the result is 0 when no count has been stored.
        return prefs.getInt("useCount", 0);
    }

    /**
     * Markdown 编辑器配置: 启动时项目配置的 mark 写入 SharedMarkUtils 和 SharedExtMarkUtils 的值
     */
    public static MarkConfBean getExtConfig(Context context) {
        // The two names select separate preference files. jsCodeObjectKey is read from the
        // SharedMarkUtils file and every other field from the SharedExtMarkUtils file.
        String mark = SharedMarkUtils.FILE;
        String extMark = SharedExtMarkUtils.FILE;
        MarkConfBean conf = new MarkConfBean();
        conf.setJsCodeObjectKey(PrefsUtils.get(context, mark, "jsCodeObjectKey", ""));
        conf.setVfsFontsUrl(PrefsUtils.get(context, extMark, "vfsFontsUrl", ""));
        conf.setLoadingImageUrl(PrefsUtils.get(context, extMark, "loadingImageUrl", ""));
        conf.setUpLoadingImageUrl(PrefsUtils.get(context, extMark, "upLoadingImageUrl", ""));
        // versionMob is read as text and parsed here. The default "0" gives 0, but non-numeric
        // text makes Integer.parseInt throw NumberFormatException.
        conf.setVersionMob(Integer.parseInt(PrefsUtils.get(context, extMark, "versionMob", "0")));
        return conf;
    }

    /**
     * 微信支付后网页收银台重新加载的地址(订单的收银台页面)
     */
    public static void setPayRedirectUrl(Context context, String url) {
        prefs = getOrCreatePrefs(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("payRedirectUrl", url);
        prefEditor.commit();
    }

    /**
     * 微信支付后网页收银台重新加载的地址; 未设置时为收银台地址
     */
    public static String getPayRedirectUrl(Context context) {
        prefs = getOrCreatePrefs(context);
        // The default argument is evaluated on every call, so getBaseWxPayUrl runs even when
        // payRedirectUrl is stored. When the key is absent, the result equals whatever
        // getBaseWxPayUrl returns.
        return prefs.getString("payRedirectUrl", getBaseWxPayUrl(context));
    }
}
