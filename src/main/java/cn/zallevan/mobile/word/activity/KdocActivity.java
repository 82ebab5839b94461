/*
 * Opens a local document in an online office web page. initData loads the document record and
 * works out its suffix and file path. initLogic uploads the file on a background thread using a
 * storage token, and the upload callback builds the office page URL with the uploaded file's
 * address and loads it. Links in the page are routed through overrideUrl using the configured
 * intercept and adopt prefix lists. With "isShare" set, the share popup opens for the same file
 * once the page starts loading.
 */
package cn.zallevan.mobile.word.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.norsavio.baselib.activity.WebBrowseActivity;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.dblib.dao.NorsavioLocalDocInfo;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.kdoclib.utils.SharedKdocUtils;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.utilslib.utils.ToastUtils;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.lxj.xpopup.XPopup;

import java.util.List;

/**
 * 在线文档: 本地文件上传到存储后, 在线办公页面(项目配置的 kdoc 地址)打开它
 */
public class KdocActivity extends WebBrowseActivity {
    /**
     * The storage kind used both when fetching the token and when uploading.
     */
    public static final String KIND = "data";

    public long docId;
    public boolean isShare;
    public NorsavioLocalDoc doc;
    public String suffix;
    public String filePath;
    /**
     * Both prefix lists are read in initListener and checked in overrideUrl.
     */
    public List<String> intercepts;
    public List<String> adopts;
    public ShareDocView shareDocView;

    @Override
    public void initView() {
        super.initView();
        shareDocView = new ShareDocView(this);
    }

    @Override
    public void initData() {
        docId = getIntent().getLongExtra("docId", 0);
        isShare = getIntent().getBooleanExtra("isShare", false);
        doc = DaoManager.getInstance(this).getLocalDoc(docId);
        if (doc != null) {
            NorsavioLocalDocInfo info = DaoManager.getInstance(this).getLocalDocInfo(docId);
            // A suffix stored in the document info takes precedence. Otherwise the default suffix
            // for the document type is used with its first character dropped.
            suffix = info != null && !TextUtils.isEmpty(info.getSuffix()) ? info.getSuffix() : DocUtils.getDocSuffix(doc.getType()).substring(1);
            // filePath stays null when no record exists for docId.
            filePath = getFilePath(this, doc, suffix);
        }
    }

    /**
     * 本地文档的文件: 文档目录/key/标题.后缀
     */
    public static String getFilePath(Context context, NorsavioLocalDoc doc, String suffix) {
        // For example, key "K", title "Plan" and suffix "DOCX" give the document directory
        // followed by "K/Plan.DOCX", the layout HomeActivity.importDoc writes.
        return DocUtils.getDocDir(context, doc.getType()) + doc.getDocKey() + "/" + doc.getTitle() + "." + suffix;
    }

    @Override
    public void initTitle() {
        setTitleText(doc == null ? "" : doc.getTitle());
    }

    @Override
    public void initListener() {
        super.initListener();
        intercepts = SharedKdocUtils.getIntercepts(this);
        adopts = SharedKdocUtils.getAdopts(this);
        // Replaces the parent's web view client, so every page navigation passes through
        // overrideUrl.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                return overrideUrl(link);
            }
        });
    }

    /**
     * 拦截地址由应用处理(返回: 关闭页面, 登录: 登录页), 采纳地址在页面内打开, 其余交给系统
     */
    public boolean overrideUrl(String link) {
        // Intercepted links never load in the page. The back link closes it, the login link opens
        // the login page, and any other intercepted link is simply swallowed.
        if (startsWith(link, intercepts)) {
            if (startsWith(link, SharedKdocUtils.getBackUri(this))) {
                finish();
            } else if (startsWith(link, SharedKdocUtils.getLoginUri(this))) {
                openActivity(QuickLoginActivity.class);
            }
            return true;
        }
        // Returning false lets the web view load adopted links itself.
        if (startsWith(link, adopts)) {
            return false;
        }
        // Any remaining link is handed to the system through ACTION_VIEW.
        openActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        return true;
    }

    public static boolean startsWith(String link, List<String> prefixes) {
        for (String prefix : prefixes) {
            if (startsWith(link, prefix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean startsWith(String link, String prefix) {
        // An empty or null prefix never matches, so an unset back or login URI cannot match every
        // link.
        return !TextUtils.isEmpty(prefix) && link.startsWith(prefix);
    }

    @Override
    public void initLogic() {
        uploadDoc();
    }

    // 上传文件, 在线文档从存储读取
    public void uploadDoc() {
        showProgress("加载中...");
        // The object key is "kdoc/" plus the doc key plus the lower-cased suffix, for example
        // "kdoc/K.docx". The same key is appended to the token's base URL to form the file
        // address.
        String key = "kdoc/" + doc.getDocKey() + "." + suffix.toLowerCase();
        // Fetching the token and uploading run off the main thread, and all UI work returns
        // through runOnUiThread.
        new Thread(() -> {
            AliOssStsTokenBean token = TokenUtils.getAliOssStsToken(this, KIND);
            AliOssUtils.upload(this, KIND, token, key, filePath, new OSSResultHandleCallback() {
                @Override
                public void onSuccess(OSSRequest request, OSSResult result) {
                    runOnUiThread(() -> openOffice(token.getBaseUrl() + key));
                }

                @Override
                public void onUploadFailure(int code, OSSRequest request, Exception e) {
                    super.onUploadFailure(code, request, e);
                    runOnUiThread(() -> {
                        dismissProgress();
                        ToastUtils.show(KdocActivity.this, "文档上传失败，请重试！");
                        // The page is closed because there is no uploaded file to show.
                        finish();
                    });
                }
            });
        }).start();
    }

    /**
     * 在线办公页面: 项目, 应用, 文档的 key, 名称, 类型和文件地址
     */
    public void openOffice(String fileUrl) {
        dismissProgress();
        // The page address is the kdoc base URL plus "office", with the project, appid, doc key,
        // title, lower-case type and file URL added as encoded query parameters.
        url = Uri.parse(SharedKdocUtils.getBaseUrl(this) + "office").buildUpon()
                .appendQueryParameter("project", SharedKdocUtils.getProject(this))
                .appendQueryParameter("appid", SharedKdocUtils.getAppid(this))
                .appendQueryParameter("docKey", doc.getDocKey())
                .appendQueryParameter("name", doc.getTitle())
                .appendQueryParameter("type", suffix.toLowerCase())
                .appendQueryParameter("url", fileUrl)
                .build().toString();
        webView.loadUrl(url);
        // 从列表分享而来时, 打开后分享文件
        if (isShare) {
            shareDocView.setFilePath(filePath);
            new XPopup.Builder(this).asCustom(shareDocView).show();
        }
    }
}
