/*
 * Collects string constants for building addresses: OSS and imageMogr2 image-processing
 * parameters, base URLs and the path segments joined onto them, page URLs that end in an open
 * query key, and host marker substrings. Nothing here combines them; callers do the joining.
 */
package cc.norsavio.lib.config;

public class UrlConfig {
    // 阿里云 OSS 图片处理参数
    public static final String OSS_CROP_480X270 = "x-oss-process=image/resize,w_480/crop,w_480,h_270/sharpen,100/format,webp";
    /**
     * Resizes to width 432, then crops a 243 by 243 square starting 94 pixels from the left edge,
     * so the output is 243 by 243.
     */
    public static final String OSS_CROP_432X243 = "x-oss-process=image/resize,w_432/crop,x_94,w_243,h_243/sharpen,100/format,webp";
    public static final String OSS_CROP_650X520 = "x-oss-process=image/resize,w_650/crop,w_650,h_520/sharpen,100/format,webp";
    // imageMogr2 图片处理参数
    public static final String MOGR_THUMB_450X540 = "imageMogr2/thumbnail/450x/gravity/North/crop/450x540/format/webp";
    /**
     * Scales to 800 wide with no crop, so the height follows the source aspect ratio; the 400
     * variant below works the same way.
     */
    public static final String MOGR_THUMB_800 = "imageMogr2/thumbnail/800x/format/webp";
    public static final String MOGR_THUMB_400 = "imageMogr2/thumbnail/400x/format/webp";
    /**
     * Scales to 800 wide, then keeps an 800 by 452 area anchored at the top (gravity North), which
     * trims the bottom.
     */
    public static final String MOGR_THUMB_800X452 = "imageMogr2/thumbnail/800x/gravity/North/crop/800x452/format/webp";
    public static final String MOGR_THUMB_400X227 = "imageMogr2/thumbnail/400x/gravity/North/crop/400x227/format/webp";
    /**
     * Scales to 368 wide, then crops a 207 by 207 square from the top.
     */
    public static final String MOGR_THUMB_368X207 = "imageMogr2/thumbnail/368x/gravity/North/crop/207x207/format/webp";
    public static final String MOGR_THUMB_650X520 = "imageMogr2/thumbnail/650x/gravity/North/crop/650x520/format/webp";

    /**
     * Base URLs end with a slash, so relative paths such as BANNER_COVER_PATH can be appended
     * directly.
     */
    public static final String COPILOT_BASE_URL = "https://copilot.app.example/";
    public static final String API_BASE_URL = "https://api.copilot.cdn.example/";
    public static final String IMG_BASE_URL = "http://img.cdn.example/";
    public static final String BANNER_COVER_PATH = "banner/cover/";
    public static final String TEMPLATE_COVER_PATH = "template/cover/";
    public static final String DEFAULT_IMAGE_URL = "https://img.alicdn.com/imgextra/i3/1753348658/O1CN01FJbjpo2DpQ0wFDHcu_!!1753348658.png";
    /**
     * Page URLs end in an open query key (name= or model=), so the value is appended straight onto
     * the string.
     */
    public static final String VIP_PROTOCOL_URL = "http://m.comm.vendor.example/m/vip-protocol.html?name=";
    public static final String PROTOCOL_URL = "http://m.comm.vendor.example/m/norsavio/protocol.html?name=";
    /**
     * The literal a=a2 matches DeveloperConfig.DEVELOPER_KEY but is not built from it, so changing
     * the key leaves these URLs as they are.
     */
    public static final String PRIVACY_URL = "http://m.comm.vendor.example/m/norsavio/v2/privacy.html?a=a2&name=";
    public static final String CHILDREN_PRIVACY_URL = "http://m.comm.vendor.example/m/children-privacy.html?a=a2&name=";
    public static final String ALGORITHM_URL = "http://m.comm.vendor.example/m/norsavio/algorithm.html?a=a2&model=";
    public static final String WXPAY_URL = "http://m.comm.vendor.example/m/wxpay.html";
    public static final String ZD0_DOMAIN = "l.short.example";
    public static final String TEMPLATE_DETAILS_URL = "http://m.app.example/template/details";
    public static final String PLACEHOLDER_URL = "";
    /**
     * Starts with a slash and has none at the end, unlike the cover paths.
     */
    public static final String APP_ASSESS_PATH = "/appassess.html";
    public static final String ALICDN_IMAGE_URL_2 = "https://img.alicdn.com/imgextra/i2/1753348658/O1CN01aIUH1f2DpQCRDARrt_!!1753348658.png";
    public static final String ALICDN_IMAGE_URL_3 = "https://img.alicdn.com/imgextra/i3/1753348658/O1CN01KZYBbR2DpQCedDPM2_!!1753348658.png";
    /**
     * Host markers are wrapped in dots, so a substring test matches a whole host label; for
     * example, .obj. is found in a.obj.net but not in aobj.net.
     */
    public static final String ZCOOL_HOST_MARK = ".zcool.";
    public static final String OBJ_HOST_MARK = ".obj.";
    public static final String ZD0_HOST_MARK = ".zd0.";
    public static final String SOUSUI_HOST_MARK = ".sousui.";

    /**
     * Uses the same steps as the 480x270 crop: width 480, a 480 by 576 crop, sharpen 100, then
     * WebP.
     */
    public static final String OSS_CROP_480X576 = "x-oss-process=image/resize,w_480/crop,w_480,h_576/sharpen,100/format,webp";
    /**
     * Resizes only, so the width of 850 keeps the source aspect ratio.
     */
    public static final String OSS_RESIZE_850 = "x-oss-process=image/resize,w_850/sharpen,100/format,webp";
    public static final String OSS_RESIZE_480 = "x-oss-process=image/resize,w_480/sharpen,100/format,webp";
    public static final String OSS_CROP_900X507 = "x-oss-process=image/resize,w_900/crop,w_900,h_507/sharpen,100/format,webp";

}
