/*
 * Maps the project info answer: getData of the ResultBean envelope gives a DataBean whose fields
 * each hold one configuration block, and the nested blocks are plain holders of private fields
 * with getters only. Nothing links the blocks or checks them, so a block or value the answer
 * leaves out simply reads null, false or 0. Field names match the answer's keys one to one, so
 * renaming a field stops it being filled. Callers reach a block through its DataBean getter and
 * must null-check it before reading into it.
 */
package cc.norsavio.lib.bean;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Answer of getProjectInfo: the remote project configuration LaunchActivity stores. Numbers are
 * primitive, so a missing one reads 0 and never fails on unboxing.
 */
public class ProjectInfoBean extends ResultBean<ProjectInfoBean.DataBean> {
    /**
     * The project configuration; every block may be absent.
     */
    public static class DataBean {
        /**
         * Eighteen blocks, one per key of the data object; a key the answer omits leaves its field
         * null.
         */
        private VipConfBean vip;
        private SmsConfBean sms;
        private AiConfBean ai;
        private ShareConfBean share;
        private CustomerConfBean customer;
        private ImgSuffixsBean imgSuffixs;
        private LlmConfBean llm;
        private KdocConfBean kdoc;
        private MarkConfBean mark;
        private SlideConfBean slide;
        private SheetConfBean sheet;
        private ObsConfBean obs;
        private WxConfBean wx;
        private AliConfBean ali;
        private UpgradeBean upgrade;
        private BaseUrlsBean baseUrls;
        private IcpsBean icps;
        private VersionBean version;

        /**
         * Returns the block as read, with no default object, so check it for null before calling
         * isLongVip or getVipInterImgUrl on it.
         */
        public VipConfBean getVip() {
            return vip;
        }

        public SmsConfBean getSms() {
            return sms;
        }

        public AiConfBean getAi() {
            return ai;
        }

        public ShareConfBean getShare() {
            return share;
        }

        public CustomerConfBean getCustomer() {
            return customer;
        }

        public ImgSuffixsBean getImgSuffixs() {
            return imgSuffixs;
        }

        /**
         * The llm block and each of its four LlmBean entries can be null on their own, so both
         * need a check before getModel or getBaseUrl.
         */
        public LlmConfBean getLlm() {
            return llm;
        }

        public KdocConfBean getKdoc() {
            return kdoc;
        }

        public MarkConfBean getMark() {
            return mark;
        }

        /**
         * The fonts arrive as raw JsonObject elements, so their values are reached only by key,
         * not through getters.
         */
        public SlideConfBean getSlide() {
            return slide;
        }

        public SheetConfBean getSheet() {
            return sheet;
        }

        /**
         * The storage block; its confidence reads 0 when absent, like every primitive here.
         */
        public ObsConfBean getObs() {
            return obs;
        }

        public WxConfBean getWx() {
            return wx;
        }

        public AliConfBean getAli() {
            return ali;
        }

        /**
         * UpgradeBean declares no fields, so the only thing this block tells is whether the answer
         * sent it.
         */
        public UpgradeBean getUpgrade() {
            return upgrade;
        }

        public BaseUrlsBean getBaseUrls() {
            return baseUrls;
        }

        public IcpsBean getIcps() {
            return icps;
        }

        public VersionBean getVersion() {
            return version;
        }
    }

    /**
     * Both values default when absent: longVip reads false and vipInterImgUrl reads null.
     */
    public static class VipConfBean {
        private boolean longVip;
        private String vipInterImgUrl;

        public boolean isLongVip() {
            return longVip;
        }

        public String getVipInterImgUrl() {
            return vipInterImgUrl;
        }
    }

    /**
     * A missing template reads 0, which cannot be told apart from a template id of 0.
     */
    public static class SmsConfBean {
        private String platform;
        private String sign;
        /**
         * SMS template id; always stored.
         */
        private int template;

        public String getPlatform() {
            return platform;
        }

        public String getSign() {
            return sign;
        }

        public int getTemplate() {
            return template;
        }
    }

    public static class AiConfBean {
        private String aipptGenerateImgUrl;

        public String getAipptGenerateImgUrl() {
            return aipptGenerateImgUrl;
        }
    }

    /**
     * Three independent strings; any of them may be null even when the block itself is present.
     */
    public static class ShareConfBean {
        private String shareUrl;
        private String templateUrl;
        private String templateMpPath;

        public String getShareUrl() {
            return shareUrl;
        }

        public String getTemplateUrl() {
            return templateUrl;
        }

        public String getTemplateMpPath() {
            return templateMpPath;
        }
    }

    public static class CustomerConfBean {
        private String baseUrl;
        private String customerUrl;
        private String cmsgUrl;
        private String customerlogoUrl;
        private String wxCustomerUrl;
        private String qyUrl;
        /**
         * downFormats stays null, not empty, when absent, so iterate it only after a null check.
         */
        private List<String> downFormats;

        /**
         * This baseUrl is its own value, separate from the kdoc and obs fields of the same name.
         */
        public String getBaseUrl() {
            return baseUrl;
        }

        public String getCustomerUrl() {
            return customerUrl;
        }

        public String getCmsgUrl() {
            return cmsgUrl;
        }

        public String getCustomerlogoUrl() {
            return customerlogoUrl;
        }

        public String getWxCustomerUrl() {
            return wxCustomerUrl;
        }

        public String getQyUrl() {
            return qyUrl;
        }

        public List<String> getDownFormats() {
            return downFormats;
        }
    }

    /**
     * Image url suffixes: plain names for Aliyun OSS, qn* for Qiniu.
     */
    public static class ImgSuffixsBean {
        /**
         * Seven suffix kinds, each in both variants: list, half, full, halfCover, fullCover, share
         * and mpShare, fourteen fields in all.
         */
        private String list;
        private String qnList;
        private String half;
        private String qnHalf;
        private String full;
        private String qnFull;
        private String halfCover;
        private String qnHalfCover;
        private String fullCover;
        private String qnFullCover;
        private String share;
        private String qnShare;
        private String mpShare;
        private String qnMpShare;

        public String getList() {
            return list;
        }

        public String getQnList() {
            return qnList;
        }

        public String getHalf() {
            return half;
        }

        public String getQnHalf() {
            return qnHalf;
        }

        public String getFull() {
            return full;
        }

        public String getQnFull() {
            return qnFull;
        }

        public String getHalfCover() {
            return halfCover;
        }

        public String getQnHalfCover() {
            return qnHalfCover;
        }

        public String getFullCover() {
            return fullCover;
        }

        public String getQnFullCover() {
            return qnFullCover;
        }

        public String getShare() {
            return share;
        }

        public String getQnShare() {
            return qnShare;
        }

        public String getMpShare() {
            return mpShare;
        }

        public String getQnMpShare() {
            return qnMpShare;
        }
    }

    /**
     * LLM settings per use; each is stored as JSON.
     */
    public static class LlmConfBean {
        /**
         * Each entry is a whole LlmBean, so platform, model and baseUrl can differ between the
         * four uses.
         */
        private LlmBean outline;
        private LlmBean text;
        private LlmBean subject;
        private LlmBean language;

        public LlmBean getOutline() {
            return outline;
        }

        public LlmBean getText() {
            return text;
        }

        public LlmBean getSubject() {
            return subject;
        }

        public LlmBean getLanguage() {
            return language;
        }
    }

    /**
     * The kdoc web office.
     */
    public static class KdocConfBean {
        /**
         * Seventeen settings: apart from two lists and two numbers, all are strings that read null
         * when absent.
         */
        private String baseUrl;
        private String project;
        private String appid;
        private String authorizeUrl;
        private String redirectUri;
        private String testingLoginUrl;
        /**
         * intercepts and adopts are separate string lists with no order or overlap rule kept here;
         * either is null when absent.
         */
        private List<String> intercepts;
        private List<String> adopts;
        private String backUri;
        private String reportUri;
        private String meetingUri;
        private String loginUri;
        private String linkUri;
        private String wxLoginUri;
        private String aipptUri;
        /**
         * maxPage reads 0 when missing; nothing here holds it to a positive count.
         */
        private int maxPage;
        /**
         * parentid is a long, so ids beyond the int range are kept whole; it too reads 0 when
         * missing.
         */
        private long parentid;

        public String getBaseUrl() {
            return baseUrl;
        }

        public String getProject() {
            return project;
        }

        public String getAppid() {
            return appid;
        }

        public String getAuthorizeUrl() {
            return authorizeUrl;
        }

        public String getRedirectUri() {
            return redirectUri;
        }

        public String getTestingLoginUrl() {
            return testingLoginUrl;
        }

        public List<String> getIntercepts() {
            return intercepts;
        }

        public List<String> getAdopts() {
            return adopts;
        }

        public String getBackUri() {
            return backUri;
        }

        public String getReportUri() {
            return reportUri;
        }

        public String getMeetingUri() {
            return meetingUri;
        }

        public String getLoginUri() {
            return loginUri;
        }

        public String getLinkUri() {
            return linkUri;
        }

        public String getWxLoginUri() {
            return wxLoginUri;
        }

        public String getAipptUri() {
            return aipptUri;
        }

        public int getMaxPage() {
            return maxPage;
        }

        public long getParentid() {
            return parentid;
        }
    }

    /**
     * Pairs the font list with an int versionMob; when the block lacks them, fonts reads null and
     * versionMob reads 0.
     */
    public static class SlideConfBean {
        /**
         * Font entries, stored as JSON as they come (their bean belongs to the slide library).
         */
        private List<JsonObject> fonts;
        private int versionMob;

        public List<JsonObject> getFonts() {
            return fonts;
        }

        public int getVersionMob() {
            return versionMob;
        }
    }

    /**
     * Object storage.
     */
    public static class ObsConfBean {
        /**
         * Seven separate base urls; none is derived from another here, so each has to come in the
         * answer.
         */
        private String serverBaseUrl;
        private String imgBaseUrl;
        private String baseUrl;
        private String dataBaseUrl;
        private String imgBase64BaseUrl;
        private String backupsBaseUrl;
        private String historyBaseUrl;
        private String ossImgStyle;
        private String vioImgStyle;
        /**
         * categories is held as a single String rather than a list.
         */
        private String categories;
        /**
         * Moderation confidence; always stored.
         */
        private float confidence;

        public String getServerBaseUrl() {
            return serverBaseUrl;
        }

        public String getImgBaseUrl() {
            return imgBaseUrl;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public String getDataBaseUrl() {
            return dataBaseUrl;
        }

        public String getImgBase64BaseUrl() {
            return imgBase64BaseUrl;
        }

        public String getBackupsBaseUrl() {
            return backupsBaseUrl;
        }

        public String getHistoryBaseUrl() {
            return historyBaseUrl;
        }

        public String getOssImgStyle() {
            return ossImgStyle;
        }

        public String getVioImgStyle() {
            return vioImgStyle;
        }

        public String getCategories() {
            return categories;
        }

        /**
         * Returns a float; a missing confidence reads 0.0.
         */
        public float getConfidence() {
            return confidence;
        }
    }

    /**
     * merchant, baseWxPayUrl, mpId and mpAppId are plain strings, each null when absent.
     */
    public static class WxConfBean {
        private String merchant;
        private String baseWxPayUrl;
        private String mpId;
        private String mpAppId;
        /**
         * 1 = pay through the H5 page.
         */
        private int payWap;

        public String getMerchant() {
            return merchant;
        }

        public String getBaseWxPayUrl() {
            return baseWxPayUrl;
        }

        public String getMpId() {
            return mpId;
        }

        public String getMpAppId() {
            return mpAppId;
        }

        public int getPayWap() {
            return payWap;
        }
    }

    public static class AliConfBean {
        private String merchant;

        public String getMerchant() {
            return merchant;
        }
    }

    /**
     * API base urls; telririx is the one of the app.
     */
    public static class BaseUrlsBean {
        private String telririx;

        public String getTelririx() {
            return telririx;
        }
    }

    public static class IcpsBean {
        /**
         * Same field name as in BaseUrlsBean but a separate class, so the icps and baseUrls blocks
         * are read independently.
         */
        private String telririx;

        public String getTelririx() {
            return telririx;
        }
    }

    public static class VersionBean {
        /**
         * Online version code.
         */
        private int mi;
        /**
         * logoUrl reads null when absent, like every String here.
         */
        private String logoUrl;

        public int getMi() {
            return mi;
        }

        public String getLogoUrl() {
            return logoUrl;
        }
    }
}
