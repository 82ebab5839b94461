package cc.norsavio.slideextlib.activity;
import android.Manifest;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import androidx.fragment.app.Fragment;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.slideextlib.bean.GenerateDataBean;
import cc.norsavio.slideextlib.bean.OutlineDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.slidelib.bean.AIGCBean;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.NetworkUtils;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.lxj.xpopup.impl.LoadingPopupView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;

/**
 * Adds outline parsing, image caching and upload, and the save/export flow to BaseSlideActivity,
 * and handles permission denials reported by the picture selector library. The flags are boxed
 * Booleans, so firstOpen and diffChanged must be set before saveOrExport runs, or unboxing a null
 * throws.
 */
public abstract class BaseExtSlideActivity extends BaseSlideActivity implements
        OnPermissionDeniedListener {

    public static final int MSG_PARSE_SLIDE_DATA = 40007;


    public AIGCBean aigcBean;


    public long docId;
    public Boolean firstOpen;
    public Boolean edited;
    public Boolean downloading;
    public Boolean cancelFlag;
    public Boolean downloadDone;

    public Boolean diffChanged;
    public Boolean autoOpen;
    public Boolean dismissible;

    public int retryCount;
    public int pageCount;

    public String exportDir;

    public String hashedImageDir;
    public String base64CacheDir;

    public Handler handler;
    public LoadingPopupView loadingPopup;

    public NorsavioDoc outlineDoc;
    public NorsavioDoc currentDoc;
    public List<SlideOutlineBean> outlineList;

    public int currentIndex = -1;

    public boolean cloudMode;
    public String accountToken;
    public Class activityClass;

    public FileDownloadSampleListener downloadListener;
    public FileDownloadSampleListener downloadListener2;
    public FileDownloadSampleListener fontDownloadListener;

    public static final int MSG_SAVE_JSON_DATA = 40011;

    public static final String MKEY_DATA_KEY = "MKEYDATA";

    /**
     * Writes plain text into a slide element's JSON. Elements of type "text" keep their HTML in
     * "content", and every other type keeps it in "text"."content". When no HTML is stored yet,
     * the text is stored as is; otherwise it goes inside the existing markup so the formatting
     * survives.
     */
    public final void replaceTextContent(JSONObject eleJson, String content) {
        try {
            String htmlContent = "";
            JSONObject textObj = null;
            if (eleJson.getString("type").equals("text")) {
                if (eleJson.has("content")) {
                    htmlContent = eleJson.getString("content");
                } else {
                    eleJson.put("content", content);
                }
            } else {
                if (eleJson.has("text")) {
                    textObj = eleJson.getJSONObject("text");
                    if (textObj == null || !textObj.has("content")) {
                        if (textObj == null) {
                            textObj = new JSONObject();
                        }
                        textObj.put("content", content);
                        eleJson.put("text", textObj);
                    } else {
                        htmlContent = textObj.getString("content");
                    }
                } else {
                    textObj = new JSONObject();
                    textObj.put("content", content);
                    eleJson.put("text", textObj);
                }
            }

            // Entities and line breaks are normalized on the raw string before parsing, so the
            // parsed elements and the literal matches below both see plain spaces and "\n".
            if (!TextUtils.isEmpty(htmlContent)) {
                htmlContent = htmlContent.replaceAll("&nbsp;", " ");
                htmlContent = htmlContent.replaceAll("&ensp;", " ");
                htmlContent = htmlContent.replaceAll("&emsp;", " ");
                htmlContent = htmlContent.replaceAll("&thinsp;", " ");
                htmlContent = htmlContent.replaceAll("<br/>", "\n");
                htmlContent = htmlContent.replaceAll("<br>", "\n");
                htmlContent = htmlContent.replaceAll("<hr/>", "");
                htmlContent = htmlContent.replaceAll("<hr>", "");

                Document htmlDocument = Jsoup.m(htmlContent);
                htmlDocument.u4().f(Entities.EscapeMode.xhtml);
                htmlDocument.u4().x(false);

                List<Element> listEleList = new ArrayList<>();
                Element rootEle = htmlDocument.f4();
                // With no root element the markup is dropped and the plain text is stored instead.
                if (rootEle == null) {
                    if (eleJson.getString("type").equals("text")) {
                        eleJson.put("content", content);
                    } else {
                        if (textObj != null) {
                            textObj.put("content", content);
                        }
                    }
                    return;
                }
                collectMatchingElements(rootEle, listEleList);
                if (listEleList.size() > 0) {
                    // The first text element takes the new content, the others are removed
                    String html = htmlContent;
                    String sliceHtml;
                    // The string is edited by literal match of each element's serialized form
                    // rather than serialized again as a whole, so markup outside the matched
                    // elements stays exactly as written.
                    for (int j = 0, m = listEleList.size(); j < m; j ++) {
                        if (j == 0) {
                            sliceHtml = listEleList.get(j).H0().W2();
                            listEleList.get(j).W3(content);
                            html = html.replace(sliceHtml, listEleList.get(j).H0().W2());
                        } else {
                            sliceHtml = listEleList.get(j).H0().W2();
                            html = html.replace(sliceHtml, "");
                        }
                    }

                    if (eleJson.getString("type").equals("text")) {
                        eleJson.put("content", html);
                    } else {
                        if (textObj != null) {
                            textObj.put("content", html);
                        }
                    }
                } else {
                    // With no matching elements, the whole markup is replaced by the plain text.
                    if (eleJson.getString("type").equals("text")) {
                        eleJson.put("content", content);
                    } else {
                        if (textObj != null) {
                            textObj.put("content", content);
                        }
                    }
                }
            } else {
                // Reached when no HTML was stored. A text element whose "content" held an empty
                // string is overwritten here; other types keep whatever the branches above wrote.
                if (eleJson.getString("type").equals("text")) {
                    eleJson.put("content", content);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Builds outlineList from the cached outline markdown stored under outlineDoc's key. An empty
     * cache entry or an empty mark deletes the document instead. The result holds the pages in
     * markdown order, then the summary page (type 2) inserted right after the last "# " page or at
     * the front, and the end page (type 5) last.
     */
    public void parseOutline() {
        String json = DiskLruCacheUtils.read(this, outlineDoc.getDocKey());
        if (TextUtils.isEmpty(json)) {
            deleteDocument();
            return;
        }

        OutlineDataBean dataBean = new Gson().fromJson(json, OutlineDataBean.class);
        if (dataBean != null && !TextUtils.isEmpty(dataBean.getMark())) {
            // Split the markdown into lines; an empty entry follows every non-empty line
            String text = dataBean.getMark();
            List<GenerateDataBean> generateList = new ArrayList<>();
            // Blank lines collapse, and each non-empty line ends up in its own entry. Example: "#
            // T\n\n## A\n- k: v" gives ["# T", "## A", "- k: v"]. A trailing "\n" leaves one extra
            // "" entry, which the loop below skips.
            int nlIndex = text.indexOf("\n", 0);
            int startIndex = 0;
            String sliceText = null;
            GenerateDataBean dataBean0 = null;
            while (nlIndex > -1) {
                sliceText = text.substring(startIndex, nlIndex);
                if (generateList.size() == 0) {
                    dataBean0 = new GenerateDataBean();
                    dataBean0.setMark(sliceText);
                    generateList.add(dataBean0);
                } else {
                    dataBean0 = generateList.get(generateList.size() - 1);
                    dataBean0.setMark(dataBean0.getMark() + sliceText);
                }

                if (!TextUtils.isEmpty(dataBean0.getMark())) {
                    dataBean0 = new GenerateDataBean();
                    dataBean0.setMark("");
                    generateList.add(dataBean0);
                }
                startIndex = nlIndex + 1;
                nlIndex = text.indexOf("\n", startIndex);
            }

            sliceText = text.substring(startIndex);
            if (!TextUtils.isEmpty(sliceText)) {
                if (generateList.size() == 0) {
                    dataBean0 = new GenerateDataBean();
                    dataBean0.setMark(sliceText);
                    generateList.add(dataBean0);
                } else {
                    dataBean0 = generateList.get(generateList.size() - 1);
                    dataBean0.setMark(dataBean0.getMark() + sliceText);
                }
            }

            int mdCount = generateList.size();
            if (mdCount == 0) {
                deleteDocument();
                return;
            }

            // Headings start new pages, "- key: value" lines become elements of the current page
            outlineList = new ArrayList<>();
            // Example: "# T", "## A", "## B" yields [T (1), summary (2) with elements {"1": "A",
            // "2": "B"}, A (3), B (3), end (5) titled T]. The summary keeps insertion order
            // through its LinkedHashMap. Page elements use a HashMap, so their order is not kept
            // and a repeated key keeps the last value.
            SlideOutlineBean mainBean = new SlideOutlineBean();
            mainBean.setType(2);
            SlideOutlineBean endBean = new SlideOutlineBean();
            endBean.setType(5);
            int mainIndex = -1;
            for (int i = 0; i < mdCount; i ++) {
                text = generateList.get(i).getMark();
                if (!TextUtils.isEmpty(text)) {
                    SlideOutlineBean outlineBean = null;
                    if (text.startsWith("# ") ||
                            text.startsWith("## ") ||
                            text.startsWith("### ")) {
                        outlineBean = new SlideOutlineBean();
                        outlineList.add(outlineBean);
                    } else {
                        // A non-heading line before any heading opens an untitled page. Lines not
                        // starting with "- " add nothing else.
                        if (outlineList.size() == 0) {
                            outlineBean = new SlideOutlineBean();
                            outlineList.add(outlineBean);
                        } else {
                            outlineBean = outlineList.get(outlineList.size() - 1);
                        }
                    }

                    if (text.startsWith("# ")) {
                        outlineBean.setType(1);
                        text = text.replace("# ", "").trim();
                        outlineBean.setTitle(text);
                        endBean.setTitle(text);

                        if (!TextUtils.isEmpty(text)) {
                            // The document title is the "# " text cut to its first 35 characters.
                            // With several "# " lines, the last one wins here, in endBean and in
                            // mainIndex.
                            DaoManager.getInstance(BaseExtSlideActivity.this).updateTitle(currentDoc.getId(), text.length() > 35 ? text.substring(0, 35) : text);
                        }
                        // This is the size after the add, i.e. the index just past this page, so
                        // the summary lands directly after it.
                        mainIndex = outlineList.size();
                    } else if (text.startsWith("## ")) {
                        outlineBean.setType(3);
                        text = text.replace("## ", "").trim();
                        outlineBean.setTitle(text);
                        if (mainBean.getElements() == null) {
                            mainBean.setElements(new LinkedHashMap<>());
                        }
                        mainBean.getElements().put(String.valueOf(mainBean.getElements().size() + 1), text);
                    } else if (text.startsWith("### ")) {
                        outlineBean.setType(4);
                        text = text.replace("### ", "").trim();
                        outlineBean.setTitle(text);
                    } else {
                        if (text.startsWith("- ")) {
                            text = text.replace("- ", "");
                            // A "**:" marker, or "**" followed by the full-width colon U+FF1A, may
                            // sit anywhere, but a bare colon must not be the first character.
                            // Example: "**Goal**: ship" gives key "Goal" and value "ship", and
                            // "Goal: ship" gives the same.
                            if (text.indexOf("**:") > -1 ||
                                    text.indexOf("**\uff1a") > -1 ||
                                    text.indexOf(":") > 0 ||
                                    text.indexOf("\uff1a") > 0) {
                                String[] elements = null;
                                if (text.indexOf("**:") > -1 || text.indexOf("**\uff1a") > -1) {
                                    elements = text.split(text.indexOf("**:") > -1 ? "\\*\\*:" : "\\*\\*\uff1a");
                                } else {
                                    // The ASCII colon is used whenever it sits past position 0,
                                    // even if a full-width colon comes earlier.
                                    int splitIndex = text.indexOf(":");
                                    if (splitIndex <= 0) {
                                        splitIndex = text.indexOf("\uff1a");
                                    }
                                    elements = new String[]{
                                            text.substring(0, splitIndex),
                                            text.substring(splitIndex + 1),
                                    };
                                }
                                if (elements != null && elements.length > 0) {
                                    String eleK = "";
                                    String eleV = "";
                                    if (!TextUtils.isEmpty(elements[0])) {
                                        eleK = elements[0].replace("*", "").trim();
                                    }
                                    // A split into more than two parts, e.g. two "**:" markers on
                                    // one line, stores the key with an empty value.
                                    if (elements.length == 2) {
                                        eleV = elements[1].trim();
                                    }
                                    if (outlineBean.getElements() == null) {
                                        outlineBean.setElements(new HashMap<>());
                                    }
                                    outlineBean.getElements().put(eleK, eleV);
                                }
                            }
                        }
                    }
                }
            }

            outlineList.add(mainIndex > -1 ? mainIndex : 0, mainBean);
            outlineList.add(endBean);
        } else {
            deleteDocument();
        }
    }

    public final void uploadBase64Image(
            String fileName,
            String fileContent,
            AliOssStsTokenBean aliOssStsTokenBean) {
        if (TextUtils.isEmpty(fileName)
                || TextUtils.isEmpty(fileContent)
                || aliOssStsTokenBean == null) {
            return;
        }
        String filePath =
                "img.base64"
                        + "/" + accountToken
                        + "/" + currentDoc.getDocKey()
                        + "/" + fileName
                        + ".BASE64";
        AliOssUtils.upload(this,
                "img.base64",
                aliOssStsTokenBean,
                filePath,
                fileContent.getBytes(StandardCharsets.UTF_8),
                new OSSResultHandleCallback() {
                    @Override
                    public void onUploadFailure(int code, OSSRequest ossRequest, Exception e) {
                        super.onUploadFailure(code, ossRequest, e);
                        // 403, 404 and 405 go to the error-code handler; every other failure only
                        // refreshes the sync status.
                        if (code == 403 || code == 404 || code == 405) {
                            forwardHandleErrorCode(BaseExtSlideActivity.this, code);
                        } else {
                            forwardSyncStatus(BaseExtSlideActivity.this);
                        }
                    }

                    @Override
                    public void onSuccess(OSSRequest ossRequest, OSSResult result) {
                        super.onSuccess(ossRequest, result);
                        if (ossRequest != null) {
                            forwardUploadRequest(BaseExtSlideActivity.this, (PutObjectRequest) ossRequest);
                        }
                    }
                });
    }

    /**
     * Returns a local image path for a base64 data URL. The file is named by the MD5 of the whole
     * string, so identical images share one file and a cache hit skips both writes. Returns null
     * for empty input or when decoding fails.
     */
    public final String cacheBase64Image(String base64Img) {
        if (TextUtils.isEmpty(base64Img)) {
            return null;
        }
        String imgMd5 = MD5Utils.md5(base64Img);
        String cachePath = hashedImageDir + imgMd5
                + ImgUtils.getBase64ImageSuffix(base64Img);
        if (FileUtils.isFileExists(cachePath)) {
            return cachePath;
        }
        // The text copy is written before decoding and stays even if decoding fails.
        FileUtils.writeText(base64CacheDir + imgMd5 + ".BASE64", base64Img, false);
        byte[] bitmapBytes = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Only the part after the first comma, up to any second comma, is decoded. Input
            // without a comma throws, and the method returns null.
            bitmapBytes = Base64.decode(base64Img.split(",")[1], Base64.DEFAULT);
            fileOutputStream = new FileOutputStream(new File(cachePath));
            fileOutputStream.write(bitmapBytes);
            fileOutputStream.close();
            return cachePath;
        } catch (Exception e) {
        }
        return null;
    }

    public void setActivityClass(Class activityClass) {
        this.activityClass = activityClass;
    }

    /**
     * Reloads the outline whether the pick finished or was cancelled. It then forwards each picked
     * item's path, taking the first non-empty of l(), G() and D() in that order; items with none
     * are skipped.
     */
    public class MeOnResultCallbackListener implements OnResultCallbackListener<LocalMedia> {

        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            forwardLoadOutline(BaseExtSlideActivity.this);

            if (result != null
                    && result.size() > 0) {
                for (LocalMedia media : result) {
                    String mediaPath = "";
                    if (media != null) {
                        if (!TextUtils.isEmpty(media.l())) {
                            mediaPath = media.l();
                        } else if (!TextUtils.isEmpty(media.G())) {
                            mediaPath = media.G();
                        } else if (!TextUtils.isEmpty(media.D())) {
                            mediaPath = media.D();
                        }
                    }

                    if (!TextUtils.isEmpty(mediaPath)) {
                        forwardDisplayMessage(BaseExtSlideActivity.this, mediaPath);
                    }
                }
            }
        }

        @Override
        public void onCancel() {
            forwardLoadOutline(BaseExtSlideActivity.this);
        }

        public MeOnResultCallbackListener() {}
    }

    /**
     * Picks one of three permission names for the prompt, keeping the default unless the first
     * entry of PermissionConfig.h or RECORD_AUDIO was denied. currentIndex 1 marks this prompt, as
     * 2 marks the login prompt in saveOrExport.
     */
    @Override
    public void onDenied(Fragment fragment, String[] permissionArray,
                     int requestCode, OnCallbackListener<Boolean> call) {
        List<String> permissions = Arrays.asList(permissionArray);
        String permissionName = "\u76f8\u518c\u6743\u9650";
        if (permissions != null && permissions.size() > 0) {
            if (permissions.contains(PermissionConfig.h[0])) {
                permissionName = "\u76f8\u673a\u6743\u9650";
            } else if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                permissionName = "\u5f55\u97f3\u6743\u9650";
            }
        }

        autoOpen = false;
        dismissPopup();
        currentIndex = 1;
        showAlertDialog("\u6388\u6743\u63d0\u9192", "\u6388\u6743\u5931\u8d25\uff0c\u8bf7\u6388\u4e88" + permissionName, "\u53d6\u6d88",
                "\u53bb\u6388\u6743", Color.parseColor("#282828"), false);
    }

    /**
     * Starts a save or export. Modes 1, 3, 4 and 5 also export a PPTX. In cloud mode they require
     * a network, and a document without an owner (userId null or 0) requires a login: with no
     * token the login prompt is shown, and with a token exportAfterLogin takes over. Other modes
     * only export JSON.
     */
    public void saveOrExport(int saveMode) {
        if (!slideReady) {
            return;
        }

        if (cloudMode) {
            if (saveMode == 4 || saveMode == 1 || saveMode == 3
                    || saveMode == 5) {
                if (!NetworkUtils.isNetworkConnected(this)) {
                    showAlertDialog("\u7f51\u7edc\u63d0\u793a", "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u662f\u5426\u7545\u901a",
                            "",
                            "\u786e\u5b9a", Color.parseColor("#282828"),
                            true);
                    return;
                } else {
                    if ((currentDoc.getUserId() == null
                            || currentDoc.getUserId().longValue() == 0)) {
                        if (TextUtils.isEmpty(accountToken)) {
                            currentIndex = 2;
                            showAlertDialog("\u767b\u5f55\u63d0\u9192",
                                    "\u60a8\u672a\u767b\u5f55\uff0c\u8bf7\u767b\u5f55\u8fdb\u884c\u4fdd\u5b58",
                                    saveMode == 4 ? "\u653e\u5f03" : "\u53d6\u6d88",
                                    "\u53bb\u767b\u5f55",
                                    Color.parseColor("#282828"),
                                    false);
                        } else {
                            exportAfterLogin(saveMode);
                        }
                        return;
                    }
                }
            }
        }

        // firstOpen guards against a second run; it is set here and not cleared by this method.
        if (firstOpen) {
            return;
        }
        firstOpen = true;

        if (saveMode == 4 || saveMode == 1 || saveMode == 3 || saveMode == 5) {
            if (loadingPopup != null && loadingPopup.B()) {
                showLoading(saveMode == 5 ? "\u6062\u590d\u4e2d..." : "\u4fdd\u5b58\u4e2d...");
            }
        }

        pageCount = 0;
        cancelFlag = false;
        edited = false;
        downloadDone = false;
        int textCount = countUnchecked();

        retryCount = saveMode;
        String exportFilePath = exportDir + currentDoc.getTitle() + ".PPTX";
        // The saved flag is cleared when the document differs, was never saved, or its PPTX file
        // is missing. A document still marked saved when the delayed runnable runs skips the PPTX
        // export.
        if (diffChanged || !currentDoc.isSaved() || !FileUtils.isFileExists(exportFilePath)) {
            if (currentDoc.isSaved()) {
                DaoManager.getInstance(this).updateDocSaved(docId, false);
            }
        }
        // The PPTX export waits 50 ms per unchecked text (e.g. 20 texts delay it by 1000 ms),
        // while the JSON export below starts at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentDoc.isSaved()) {
                    return;
                }

                if (saveMode == 4 || saveMode == 1 || saveMode == 3 || saveMode == 5) {

                    // Loading icons are exported as transparent images
                    Map<String, String> fileUrlMap = new HashMap<>();
                    fileUrlMap.put("http://m.comm.telririx.com/icon/loading_transparent.png", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                    fileUrlMap.put("http://m.comm.telririx.com/icon/loading_exit_transparent.png", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");

                    List<String> imgSrcList = null;
                    if (!TextUtils.isEmpty(getSlideKey(BaseExtSlideActivity.this))) {
                        imgSrcList = getOutlineTitles(BaseExtSlideActivity.this);
                        if (imgSrcList.size() > 0) {
                            String baseKey = "";
                            Map<String, String> headerMap;
                            if (getImageCached(BaseExtSlideActivity.this)) {
                                headerMap = getHeaderMap(BaseExtSlideActivity.this);
                            } else {
                                headerMap = getFileUrlMap(BaseExtSlideActivity.this);
                            }

                            // For each image source, an entry of the chosen header map wins, then
                            // the file path map. A source of the form "TC….BASE64" that matches
                            // neither is looked up in the header map by the text after its first
                            // dot, e.g. "TC1.ab.BASE64" uses key "ab.BASE64". Sources matching
                            // nothing are left out of the map.
                            for (String fileSrc : imgSrcList) {
                                if (TextUtils.isEmpty(fileSrc)) {
                                    continue;
                                }
                                if (headerMap == null || !headerMap.containsKey(fileSrc)) {
                                    if (getFilePathMap(BaseExtSlideActivity.this) != null
                                            && getFilePathMap(BaseExtSlideActivity.this).containsKey(fileSrc)) {
                                        fileUrlMap.put(fileSrc, (String) getFilePathMap(BaseExtSlideActivity.this).get(fileSrc));
                                    } else {
                                        if (fileSrc.startsWith("TC") && fileSrc.endsWith(".BASE64")) {
                                            baseKey = fileSrc.substring(fileSrc.indexOf(".") + 1);
                                            if (headerMap != null && headerMap.containsKey(baseKey)) {
                                                fileUrlMap.put(fileSrc, headerMap.get(baseKey));
                                            }
                                        }
                                    }
                                } else {
                                    fileUrlMap.put(fileSrc, headerMap.get(fileSrc));
                                }
                            }
                        }
                    }
                    setSendCount(BaseExtSlideActivity.this, saveMode);
                    setCancelFlag(BaseExtSlideActivity.this, true);
                    exportDocument("pptx", fileUrlMap, aigcBean);
                }
            }
        }, textCount * 50);
        downloading = true;
        exportDocument("json", null, null);

        handler.sendEmptyMessageDelayed(40003, 3000);
    }

    /**
     * Links the document to an account. The login event fires only when no token was held before
     * and a document is open, so that check must come before the assignment. The content
     * propagator is filled only when empty, and the owner update needs a stored document (docId >
     * 0).
     */
    public void bindAccount(String guid) {
        if (TextUtils.isEmpty(accountToken) && currentDoc != null) {
            postLoginEvent();
        }

        accountToken = guid;
        if (aigcBean != null && TextUtils.isEmpty(aigcBean.getContentPropagator())) {
            aigcBean.setContentPropagator(guid);
        }
        if (docId > 0) {
            DaoManager.getInstance(BaseExtSlideActivity.this).updateOwner(docId);
        }

        checkOwnership();
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public abstract void onSaveCompleted();

    public abstract void loadSlideData();

    public abstract void refreshOutline();

    public abstract void handleText(String text);

    public abstract void refreshPages();

    public abstract void exportAfterLogin(int saveMode);
}
