package cc.norsavio.slideextlib.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioDocInfo;
import cc.norsavio.dblib.dao.NorsavioHistoryDoc;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.difflib.utils.DiffUtils;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.event.SaveEventMsg;
import cc.norsavio.doc.base.event.UserEventMsg;
import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.slideextlib.R;
import cc.norsavio.slideextlib.bean.GenerateDataBean;
import cc.norsavio.slideextlib.bean.OutlineDataBean;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slideextlib.loader.FontDownLoader;
import cc.norsavio.baselib.picture.GlideEngine;
import cc.norsavio.baselib.picture.ImageCompressEngine;
import cc.norsavio.slideextlib.pictureconfig.ImageCropEngine;
import cc.norsavio.slideextlib.pictureconfig.enums.PictureEnum;
import cc.norsavio.slideextlib.utils.SharedExtSlideUtils;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.slidelib.bean.AIGCBean;
import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.config.JsConfig;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.NetworkUtils;
import cc.norsavio.utilslib.utils.PatternUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.view.ChangeDialog;
import cc.norsavio.viewlib.view.LoadingIndicatorView;
import cc.norsavio.viewlib.view.PermissionView;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectorConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.MeSandboxFileEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.yalantis.ucrop.UCrop;
import okhttp3.OkHttpClient;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply the five abstract hooks at the end (onSaveCompleted, refreshOutline,
 * handleText, refreshPages, exportAfterLogin). The activity is also the picker's permission-denied
 * listener, so onDenied runs when a camera or gallery request is refused.
 */
public abstract class BaseExtSlideActivity extends BaseSlideActivity implements OnPermissionDeniedListener {
    /**
     * Handler message codes for the switch in handler. Each value here (40000 to 40012) must
     * differ from the others: a duplicate constant would make two case labels equal and stop
     * compiling.
     */
    public static final int MSG_DISMISS_LOADING = 40004;
    public static final int MSG_CHECK_STATE = 40005;
    public static final int MSG_WAIT_TASKS = 40006;
    public static final int MSG_PARSE_SLIDE_DATA = 40007;
    public static final int MSG_MATCH_OUTLINE_KEY = 40008;
    public static final int MSG_ENABLE_PREVIEW = 40009;
    public static final int MSG_RESET_SESSION = 40010;
    public static final int MSG_SAVE_JSON_DATA = 40011;
    public static final int MSG_FINISH_CHECK = 40012;
    public static final String MESSAGE_TEXT_1 = "相机权限」使用说明";
    public static final String MESSAGE_TEXT_2 = "用于拍摄照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。";
    public static final String MESSAGE_TEXT_3 = "用于读取您的设备上的照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。";
    /**
     * Picker mode bit flags: MODE_SINGLE is 1, MODE_DEFAULT 2, MODE_VIDEO 4.
     */
    public static final int MODE_SINGLE = 0x00001;
    public static final int MODE_DEFAULT = 0x00002;
    public static final int MODE_VIDEO = 0x00004;
    /**
     * MODE_ALL is MODE_DEFAULT | MODE_VIDEO, that is 2 | 4 = 6; it does not include MODE_SINGLE.
     */
    public static final int MODE_ALL = 0x00006;
    /**
     * Save modes passed to saveOrExport and kept in pendingSaveMode and saveMode. Much of the code
     * tests the bare numbers. Modes 4, 1, 3 and 5 (READONLY, LOCAL, DOWNLOAD, LOCKED) show the
     * loading popup, store a change and export a PPTX. Mode 2 (CLOUD, used from onStop) only asks
     * the page for its JSON and marks the document unsaved if something changed.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_LOCAL = 1;
    public static final int MODE_CLOUD = 2;
    public static final int MODE_DOWNLOAD = 3;
    public static final int MODE_READONLY = 4;
    public static final int MODE_LOCKED = 5;
    /**
     * Request tags for enqueueMkeyRequest. The plain tag routes the reply to MSG_PARSE_SLIDE_DATA.
     * The history tag is followed by ':' and the mkey name, and routes to MSG_SAVE_JSON_DATA.
     */
    public static final String MKEY_DATA_KEY = "MKEYDATA";
    public static final String HISTORY_MKEY_DATA_KEY = "HISTORYMKEYDATA";
    /**
     * More handler codes; the switch in handler shows which step each one starts.
     */
    public static final int MSG_OUTLINE_DONE = 40000;
    public static final int MSG_PAGE_LOADED = 40001;
    public static final int MSG_FINISH_LOAD = 40002;
    public static final int MSG_RESET_FIRST_OPEN = 40003;
    /**
     * Source of the jittered delays: 400 to 599 ms before an outline page check, and 100 to 199 ms
     * for scheduleRefreshPrimary and scheduleRefreshSecondary.
     */
    public static final Random random = new Random();
    /**
     * Keyed by the MD5 of an image URL; the list holds every element key that uses that URL. A
     * present key means queueImageDownload already started that download, and onImageDownloaded
     * walks the list to update each element.
     */
    public Map<String, List<String>> fileListByKey;
    public LoadingPopupView loadingPopup;
    public PermissionView permissionView;
    /**
     * Image key to done flag. A false value is a pending download or upload. countUnchecked counts
     * the false values, MSG_WAIT_TASKS waits until none remain, and saveOrExport delays the PPTX
     * export by 50 ms for each one.
     */
    public Map<String, Boolean> downloadFlags;
    /**
     * Image ids kept by saved history points (addHistoryFiles). The list only grows, and
     * saveDeletedImageIds never lists these ids for deletion.
     */
    public List<String> failedPaths;
    public PictureSelectorStyle pictureSelectorStyle;
    /**
     * Image ids collected by rewriteImageSources with base64Mode false from the loaded base, with
     * any 'TC' prefix removed. After each save it is replaced by a copy of base64ImageIds.
     */
    public List<String> imageIds;
    public ImageEngine imageEngine;
    /**
     * Image ids collected by rewriteImageSources in base64 mode from the JSON the page last sent.
     * saveDeletedImageIds treats these as still in use.
     */
    public List<String> base64ImageIds;
    public CompressFileEngine compressEngine;
    /**
     * Path of the app's files directory; every working directory lives below it. resolveJsonImages
     * keeps an image whose src starts with this path only if that file exists.
     */
    public String basePath;
    public ImageCropEngine cropEngine;
    /**
     * Directory of image files named by their key, for example cacheDir + 'k1.WEBP'. The matching
     * element id is that key plus '.BASE64'.
     */
    public String cacheDir;
    public UriToFileTransformEngine uriToFileEngine;
    /**
     * Holds plain data-URL text files named key + '.BASE64'. readImageBase64 reads them back, and
     * loadEncryptedImage requires the file to be present.
     */
    public String base64CacheDir;
    public MeOnResultCallbackListener resultCallbackListener;
    /**
     * Holds compressed data-URL text used when dismissible is false (cacheImageFromPath,
     * saveImageBase64). readMkeyBase64 reads it back.
     */
    public String base64PdfDir;
    public UCrop.Options cropOptions;
    /**
     * Holds downloaded image files whose base64 body is still encrypted with the document key;
     * decodeImageAsync decrypts them.
     */
    public String base64AesDir;
    /**
     * Holds images stored under the MD5 of their source (a URL or a data URL) plus an extension,
     * so a repeated source is found without downloading or decoding it again.
     */
    public String hashedImageDir;
    public ShareDocView shareDocView;
    /**
     * Download target for network images; onImageDownloaded then copies them into hashedImageDir.
     */
    public String tempDir;
    /**
     * Account id set by bindAccount. It is part of every remote object key, after 'data.diff/',
     * 'data.mkey/' or 'img.base64/'. While it is empty, openPicker does nothing and initData
     * refuses cloud documents.
     */
    public String accountToken;
    /**
     * PPTX directory for this document. onPptxData writes <title>.PPTX here, and
     * showShareViewDelayed shares that same path.
     */
    public String exportDir;
    public Intent intent;
    public String pdfDir;
    /**
     * Activity opened for login from handleDialogAction. When it is null, it is looked up by class
     * name under the app package.
     */
    public Class activityClass;
    public String picDir;
    /**
     * Document id from the intent extra 'docId'. A missing extra gives 0, and initData then fails
     * to find the row.
     */
    public long docId;
    public String dataDir;
    /**
     * Nonzero when a history version is opened; initData then loads historyDoc from it.
     */
    public long historyDocId;
    /**
     * History directory. It holds <mkey>.JSON files written by MSG_SAVE_JSON_DATA (the body as
     * received) and by saveHistoryDraft. Both store a bean whose jsonData is encrypted with the
     * document key.
     */
    public String draftDir;
    public long elapsedTimeMs;
    /**
     * Jackson mapper for the trees passed to DiffUtils; initData creates it.
     */
    public ObjectMapper jsonMapper;
    /**
     * Parsed tree of historyData. saveSlideData builds it lazily, and it is set back to null
     * whenever historyData changes.
     */
    public JsonNode historyNode;
    /**
     * Parsed tree of baseData, built lazily for diffs. resetDocumentState clears it so that the
     * next diff parses the new base.
     */
    public JsonNode contentJsonNode;
    /**
     * Document row being edited. initData finishes the activity unless the row exists, has a key
     * and has type 3. Its key also encrypts every stored or uploaded slide body and image body.
     */
    public NorsavioDoc currentDoc;
    public OkHttpClient httpClient;
    public NorsavioDocInfo currentDocInfo;
    public Retrofit retrofit;
    /**
     * Set only when a history version is shown. While it is set, onStop skips the auto-save, and
     * 'back' or 'preview' from the page close the activity without saving.
     */
    public NorsavioHistoryDoc historyDoc;
    /**
     * Outline document (type 7); parseOutline turns its cached markdown into outlineList.
     */
    public NorsavioDoc outlineDoc;
    public AIGCBean aigcBean;
    public NorsavioUser contentUser;
    /**
     * Pages built by parseOutline; outlineIndex walks through them during generation.
     */
    public List<SlideOutlineBean> outlineList;
    /**
     * Page and master JSON keyed by the outline's k and mk values. The methods of this class
     * create the map and read from it (requestPageContent, MSG_MATCH_OUTLINE_KEY,
     * runTaskWhenImagesReady, mergeSlideElements).
     */
    public Map<String, String> elementJsonCache;
    public String uniqueId;
    /**
     * JSON last received from the page (onTextChanged), with src removed from cached images. It is
     * the new side of every diff, and it becomes baseData after a save.
     */
    public SlideDataBean baseSlide;
    public Message pendingMessage;
    /**
     * Data sent to the page by sendLatestToWeb. It is the newest of the cached, local and base
     * copies by timestamp, or the merged outline deck.
     */
    public SlideDataBean latestBean;
    public BasePopupView popupView;
    /**
     * Snapshot taken at the last history point. A MODE_READONLY save with no change compares it
     * with the current content to decide whether to post a HISTORY event.
     */
    public SlideDataBean historyData;
    /**
     * Last saved state. It is the old side of every diff, and its pos is written as 'p' in the
     * next uploaded entry. Null means nothing is saved yet, so the whole JSON is stored.
     */
    public SlideDataBean baseData;
    /**
     * Data of the history version being viewed. It is rebuilt from drafts, backups or the diff
     * log.
     */
    public SlideDataBean currentSlideData;
    /**
     * Display data URLs by element key when dismissible is false; the first value stored for a key
     * is kept.
     */
    public Map<String, String> fallbackUrlMap;
    /**
     * Original image sources (data URLs or links) by element key or hash. rewriteImageSources and
     * saveOrExport use them to put the original src back.
     */
    public Map<String, String> cachedUrlMap;
    /**
     * Display data URLs by element key when dismissible is true. cacheBase64Image also fills it in
     * both modes, and loadEncryptedImage uploads from it.
     */
    public Map<String, String> base64ImageMap;
    /**
     * Tells the shared dialog buttons what to do. 1 opens app settings, 2 opens login (or discards
     * on '放弃'), 4 finishes, 6 restores the shown version. The start value -1 matches none of
     * these.
     */
    public int currentIndex = -1;
    /**
     * When true, a failed save ends the activity (handleSaveResult), and MSG_PAGE_LOADED waits for
     * image tasks and then saves.
     */
    public Boolean autoSave = false;
    /**
     * Highest ver found in the local files. Saves write ver diffVersion + 1, and postSaveEvent
     * reports the same number.
     */
    public int diffVersion = 0;
    /**
     * Set by initData for documents with a server id (see also setCloudMode). It switches saving
     * from the local JSON file to appending to the remote diff log.
     */
    public boolean cloudMode = false;
    /**
     * Chooses where image data URLs are shown from: base64ImageMap when true, fallbackUrlMap when
     * false.
     */
    public Boolean dismissible = false;
    public boolean aiRemindPending = false;
    public Boolean autoOpen = true;
    /**
     * Stops onTextChanged from starting a second worker while one reply is being handled.
     * MSG_FINISH_LOAD clears it 20 ms after it is set.
     */
    public Boolean inputAccepted = false;
    /**
     * Save latch: saveOrExport returns while it is true. MSG_RESET_FIRST_OPEN clears it, at the
     * latest 3000 ms after the save started.
     */
    public Boolean firstOpen = false;
    /**
     * Set by onDataChanged or by an unsynced document, and cleared only when a save finishes. One
     * edit therefore keeps later checks from calling the document unchanged.
     */
    public Boolean diffChanged = false;
    /**
     * True while a PPTX export is outstanding. MSG_CHECK_STATE only resumes once onPptxData has
     * set it back to false.
     */
    public Boolean cancelFlag = false;
    /**
     * Set by saves in modes 4 and 5; resumeSaveTasks then reloads or finishes the activity.
     */
    public Boolean edited = false;
    /**
     * Set by saves in mode 3; resumeSaveTasks then opens the share view.
     */
    public Boolean downloadDone = false;
    public Boolean uploadDone = false;
    /**
     * Set by restoreFromHistory; MSG_FINISH_CHECK sends the history data once loaded is also true.
     */
    public Boolean finishFlag = false;
    /**
     * Mode of the save waiting for the page's JSON. onTextChanged reads it and resets it to 0.
     */
    public int pendingSaveMode = 0;
    /**
     * Mode of the save waiting for the page's PPTX. onPptxData reads it and resets it to 0.
     */
    public int saveMode = 0;
    public int pageCount = 0;
    /**
     * Holds the last slide JSON text received in onTextChanged or sent to the page;
     * collectImageIds parses it.
     */
    public String currentFileKey;
    public ObsAskService obsService;
    /**
     * Saved state as read from local files or rebuilt from the remote log. Its pos is the length
     * of log already merged, so downloadDiff fetches only what follows it.
     */
    public SlideDataBean cachedBean;
    /**
     * True from saveOrExport until the JSON part of the save ends. MSG_CHECK_STATE only resumes
     * when it is false.
     */
    public Boolean downloading = false;
    /**
     * Set by applyLoadedData; MSG_FINISH_CHECK needs it before it sends history data.
     */
    public Boolean loaded = false;
    public int currentPage;
    public LoadingIndicatorView loadingIndicator;
    public Boolean stateFlag;
    public static final String CAMERA_PERMISSION_TIP = "\u76f8\u673a\u6743\u9650\u300d\u4f7f\u7528\u8bf4\u660e";
    public String docDir;
    //历史记录相关
    public long outlineId;
    /**
     * Template id from the intent. Generation needs it and outlineId both positive and equal to
     * the values in the document info.
     */
    public int templateId;
    /**
     * From the intent; showShareViewDelayed opens the share view only when it is true.
     */
    public Boolean isShare;
    /**
     * Index into outlineList of the page being built.
     */
    public int outlineIndex;
    public static final int STATE_IDLE = 0;
    public static final int STATE_EDITING = 4;
    public static final int STATE_EXPORTING = 6;
    // Runs the activity's deferred steps, keyed by the MSG_* codes above
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_OUTLINE_DONE:
                    // The outline's last page is built: the generated deck is saved (auto-save)
                    saveOrExport(MODE_DOWNLOAD);
                    break;
                case MSG_RESET_FIRST_OPEN:
                    // Clears the save latch so that saveOrExport can run again.
                    setFirstOpen(BaseExtSlideActivity.this, false);
                    break;
                case MSG_PAGE_LOADED:
                    // Page loaded is set before either branch, so it stays on even when the auto-save
                    // path only starts polling.
                    setPageLoaded(BaseExtSlideActivity.this, true);
                    // Without autoSave the page is shown as it is; with autoSave, a save follows
                    // once image tasks finish.
                    if (!getAutoSave(BaseExtSlideActivity.this)) {
                        // A template with an outline document (AI generation) starts loading the
                        // outline's pages. Otherwise the loading indicator is dismissed.
                        if (templateId > 0 && outlineId > 0
                                && outlineDoc != null) {
                            requestPageContent();
                            // This runnable is queued behind the current message, so it runs after
                            // the JSON export has been asked for.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs about 100 ms later on the same handler: shows a pending
                                    // AI reminder, then leaves preview mode.
                                    if (isAiRemindPending(BaseExtSlideActivity.this)) {
                                        setAiRemind(true);
                                    }
                                    setPreview(false);
                                }
                            }, 100);
                            // Asks the page for its JSON. The reply arrives in onTextChanged,
                            // where pendingSaveMode 0 leads to the share view check instead of a
                            // save.
                            exportDocument("json", null, null);
                        } else {
                            dismissLoadingPopup();
                        }
                    } else {
                        // Auto-save path: the first check comes after 30 ms, then MSG_WAIT_TASKS
                        // repeats every 50 ms.
                        sendEmptyMessageDelayed(MSG_WAIT_TASKS, 30);
                    }
                    break;
                case MSG_FINISH_LOAD:
                    setInputAccepted(BaseExtSlideActivity.this, false);
                    break;
                case MSG_DISMISS_LOADING:
                    dismissLoadingPopup();
                    break;
                case MSG_CHECK_STATE:
                    // Both a finished JSON save (downloading false) and a finished PPTX write
                    // (cancelFlag false) post this message. Only the message that finds both done
                    // runs resumeSaveTasks, so whichever part ends last continues the flow.
                    if (!cancelFlag && !getDownloading(BaseExtSlideActivity.this)) {
                        resumeSaveTasks();
                    }
                    break;
                case MSG_WAIT_TASKS:
                    // Polls until countUnchecked reports no false download flag, then saves in
                    // MODE_DOWNLOAD (3).
                    if (countPending(BaseExtSlideActivity.this) > 0) {
                        sendEmptyMessageDelayed(MSG_WAIT_TASKS, 50);
                    } else {
                        saveOrExport(MODE_DOWNLOAD);
                    }
                    break;
                case MSG_PARSE_SLIDE_DATA:
                    // msg.obj must be set for this message. An empty string skips parsing, but
                    // callDownloadDiff below still runs.
                    String text = msg.obj.toString();
                    if (!TextUtils.isEmpty(text)) {
                        // Gson gives null for an empty or 'null' body. The jsonData field arrives
                        // encrypted with the document key and is decrypted here before the bean is
                        // kept.
                        SlideDataBean bean = (new Gson()).fromJson(text, SlideDataBean.class);
                        if (bean != null && !TextUtils.isEmpty(bean.getJsonData())) {
                            bean.setJsonData(AesUtils.decrypt(currentDoc.getDocKey(), bean.getJsonData()));
                        }
                        if (bean != null) {
                            setPendingSlideData(BaseExtSlideActivity.this, bean);
                        }
                    }
                    // Runs whether or not a bean was kept; downloadDiff then reads the remote log
                    // from cachedBean's position.
                    callDownloadDiff(BaseExtSlideActivity.this);
                    break;
                case MSG_MATCH_OUTLINE_KEY:
                    // Checks the page at outlineIndex. If its k JSON is not cached yet, the
                    // message does nothing and a later message retries.
                    if (elementJsonCache.containsKey(outlineList.get(outlineIndex).getK())) {
                        // Wait until the master key of the page is cached as well, if it has one
                        if (!TextUtils.isEmpty(outlineList.get(outlineIndex).getMk())) {
                            if (!elementJsonCache.containsKey(outlineList.get(outlineIndex).getMk())) {
                                break;
                            }
                        }
                        // Several checks can be queued for one page, one each for k and mk.
                        // Removing them stops a leftover message from building the following page
                        // a second time.
                        removeMessages(MSG_MATCH_OUTLINE_KEY);
                        buildPageJson(outlineIndex);
                        nextOutlineSlide();
                    }
                    break;
                case MSG_ENABLE_PREVIEW:
                    // Marks the slide as shown; from here on saveOrExport and onTextChanged no
                    // longer return early.
                    setReady(BaseExtSlideActivity.this, true);
                    break;
                case MSG_RESET_SESSION:
                    // Merges all outline pages once every k and mk has JSON in the cache.
                    runTaskWhenImagesReady();
                    break;
                case MSG_SAVE_JSON_DATA:
                    // msg.obj is the map built in enqueueMkeyRequest, with keys 'obj' (the raw
                    // body) and 'mkey'.
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    if (map != null) {
                        String obj = map.get("obj");
                        if (!TextUtils.isEmpty(obj)) {
                            SlideDataBean data = (new Gson()).fromJson(obj, SlideDataBean.class);
                            if (data != null && !TextUtils.isEmpty(data.getJsonData())) {
                                data.setJsonData(AesUtils.decrypt(currentDoc.getDocKey(), data.getJsonData()));
                            }
                            if (data != null) {
                                // The decrypted history version becomes the data to show.
                                currentSlideData = data;
                                String mkey = map.get("mkey");
                                if (!TextUtils.isEmpty(mkey)) {
                                    // The raw, still-encrypted text is written here. For example,
                                    // mkey "a1" gives draftDir + "a1.JSON", that is
                                    // ".../assets/norsavio/data/history/a1.JSON".
                                    String filePath = getHistoryDir(BaseExtSlideActivity.this) + mkey + ".JSON";
                                    if (FileUtils.isFileExists(filePath)) {
                                        FileUtils.deleteFile(filePath);
                                    }
                                    FileUtils.writeFile(filePath, obj, false);
                                }
                            }
                        }
                    }
                    // An empty key means checkHistoryPosition will not fetch this backup again; it
                    // compares positions and then restores or downloads the rest.
                    callCheckHistoryPosition(BaseExtSlideActivity.this, "");
                    break;
                case MSG_FINISH_CHECK:
                    // restoreFromHistory sets finishFlag and applyLoadedData sets loaded, and each
                    // posts this message. Only the check that finds both set sends the data, and
                    // clearing both makes it send once.
                    if (finishFlag) {
                        if (getLoaded(BaseExtSlideActivity.this)) {
                            sendHistoryToWeb();
                            setFinishFlag(BaseExtSlideActivity.this, false);
                            setLoaded(BaseExtSlideActivity.this, false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Listener for the encrypted base64 image downloads that fetchBase64Image starts. Success and
     * failure both go to onDownloadTask, with the task tag as the image key.
     */
    public FileDownloadSampleListener downloadListener = new FileDownloadSampleListener() {
        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            callOnDownloadTask(BaseExtSlideActivity.this, task, false);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            callOnDownloadTask(BaseExtSlideActivity.this, task, true);
        }
    };
    /**
     * Listener for the network image downloads that queueImageDownload starts; both outcomes go to
     * onImageDownloaded.
     */
    public FileDownloadSampleListener imageDownloadListener = new FileDownloadSampleListener() {
        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            BaseExtSlideActivity.this.onImageDownloaded(task, false);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            BaseExtSlideActivity.this.onImageDownloaded(task, true);
        }
    };
    /**
     * Listener for font downloads from loadFonts. A completed task tagged 'FONT:...' with a path
     * is moved into localDataDir; errors get no handling here.
     */
    public FileDownloadSampleListener fontDownloadListener = new FileDownloadSampleListener() {
        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            if (task != null && task.getTag() != null) {
                try {
                    String tag = task.getTag().toString();
                    if (!TextUtils.isEmpty(tag) && tag.startsWith("FONT:") && !TextUtils.isEmpty(task.getPath())) {
                        callMoveToLocalDir(BaseExtSlideActivity.this, task.getPath());
                    }
                } catch (Exception e) {
                    // a font that cannot be handled is skipped
                }
            }
        }
    };
    /**
     * Observes the whole process lifecycle (added in initData, removed in onDestroy), so onStop
     * here fires when the app goes to the background, not when this activity stops.
     */
    public DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onStop(owner);
            // Saves in mode 2 only for an active slide that is not a history view and that has
            // edits or is not synced.
            if (isSlideActive(BaseExtSlideActivity.this)) {
                if (getHistoryDoc(BaseExtSlideActivity.this) != null) {
                    return;
                }
                if (getDiffChanged(BaseExtSlideActivity.this) || !currentDoc.isSynced()) {
                    saveOrExport(2);
                }
            }
        }
    };

    /**
     * These static one-line helpers read or write one field, or call one method, of the given
     * activity; the inner callbacks and worker threads in this class use them.
     */
    public static void setInputAccepted(BaseExtSlideActivity activity, Boolean flag) {
        activity.inputAccepted = flag;
    }

    public static boolean isSlideActive(BaseExtSlideActivity activity) {
        return activity.slideActive;
    }

    public static void setFinishFlag(BaseExtSlideActivity activity, Boolean flag) {
        activity.finishFlag = flag;
    }

    public static void setLoaded(BaseExtSlideActivity activity, Boolean flag) {
        activity.loaded = flag;
    }

    public static void setEdited(BaseExtSlideActivity activity, Boolean flag) {
        activity.edited = flag;
    }

    /**
     * MSG_PARSE_SLIDE_DATA uses this to keep a fetched backup as cachedBean before the diff
     * download continues from it.
     */
    public static void setPendingSlideData(BaseExtSlideActivity activity, SlideDataBean data) {
        activity.cachedBean = data;
    }

    /**
     * Posts to the UI thread, so worker threads can call it; an empty message shows nothing.
     */
    private void showToast(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(BaseExtSlideActivity.this, message);
            }
        });
    }

    /**
     * enqueueMkeyRequest uses this before it fills in what and obj.
     */
    public static void setPendingMessage(BaseExtSlideActivity activity, Message message) {
        activity.pendingMessage = message;
    }

    /**
     * For a document with an owner id, the stored owner's account token must equal accountToken.
     * Otherwise a no-permission toast appears and the activity finishes. Documents without an
     * owner pass, and so does any call made while accountToken is empty.
     */
    private void checkOwnership() {
        if (currentDoc != null && !TextUtils.isEmpty(accountToken)) {
            if (currentDoc.getUserId() != null && currentDoc.getUserId() > 0) {
                contentUser = DaoManager.getInstance(BaseExtSlideActivity.this).getUser(currentDoc.getUserId());
                if (contentUser == null || !contentUser.getAccountToken().equals(accountToken)) {
                    showToast("无权操作！");
                    finish();
                }
            }
        }
    }

    public static void setPopupView(BaseExtSlideActivity activity, BasePopupView view) {
        activity.popupView = view;
    }

    public static void setPendingSaveMode(BaseExtSlideActivity activity, int saveMode) {
        activity.pendingSaveMode = saveMode;
    }

    /**
     * Writes baseSlide, the same field setBaseSlide writes; onTextChanged passes a fresh bean
     * through it.
     */
    public static void setLoadedSlideData(BaseExtSlideActivity activity, SlideDataBean data) {
        activity.baseSlide = data;
    }

    /**
     * This and applyNamedFlag both set a download flag through cacheDownloadFlag.
     */
    public static void applyStatusFlag(BaseExtSlideActivity activity, String key, Boolean value) {
        activity.cacheDownloadFlag(key, value);
    }

    public static void applyPathPair(BaseExtSlideActivity activity, String first, String second) {
        activity.cacheFileUrl(first, second);
    }

    public static void applyUrlPair(BaseExtSlideActivity activity, String key, String value) {
        activity.addLocalUrl(key, value);
    }

    public static long getDocId(BaseExtSlideActivity activity) {
        return activity.docId;
    }

    public static void applyNamedFlag(BaseExtSlideActivity activity, String key, Boolean value) {
        activity.cacheDownloadFlag(key, value);
    }

    public static Handler getMessageHandler(BaseExtSlideActivity activity) {
        return activity.handler;
    }

    public static void callUploadDiff(BaseExtSlideActivity activity, AliOssStsTokenBean token, String diffData, long offset) {
        activity.uploadDiff(token, diffData, offset);
    }

    public static SlideDataBean getCurrentSlideData(BaseExtSlideActivity activity) {
        return activity.currentSlideData;
    }

    /**
     * uploadDiff's success callback uses this with the append's next position.
     */
    public static void callUpdateSlidePosition(BaseExtSlideActivity activity, long position) {
        activity.updateSlidePosition(position);
    }

    /**
     * This returns draftDir, the ".../assets/norsavio/data/history/" directory set in
     * initDirectories.
     */
    public static String getHistoryDir(BaseExtSlideActivity activity) {
        return activity.draftDir;
    }

    public static void callMergeSlideElements(BaseExtSlideActivity activity) {
        activity.mergeSlideElements();
    }

    public static String getBase64AesDir(BaseExtSlideActivity activity) {
        return activity.base64AesDir;
    }

    public static void callShowNetworkError(BaseExtSlideActivity activity) {
        activity.showNetworkError();
    }

    public static String getBase64DataDir(BaseExtSlideActivity activity) {
        return activity.base64CacheDir;
    }

    /**
     * downloadDiff starts its own worker thread, so this returns at once.
     */
    public static void callDownloadDiff(BaseExtSlideActivity activity) {
        activity.downloadDiff();
    }

    /**
     * This returns picDir, which holds the ".../assets/norsavio/doc/pic/" directory path.
     */
    public static String getPicDir(BaseExtSlideActivity activity) {
        return activity.picDir;
    }

    /**
     * Number of image tasks still marked false in downloadFlags.
     */
    public static int countPending(BaseExtSlideActivity activity) {
        return activity.countUnchecked();
    }

    // Builds the working directories under the app's files dir and creates the missing ones
    private void initDirectories() {
        // Every path below ends with '/', so callers append a file name directly.
        basePath = getFilesDir().getPath();
        // currentDoc must be set before this runs. Only the pptx directory is per document; for
        // example, key "k1" gives files/assets/norsavio/doc/pptx/k1/. All other directories are
        // shared by every document.
        exportDir = basePath + "/assets/norsavio/doc/pptx/" + currentDoc.getDocKey() + "/";
        pdfDir = basePath + "/assets/norsavio/doc/pdf/";
        picDir = basePath + "/assets/norsavio/doc/pic/";
        dataDir = basePath + "/assets/norsavio/data/data/";
        draftDir = basePath + "/assets/norsavio/data/history/";
        cacheDir = basePath + "/assets/norsavio/images/compress/";
        base64CacheDir = basePath + "/assets/norsavio/images/base64/data/";
        base64PdfDir = basePath + "/assets/norsavio/images/base64/pdf/";
        hashedImageDir = basePath + "/assets/norsavio/images/network/";
        tempDir = basePath + "/assets/norsavio/images/temp/";
        base64AesDir = basePath + "/assets/norsavio/images/base64/aes/";
        // Each directory is created only when it is missing; existing contents are kept.
        if (!FileUtils.isDirExists(exportDir)) {
            FileUtils.createDir(exportDir);
        }
        if (!FileUtils.isDirExists(pdfDir)) {
            FileUtils.createDir(pdfDir);
        }
        if (!FileUtils.isDirExists(picDir)) {
            FileUtils.createDir(picDir);
        }
        if (!FileUtils.isDirExists(dataDir)) {
            FileUtils.createDir(dataDir);
        }
        if (!FileUtils.isDirExists(draftDir)) {
            FileUtils.createDir(draftDir);
        }
        if (!FileUtils.isDirExists(cacheDir)) {
            FileUtils.createDir(cacheDir);
        }
        if (!FileUtils.isDirExists(base64CacheDir)) {
            FileUtils.createDir(base64CacheDir);
        }
        if (!FileUtils.isDirExists(base64PdfDir)) {
            FileUtils.createDir(base64PdfDir);
        }
        if (!FileUtils.isDirExists(hashedImageDir)) {
            FileUtils.createDir(hashedImageDir);
        }
        if (!FileUtils.isDirExists(tempDir)) {
            FileUtils.createDir(tempDir);
        }
        if (!FileUtils.isDirExists(base64AesDir)) {
            FileUtils.createDir(base64AesDir);
        }
    }

    public static String getCompressDir(BaseExtSlideActivity activity) {
        return activity.cacheDir;
    }

    public static String callRewriteImageSources(BaseExtSlideActivity activity, String json, Boolean base64Mode) {
        return activity.rewriteImageSources(json, base64Mode);
    }

    public static FileDownloadSampleListener getDownloadListener(BaseExtSlideActivity activity) {
        return activity.downloadListener;
    }

    public static void callCheckHistoryPosition(BaseExtSlideActivity activity, String key) {
        activity.checkHistoryPosition(key);
    }

    public static boolean isAiRemindPending(BaseExtSlideActivity activity) {
        return activity.aiRemindPending;
    }

    /**
     * 页面报来编辑: 文档已变更(保存时导出 PPTX)
     */
    @Override
    public void onDataChanged(String data) {
        super.onDataChanged(data);
        // The flag stays true until a save resets it; checkDiffChanged returns at once while it is
        // set.
        diffChanged = true;
    }

    public static void setFirstOpen(BaseExtSlideActivity activity, Boolean flag) {
        activity.firstOpen = flag;
    }

    public static void setAutoSave(BaseExtSlideActivity activity, Boolean flag) {
        activity.autoSave = flag;
    }

    // 页面已加载(loaded)
    public static void setPageLoaded(BaseExtSlideActivity activity, boolean flag) {
        activity.isPageLoaded = flag;
    }

    // 幻灯片已显示(loadslided): 可以保存, 接收页面的 JSON
    public static void setReady(BaseExtSlideActivity activity, boolean flag) {
        activity.slideReady = flag;
        activity.inputReady = flag;
    }

    public static int getSaveMode(BaseExtSlideActivity activity) {
        return activity.saveMode;
    }

    public static void setSaveMode(BaseExtSlideActivity activity, int mode) {
        activity.saveMode = mode;
    }

    /**
     * 展示用的图片 data URL (dismissible 时): 同一 key 保留第一个
     */
    public final void cacheFileUrl(String key, String url) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(url)) {
            return;
        }
        if (base64ImageMap == null) {
            base64ImageMap = new HashMap<>();
        }
        // Null or empty keys and values are ignored, and the map is created on first use.
        if (!base64ImageMap.containsKey(key)) {
            base64ImageMap.put(key, url);
        }
    }

    /**
     * downloadDiffData reads historyDoc, so it only serves history views.
     */
    public static void callDownloadDiffData(BaseExtSlideActivity activity) {
        activity.downloadDiffData();
    }

    public static Boolean getLoaded(BaseExtSlideActivity activity) {
        return activity.loaded;
    }

    public static Boolean getDownloadDone(BaseExtSlideActivity activity) {
        return activity.downloadDone;
    }

    public static void callUploadBase64Image(
            BaseExtSlideActivity activity, String fileName, String fileContent, AliOssStsTokenBean token) {
        activity.uploadBase64Image(fileName, fileContent, token);
    }

    public static Boolean getDiffChanged(BaseExtSlideActivity activity) {
        return activity.diffChanged;
    }

    /**
     * loadSlide expects the raw log text that downloadDiff received.
     */
    public static void callLoadSlide(BaseExtSlideActivity activity, String mkeyData) {
        activity.loadSlide(mkeyData);
    }

    /**
     * Builds one OkHttp client with 60-second connect, read and write timeouts. The scalars
     * converter turns each response body into a raw String, which enqueueMkeyRequest hands on
     * unparsed.
     */
    private void initNetwork() {
        httpClient =
                new OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();
        retrofit =
                new Retrofit.Builder()
                        .baseUrl(SharedObsUtils.getBaseUrl(this))
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .client(httpClient)
                        .build();
        // obsService serves the fetchMkeyData and loadHistoryData requests.
        obsService = retrofit.create(ObsAskService.class);
    }

    public static Boolean getAutoOpen(BaseExtSlideActivity activity) {
        return activity.autoOpen;
    }

    /**
     * fontDownloadListener uses this with the finished download's path.
     */
    public static void callMoveToLocalDir(BaseExtSlideActivity activity, String diffFilePath) {
        activity.moveToLocalDir(diffFilePath);
    }

    public static Boolean getAutoSave(BaseExtSlideActivity activity) {
        return activity.autoSave;
    }

    public static void callOnDownloadTask(
            BaseExtSlideActivity activity, BaseDownloadTask task, Boolean failed) {
        activity.onDownloadTask(task, failed);
    }

    public static Boolean getFirstOpen(BaseExtSlideActivity activity) {
        return activity.firstOpen;
    }

    public static Boolean getDownloading(BaseExtSlideActivity activity) {
        return activity.downloading;
    }

    public static Boolean getDismissible(BaseExtSlideActivity activity) {
        return activity.dismissible;
    }

    public static Map getFallbackUrlMap(BaseExtSlideActivity activity) {
        return activity.fallbackUrlMap;
    }

    /**
     * startLoading and loadDocument are inherited; initData calls one of them.
     */
    public static void callStartLoading(BaseExtSlideActivity activity) {
        activity.startLoading();
    }

    public static Map getCachedUrlMap(BaseExtSlideActivity activity) {
        return activity.cachedUrlMap;
    }

    public static void callLoadDocument(BaseExtSlideActivity activity) {
        activity.loadDocument();
    }

    public static Map getBase64ImageMap(BaseExtSlideActivity activity) {
        return activity.base64ImageMap;
    }

    public static SlideDataBean getCachedBean(BaseExtSlideActivity activity) {
        return activity.cachedBean;
    }

    public static Message getPendingMessage(BaseExtSlideActivity activity) {
        return activity.pendingMessage;
    }

    public static void callApplyLoadedData(BaseExtSlideActivity activity) {
        activity.applyLoadedData();
    }

    public static long getElapsedTimeMs(BaseExtSlideActivity activity) {
        return activity.elapsedTimeMs;
    }

    public static String getPdfDir(BaseExtSlideActivity activity) {
        return activity.pdfDir;
    }

    public static PermissionView getPermissionView(BaseExtSlideActivity activity) {
        return activity.permissionView;
    }

    /**
     * The event counts as cloud when cloudMode is set or the document has a server id. Version
     * diffVersion + 1 matches the ver that saveSlideJson writes. prev, pos and timeStamp come from
     * baseData when it exists.
     */
    private void postSaveEvent(SaveEventMsg.Type type) {
        SaveEventMsg msg = new SaveEventMsg();
        msg.setDocId(currentDoc.getId());
        msg.setType(type);
        msg.setCloud(cloudMode || (currentDoc.getServerId() != null && currentDoc.getServerId() > 0L));
        msg.setFilePath(currentDoc.getFilePath());
        msg.setVersion(diffVersion + 1);
        msg.setEdited(edited);
        if (baseData != null) {
            msg.setPrev(baseData.getPrev());
            msg.setPos(baseData.getPos());
            msg.setTimeStamp(baseData.getTimeStamp());
        }
        EventBus.getDefault().post(msg);
    }

    public static String getExportDir(BaseExtSlideActivity activity) {
        return activity.exportDir;
    }

    public static int getCurrentPage(BaseExtSlideActivity activity) {
        return activity.currentPage;
    }

    public static void callHandleErrorCode(BaseExtSlideActivity activity, int code) {
        activity.handleErrorCode(code);
    }

    /** Requests mkey data; {@code key} is either "MKEYDATA" or "HISTORYMKEYDATA:" followed by the mkey. */
    private void enqueueMkeyRequest(Call<String> call, final String key) {
        call.enqueue(
                new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // With a known key, a failed backup request falls back to the full diff
                        // log (main data) or to the history range. Without a key, the load error
                        // ends the activity.
                        if (!TextUtils.isEmpty(key)) {
                            if (key.equals(MKEY_DATA_KEY)) {
                                downloadDiff();
                            } else if (key.startsWith(HISTORY_MKEY_DATA_KEY + ":")) {
                                downloadDiffData();
                            }
                        } else {
                            showDataLoadError();
                        }
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // An unsuccessful or empty response takes the failure path with a null
                        // throwable.
                        if (response != null && response.isSuccessful() && !TextUtils.isEmpty(response.body()) && !TextUtils.isEmpty(key)) {
                            // The reply goes through the handler, so the parsing branch runs on
                            // the handler's looper instead of inside this callback.
                            setPendingMessage(BaseExtSlideActivity.this, new Message());
                            pendingMessage.obj = response.body();
                            if (key.equals(MKEY_DATA_KEY)) {
                                // The main mkey data goes out as MSG_PARSE_SLIDE_DATA with the raw body as obj.
                                pendingMessage.what = MSG_PARSE_SLIDE_DATA;
                            } else if (key.startsWith(HISTORY_MKEY_DATA_KEY + ":")) {
                                // History data goes out as MSG_SAVE_JSON_DATA with a map of "obj" and "mkey" in place of the
                                // raw body.
                                pendingMessage.what = MSG_SAVE_JSON_DATA;
                                Map map = new HashMap<>();
                                map.put("obj", response.body());
                                // For key 'HISTORYMKEYDATA:a1' the prefix is 15 characters plus
                                // the colon, so substring(16) gives 'a1'.
                                map.put("mkey", key.substring(HISTORY_MKEY_DATA_KEY.length() + 1));
                                pendingMessage.obj = map;
                            }
                            getMessageHandler(BaseExtSlideActivity.this).sendMessage(pendingMessage);
                        } else {
                            onFailure(call, null);
                        }
                    }
                });
    }

    public static int getPageCount(BaseExtSlideActivity activity) {
        return activity.pageCount;
    }

    public static void callShowErrorTip(BaseExtSlideActivity activity, String text) {
        activity.showErrorTip(text);
    }

    public static ShareDocView getShareDocView(BaseExtSlideActivity activity) {
        return activity.shareDocView;
    }

    /**
     * Abandons the edit: the document is marked unmodified with edit time 0, an ABAN event is
     * posted and the activity finishes.
     */
    private void discardDocAndExit() {
        DaoManager.getInstance(this).updateDocModified(docId, Boolean.FALSE);
        DaoManager.getInstance(this).updateEditTime(docId, 0L);
        postHandleEvent(HandleEventMsg.Type.ABAN);
        finish();
    }

    public static NorsavioHistoryDoc getHistoryDoc(BaseExtSlideActivity activity) {
        return activity.historyDoc;
    }

    /**
     * Posts a LOGIN user event.
     */
    private void postLoginEvent() {
        UserEventMsg msg = new UserEventMsg();
        msg.setType(UserEventMsg.Type.LOGIN);
        EventBus.getDefault().post(msg);
    }

    public static int getPendingSaveMode(BaseExtSlideActivity activity) {
        return activity.pendingSaveMode;
    }

    public static String getAccountToken(BaseExtSlideActivity activity) {
        return activity.accountToken;
    }

    /**
     * Writes cachedBean to the local JSON; used when the remote log has nothing new.
     */
    public static void callSaveEditedSlide(BaseExtSlideActivity activity) {
        activity.saveEditedSlide();
    }

    public static void callOnUploadSuccess(BaseExtSlideActivity activity, PutObjectRequest request) {
        activity.onUploadSuccess(request);
    }

    /**
     * Posts a document event of the given type for the current document's key, marked CLOUD or
     * LOCAL by cloudMode.
     */
    private void postHandleEvent(HandleEventMsg.Type type) {
        HandleEventMsg msg = new HandleEventMsg();
        msg.setType(type);
        msg.setWay(cloudMode ? HandleEventMsg.Way.CLOUD : HandleEventMsg.Way.LOCAL);
        msg.setDocKey(currentDoc.getDocKey());
        EventBus.getDefault().post(msg);
    }

    public static String getCurrentFileKey(BaseExtSlideActivity activity) {
        return activity.currentFileKey;
    }

    public static void callShowLoadFailed(BaseExtSlideActivity activity) {
        activity.showLoadFailed();
    }

    public static void setBaseSlide(BaseExtSlideActivity activity, SlideDataBean baseSlide) {
        activity.baseSlide = baseSlide;
    }

    /**
     * Returns the value it stores.
     */
    public static boolean setInitialized(BaseExtSlideActivity activity, boolean initialized) {
        activity.initialized = initialized;
        return initialized;
    }

    public static void setDownloadDone(BaseExtSlideActivity activity, Boolean downloadDone) {
        activity.downloadDone = downloadDone;
    }

    public static void setCancelFlag(BaseExtSlideActivity activity, Boolean cancelFlag) {
        activity.cancelFlag = cancelFlag;
    }

    public static boolean setModified(BaseExtSlideActivity activity, boolean modified) {
        activity.modified = modified;
        return modified;
    }

    /**
     * Opens the share view 150 ms later for exportDir/<title>.PPTX, the same path onPptxData
     * writes. It does nothing unless the activity was started to share.
     */
    private void showShareViewDelayed() {
        if (!isShare) {
            return;
        }
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        shareDocView.setFilePath(exportDir + currentDoc.getTitle() + ".PPTX");
                        XPopup.Builder builder = new XPopup.Builder(BaseExtSlideActivity.this);
                        builder.dismissOnBackPressed(Boolean.TRUE).dismissOnTouchOutside(Boolean.TRUE).asCustom(shareDocView).show();
                    }
                },
                150L);
    }

    /**
     * Rebuilds cachedBean from diff log text of comma-separated encrypted entries. With no cached
     * position, the first entry must be a full snapshot at p 0. With a cached position, the chain
     * must start exactly there, and the patches are applied onto cachedBean's JSON. On success it
     * writes the local JSON and applies the data. A position mismatch clears cachedBean and
     * downloads the whole log again, because downloadDiff then starts from 0.
     */
    public final void loadSlide(String mkeyData) {

        if (TextUtils.isEmpty(mkeyData)) {
            return;
        }

        // The cached position is the length of log already merged into cachedBean.
        long expectedPos = 0L;
        if (cachedBean != null && cachedBean.getPos() != null) {
            expectedPos = cachedBean.getPos();
        }

        // downloadDiff asked for bytes from position - 1, so the text starts with the last known
        // byte and the comma before the new entries. For cached pos 100 the reply looks like
        // 'X,E1,E2', and dropping two characters leaves 'E1,E2'.
        if (expectedPos > 0L) {
            mkeyData = mkeyData.substring(2);
        }
        if (TextUtils.isEmpty(mkeyData)) {
            showDataLoadError();
            return;
        }
        // Each entry is decrypted and tagged with its end position; then only the chain linked by
        // 'p' back from the last entry is kept.
        List<Map<String, Object>> mkeyList = parseSlideMaps(mkeyData);
        List<Map<String, Object>> filteredList = buildPositionChain(mkeyList);
        if (filteredList == null || filteredList.size() == 0) {
            showDataLoadError();
            return;
        }
        Map<String, Object> firstEntry = filteredList.get(0);
        // Gson reads untyped numbers as Double, so a 'p' of 0 arrives as 0.0 and is converted
        // through Double.valueOf.
        long firstPrev = Double.valueOf(firstEntry.get("p").toString()).longValue();

        // Without a cached position, the chain must begin at p 0, the start of the log.
        if (expectedPos == 0L && firstPrev != expectedPos) {
            // mkey应该从0开始
            showDataLoadError();
            return;
        }
        if (expectedPos > 0L && firstPrev != expectedPos) {
            cachedBean = null; // 清空缓存重新获取
            downloadDiff();
            return;
        }

        try {
            if (cachedBean == null) {
                cachedBean = new SlideDataBean();
            }
            // The last entry of the chain supplies the new pos, prev, ver and timestamp.
            int lastIndex = filteredList.size() - 1;
            Map<String, Object> lastEntry = filteredList.get(lastIndex);
            cachedBean.setPos(Double.valueOf(lastEntry.get("pos").toString()).longValue());
            cachedBean.setPrev(Double.valueOf(lastEntry.get("p").toString()).longValue());
            cachedBean.setVer(Double.valueOf(lastEntry.get("v").toString()).intValue());
            cachedBean.setTimeStamp(Double.valueOf(lastEntry.get("t").toString()).longValue());

            JsonNode slideRoot;
            if (expectedPos == 0) {
                // A fresh chain must start with a full snapshot in 'd': a JSON array in which at
                // least one item has 'id' or 'elements'.
                if (filteredList.get(0).containsKey("d")) {
                    String dValue = filteredList.get(0).get("d").toString();
                    if (TextUtils.isEmpty(dValue)) {
                        cachedBean = null;
                        showDataLoadError();
                        return;
                    }
                    slideRoot = jsonMapper.readTree(dValue);
                    Boolean isJsonCorrect = false;
                    for (JsonNode child : slideRoot) {
                        if (child.has("id") || child.has("elements")) {
                            isJsonCorrect = true;
                            break;
                        }
                    }
                    if (!isJsonCorrect) {
                        cachedBean = null;
                        showDataLoadError();
                        return;
                    }
                    // The snapshot is removed so that only the later entries are applied as
                    // patches.
                    filteredList.remove(0);
                } else {
                    cachedBean = null;
                    showDataLoadError();
                    return;
                }
            } else {
                // With a cached position, the new patches apply onto the cached JSON.
                slideRoot = jsonMapper.readTree(cachedBean.getJsonData());
            }
            if (slideRoot == null) {
                cachedBean = null;
                showDataLoadError();
                return;
            }
                // Patches apply in chain order, and entries without 'd' are skipped.
                if (filteredList.size() > 0) {
                    for (Map<String, Object> map : filteredList) {
                        if (map != null && map.containsKey("d")) {
                            slideRoot = DiffUtils.applyPatch(slideRoot, map.get("d").toString());
                        }
                    }
                }

                // The merged state is written to the local JSON and the database first; then
                // applyLoadedData updates baseData and sends the data to the page.
                cachedBean.setJsonData(slideRoot.toString());
                saveEditedSlide();
                applyLoadedData();

        } catch (JsonProcessingException e) {
            // A JSON parse failure discards the partial state and ends the activity through the
            // load error.
            cachedBean = null;
            showDataLoadError();
        }
    }

    /**
     * Shows a ChangeDialog on the UI thread, so callers may be on any thread. XPopup's primary
     * color is a global setting, so it is set to the requested color and set back to #282828 800
     * ms later.
     */
    public void showAlertDialog(
            String title,
            String content,
            String hint,
            String confirmText,
            int color,
            boolean isCenter
    ) {
            runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            XPopup.setPrimaryColor(color);
                            ChangeDialog dialog = new ChangeDialog(
                                            BaseExtSlideActivity.this,
                                            title,
                                            content,
                                            hint,
                                            confirmText,
                                            isCenter);
                            new XPopup.Builder(BaseExtSlideActivity.this)
                                            .dismissOnBackPressed(Boolean.TRUE)
                                            .dismissOnTouchOutside(Boolean.TRUE)
                                            .asCustom(dialog)
                                            .show();
                    }
            });

            handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            XPopup.setPrimaryColor(Color.parseColor("#282828"));
                    }
            }, 800L);
    }

    /**
     * Unlike the URL maps, this overwrites: a key moves between pending (false) and done (true).
     * Empty ids are ignored.
     */
    public final void cacheDownloadFlag(String fileId, Boolean isComplete) {
        if (TextUtils.isEmpty(fileId)) {
            return;
        }
        if (downloadFlags == null) {
            downloadFlags = new HashMap<>();
        }
        if (!downloadFlags.containsKey(fileId) || downloadFlags.get(fileId) != isComplete) {
            downloadFlags.put(fileId, isComplete);
        }
    }

    /**
     * The argument is the diff text from saveSlideData. Without a 'data' OSS token the save fails
     * through handleSaveResult; otherwise fetchDiffFile first finds the append position.
     */
    public final void startUpload(String localFilePath) {
        if (TextUtils.isEmpty(localFilePath)) {
            return;
        }
        AliOssStsTokenBean ossToken = TokenUtils.getAliOssStsToken(this, "data");
        if (ossToken == null) {
            handleSaveResult();
            return;
        }
        fetchDiffFile(ossToken, localFilePath);
    }

    /**
     * CODE_REFUSED and CODE_DENIED show the file-damage tip, CODE_NETWORK shows an alert dialog,
     * and every other code shows the load-failed view.
     */
    public final void handleErrorCode(int code) {
        if (code != OSSResultHandleCallback.CODE_REFUSED && code != OSSResultHandleCallback.CODE_DENIED) {
            if (code == OSSResultHandleCallback.CODE_NETWORK) {
                showAlertDialog("\u7f51\u7edc\u63d0\u793a", "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u662f\u5426\u7545\u901a", "",
                        "\u786e\u5b9a", Color.parseColor("#282828"), true);
            } else {
                showLoadFailed();
            }
        } else {
            showErrorTip(getString(R.string.file_damage_not));
        }
    }

    /**
     * Copies a downloaded file into localDataDir under its own file name, replacing any file of
     * that name. The source is deleted, and refreshLocalData runs, only if the copy succeeded. A
     * path without a '/' after its first character is ignored.
     */
    public final void moveToLocalDir(String diffFilePath) {
        if (TextUtils.isEmpty(diffFilePath)) {
            return;
        }
        if (!FileUtils.isDirExists(localDataDir)) {
            FileUtils.createDir(localDataDir);
        }
        int startPos = diffFilePath.lastIndexOf("/");
        if (startPos > 0) {
            String fileName = diffFilePath.substring(startPos + 1);
            String targetPath = localDataDir + fileName;
            if (FileUtils.isFileExists(targetPath)) {
                FileUtils.deleteFile(targetPath);
            }
            boolean moveResult = FileUtils.copyFile(diffFilePath, targetPath);
            if (moveResult) {
                FileUtils.deleteFile(diffFilePath);
                refreshLocalData();
            }
        }
    }

    /**
     * Shows the popup only when it exists and is dismissed, so a call while it is showing does
     * nothing.
     */
    public void showLoadingPopup() {
        BasePopupView view = loadingPopup;
        if (view != null && view.isDismiss())
            loadingPopup.show();
    }

    /**
     * Adds the second value to the list under the first, at most once per list. queueImageDownload
     * passes a URL hash and an element key.
     */
    public final void addPendingUrl(String key, String fileUrl) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(fileUrl)) {
            return;
        }
        if (fileListByKey == null) {
            fileListByKey = new HashMap<>();
        }
        if (!fileListByKey.containsKey(key)) {
            List<String> urls = new ArrayList<>();
            urls.add(fileUrl);
            fileListByKey.put(key, urls);
        } else {
            List<String> existingUrls = fileListByKey.get(key);
            if (!existingUrls.contains(fileUrl)) {
                existingUrls.add(fileUrl);
            }
        }
    }

    /**
      * 图片下载完成回调：成功时解码下载的文件，失败时以占位图代替，并标记该key已处理。
      *
      * @param task 下载任务（tag为图片key）
      * @param failed 是否下载失败
      */
    public final void onDownloadTask(BaseDownloadTask task, Boolean failed) {
        if (task != null && task.getTag() != null) {
            try {
                String key = task.getTag().toString();
                String filePath = task.getPath();
                if (!TextUtils.isEmpty(key)) {
                    if (!failed) {
                        // Decoding runs on a worker thread and writes the decrypted image; the key
                        // is marked done below without waiting for that thread.
                        decodeImageAsync(filePath, key);
                    } else if (dismissible) {
                        // A failed download stores the fixed placeholder data URL in the display
                        // map that dismissible selects.
                        cacheFileUrl(key, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                    } else {
                        addLocalUrl(key, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                    }
                    // Marks the key done in every case, so countUnchecked stops counting it and
                    // MSG_WAIT_TASKS can end.
                    cacheDownloadFlag(key, Boolean.TRUE);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sets the popup title (empty for a null message) and shows the popup if it is hidden.
     */
    public void showLoading(String message) {
        LoadingPopupView view = loadingPopup;
        if (view != null) {
            view.setTitle(TextUtils.isEmpty(message) ? "" : message);
        }
        showLoadingPopup();
    }

    //endregion

    //region LocalUrl - 展示图片
    public final void addLocalUrl(String key, String url) {
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(url)) {
            return;
        }
        if(fallbackUrlMap == null) {
            fallbackUrlMap = new HashMap<>();
        }
        if(!fallbackUrlMap.containsKey(key)) {
            fallbackUrlMap.put(key, url);
        }
    }

    //endregion

    public final void addDataUrl(String key, String url) {
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(url)) {
            return;
        }
        if(cachedUrlMap == null) {
            cachedUrlMap = new HashMap<>();
        }
        if(!cachedUrlMap.containsKey(key)) {
            cachedUrlMap.put(key, url);
        }
    }

    /**
     * Handles a finished network image download. The file is copied to hashedImageDir as MD5(url)
     * plus extension, so resolveLocalImage finds it next time, and it is converted to a data URL
     * for the display map. Every element key waiting on that URL is then sent the local path and
     * given the same data URL. A failure stores the placeholder for the task key.
     */
    public final void onImageDownloaded(BaseDownloadTask task, Boolean failed) {
        if (task == null || task.getTag() == null) {
            return;
        }
        try {
            String key = task.getTag().toString();
            String url = task.getUrl();
            String downloadPath = task.getPath();
            if (TextUtils.isEmpty(key)) {
                return;
            }
            if (!failed) {
                String urlHash = MD5Utils.md5(url);
                // An existing copy at that path is not overwritten.
                String localPath = hashedImageDir + urlHash + ImgUtils.getExtension(task.getUrl());
                if (!FileUtils.isFileExists(localPath)) {
                    FileUtils.copyFile(downloadPath, localPath);
                }
                if (dismissible) {
                    cacheImageFromFile(localPath, urlHash, key);
                } else {
                    saveImageBase64(localPath, urlHash, key);
                }
                //同一图片被多处引用时，逐一更新
                List<String> itemKeys = fileListByKey.get(urlHash);
                // queueImageDownload filled this entry before the download started.
                if (itemKeys != null && itemKeys.size() > 0) {
                    // The data URL just stored for the task's key is copied to each listed key.
                    String mappedUrl = (dismissible.booleanValue() ? base64ImageMap : cachedUrlMap).get(key);
                    for (String itemKey : itemKeys) {
                        sendImageMessage(itemKey, localPath);
                        if (dismissible) {
                            cacheFileUrl(itemKey, mappedUrl);
                        } else {
                            addDataUrl(itemKey, mappedUrl);
                        }
                    }
                }
            } else if (dismissible) {
                //下载失败，使用占位图
                cacheFileUrl(key, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
            } else {
                addDataUrl(key, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles page actions on the UI thread. 'preview' and 'back' close a history view. 'back'
     * also closes at once when nothing changed and the document is saved. Otherwise both save in
     * MODE_READONLY, after which resumeSaveTasks reloads or finishes.
     */
    @Override
    public void onWebAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (action.equals("preview")) {
                    if (BaseExtSlideActivity.getHistoryDoc(BaseExtSlideActivity.this) != null) {
                        finish();
                        return;
                    } else {
                        saveOrExport(MODE_READONLY);
                        return;
                    }
                } else if (action.equals("back")) {
                    if (BaseExtSlideActivity.getHistoryDoc(BaseExtSlideActivity.this) != null) {
                        finish();
                        return;
                    } else if (!BaseExtSlideActivity.getDiffChanged(BaseExtSlideActivity.this) && currentDoc.isSaved()) {
                        finish();
                        return;
                    } else {
                        saveOrExport(MODE_READONLY);
                        return;
                    }
                } else if (action.equals("loaded")) {
                    // 'loaded' means the page is ready; MSG_PAGE_LOADED follows 100 ms later.
                    BaseExtSlideActivity.getMessageHandler(BaseExtSlideActivity.this).sendEmptyMessageDelayed(MSG_PAGE_LOADED, 100);
                } else if (action.equals("loadslided")) {
                    // 'loadslided' means the slide is shown; saving is enabled 10 ms later.
                    BaseExtSlideActivity.getMessageHandler(BaseExtSlideActivity.this).sendEmptyMessageDelayed(MSG_ENABLE_PREVIEW, 10);
                } else if (action.equals("more")) {
                    refreshPages();
                } else if (action.equals("restore")) {
                    //是否还原历史
                    showRestoreDialog();
                }
            }
        });
    }

    /**
     * key names a backup (mkey) and pos is its log position. A fetched backup goes through
     * MSG_PARSE_SLIDE_DATA, which keeps it as cachedBean and then downloads the log entries that
     * follow it. Without a backup everything starts at downloadDiff.
     */
    public void routeUpdate(long pos, String key) {
        if (cloudMode) {
            if(cachedBean != null && cachedBean.getPos() != null) {
                if (!TextUtils.isEmpty(key) && cachedBean.getPos() < pos) {
                    //备份点较新，拉取备份
                    fetchMkeyData(key);
                } else {
                    //其余情况，正常下载
                    downloadDiff();
                }
            } else {
                if (!TextUtils.isEmpty(key)) {
                    //本地没有数据，拉取备份
                    fetchMkeyData(key);
                } else {
                    //没有备份，正常下载
                    downloadDiff();
                }
            }
        } else { //文件模式
            if (!TextUtils.isEmpty(key)) {
                fetchMkeyData(key);
            } else {
                //没有备份，正常下载
                downloadDiff();
            }
        }
    }

    /**
     * Inserts or replaces an image the user picked. The image is kept in cacheDir under a key, its
     * element id is that key plus '.BASE64', and a data URL copy is cached. In cloud mode the
     * encrypted copy is uploaded, and the page shows a loading image until onUploadSuccess sends
     * the file.
     */
    public final void processImage(String path) {
        if(TextUtils.isEmpty(path)) {
            return;
        }

        //截取出缓存目录最后存在的index
        int index = path.lastIndexOf(cacheDir);

        String imageKey;

        // For '<cacheDir>k1.WEBP' the key is the rest, 'k1.WEBP'; any path outside cacheDir gets a
        // new key.
        if(index > -1) {
            //位于缓存目录下，直接截取出剩余的部分
            imageKey = path.substring(index + cacheDir.length());
        } else {
            //不在缓存目录下，生成新的imageKey并转存到缓存目录
            imageKey = KeyUtils.createKey("SLIDE") + ".WEBP";
            String targetPath = cacheDir + imageKey;
            // An old file at the new key's path is replaced.
            if (FileUtils.isFileExists(targetPath)) {
                FileUtils.deleteFile(targetPath);
            }
            // A failed conversion shows the add or replace error and stops before anything is
            // cached.
            if (!ImgUtils.convertImage(path, targetPath)) {
                showImageError();
                return;
            }
            // From here on, the cacheDir copy stands in for the original.
            path = targetPath;
        }

        //替换已选中且有宽高的图片元素，否则插入新图片
        if ((replaceMode && selectedElement != null && !TextUtils.isEmpty(selectedElement.getType()) && selectedElement.getType().equals("image")) && selectedElement.getWidth() > 0 && selectedElement.getHeight() > 0) {
            // In cloud mode the page shows the loading image until the upload succeeds.
            replaceImage(imageKey + ".BASE64", cloudMode ? JsConfig.LOADING_IMAGE_URL : path);
        } else {
            insertImage(imageKey + ".BASE64", path);
            if (!cloudMode) {
                // In local mode the file path is sent to the page again after 800 ms.
                scheduleDownload(imageKey, 800);
            }
        }
        // Must run before loadEncryptedImage, which reads the map entry and the file written here.
        cacheBase64Image(path, imageKey);
        if (cloudMode) {
            loadEncryptedImage(imageKey);
        }
    }

    /**
     * Decrypts, on a new thread, a downloaded image file of the form '<header>,<encrypted
     * base64>'. The plain data URL is written to base64CacheDir under key, and the decoded bytes
     * to cacheDir under key without '.BASE64'; then the page is sent that file path. For key
     * 'k1.WEBP.BASE64' the image file is cacheDir + 'k1.WEBP'.
     */
    public final void decodeImageAsync(final String path, final String key) {
        if(TextUtils.isEmpty(path) || !FileUtils.isFileExists(path)) {
            return;
        }
        if(TextUtils.isEmpty(key)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                //读取数据
                String content = FileUtils.readFile(path, "UTF-8").toString();

                //展示数据
                final StringBuilder builder = new StringBuilder();

                String header = null;
                String filename = null;
                String base64Data = null;

                // The header keeps its comma. Without any comma nothing is written, but the key is
                // still marked done.
                int index = content.indexOf(",");

                //存在数据内容
                if (index > -1) {

                    header = content.substring(0, index + 1);
                    base64Data = content.substring(index + 1);
                    if (!TextUtils.isEmpty(base64Data)) {
                        // The body is decrypted with the document key; the header stays as read.
                        String decrypted = AesUtils.decrypt(currentDoc.getDocKey(), base64Data);
                        if (!TextUtils.isEmpty(decrypted)) {
                            builder.append(header).append(decrypted);
                            //展示数据
                            if(BaseExtSlideActivity.getDismissible(BaseExtSlideActivity.this)) {
                                BaseExtSlideActivity.applyPathPair(BaseExtSlideActivity.this, key, builder.toString());
                            }
                            filename = BaseExtSlideActivity.getCompressDir(BaseExtSlideActivity.this) + key.replace(".BASE64", "");
                            // The full data URL is kept in base64CacheDir under the key, which
                            // already ends in '.BASE64'.
                            FileUtils.writeFile(BaseExtSlideActivity.getBase64DataDir(BaseExtSlideActivity.this) + key, builder.toString(), false);
                            try {
                                byte[] bytes = Base64.decode(decrypted, Base64.DEFAULT);
                                try (FileOutputStream fos = new FileOutputStream(new File(filename))) {
                                    fos.write(bytes);
                                }
                                // The page gets the plain file path for this element.
                                BaseExtSlideActivity.this.sendImageMessage(key, filename);
                                //展示数据
                                if(!BaseExtSlideActivity.getDismissible(BaseExtSlideActivity.this)) {
                                    BaseExtSlideActivity.this.cacheImageFromPath(filename, key.replace(".BASE64", ""));
                                }
                            } catch (Exception e) {
                            }

                        } else {
                            // If decryption yields nothing, the placeholder data URL goes into the
                            // display map instead.
                            if(BaseExtSlideActivity.getDismissible(BaseExtSlideActivity.this)) {
                                //展示数据
                                BaseExtSlideActivity.applyPathPair(BaseExtSlideActivity.this, key, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                            } else {
                                //展示数据
                                BaseExtSlideActivity.applyUrlPair(BaseExtSlideActivity.this, key, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                            }
                        }
                    }
                }
                //全部处理结束
                BaseExtSlideActivity.applyStatusFlag(BaseExtSlideActivity.this, key, Boolean.TRUE);
            }
        }).start();
    }

    /**
     * Adds each non-empty path once. Null or empty input only creates the list.
     */
    public final void addHistoryFiles(List<String> paths) {
        if(failedPaths == null) {
            failedPaths = new ArrayList<>();
        }
        if (paths != null && paths.size() > 0) {
            for (String p : paths) {
                if(!TextUtils.isEmpty(p)) {
                    if (!failedPaths.contains(p)) {
                        failedPaths.add(p);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the history version in currentSlideData from a range of the diff log, with the same
     * rules as loadSlide. A fresh chain must start at p 0 with a full snapshot; a continued chain
     * must start at the current position. The result is saved as an encrypted draft and then
     * shown.
     */
    public final void restoreFromDiff(String diffData) {
        if(TextUtils.isEmpty(diffData)) {
            return;
        }
        // A JSON parse error, like every failure after the position fields are set, drops
        // currentSlideData and shows the load error.
        try {
            long dataPos = 0;
            if(currentSlideData != null && currentSlideData.getPos() != null) {
                dataPos = currentSlideData.getPos();
            }
            // Unlike loadSlide, no characters are cut, because downloadDiffData starts its range
            // after the comma.
            List<Map<String, Object>> paths = buildPositionChain(decryptSegments(diffData));
            if (paths == null || paths.size() == 0) {
                showDataLoadError();
                return;
            }
            //首次有效数据位置
            long valid = Double.valueOf(paths.get(0).get("p").toString()).longValue();
            // With no current data, the chain must start at the beginning of the log.
            if(dataPos == 0 && valid != dataPos) {
                showDataLoadError();
                return;
            }
            if(dataPos > 0 && valid != dataPos) {
                //合并异常，直接重新下载一份
                currentSlideData = null;
                downloadDiffData();
                return;
            }
            // From here a bean is being filled, so every later failure resets currentSlideData.
            if (currentSlideData == null) {
                currentSlideData = new SlideDataBean();
            }

            //构造初始数据
            currentSlideData.setPos(Double.valueOf(paths.get(paths.size() - 1).get("pos").toString()).longValue());
            currentSlideData.setPrev(Double.valueOf(paths.get(paths.size() - 1).get("p").toString()).longValue());
            currentSlideData.setVer(Double.valueOf(paths.get(paths.size() - 1).get("v").toString()).intValue());
            currentSlideData.setTimeStamp(Double.valueOf(paths.get(paths.size() - 1).get("t").toString()).longValue());
            JsonNode root;

            if (dataPos == 0) {
                if (!paths.get(0).containsKey("d")) {
                    currentSlideData = null;
                    showDataLoadError();
                    return;
                }
                String baseData = paths.get(0).get("d").toString();
                //必须包含有效数据
                if (TextUtils.isEmpty(baseData)) {
                    currentSlideData = null;
                    showDataLoadError();
                    return;
                }
                root = jsonMapper.readTree(baseData);
                Boolean dataValid = false;
                for (JsonNode node : root) {
                    if (node.has("id") || node.has("elements")) {
                        dataValid = true;
                        break;
                    }
                }
                if (!dataValid) {
                    currentSlideData = null;
                    showDataLoadError();
                    return;
                }
                //开始移除初始数据，进行合并处理
                paths.remove(0);
            } else {
                root = jsonMapper.readTree(cachedBean.getJsonData());
            }
            if (root == null) {
                currentSlideData = null;
                showDataLoadError();
                return;
            }
            //开始合并数据
            if (paths.size() > 0) {
                for (Map<String, Object> o : paths) {
                    if (o != null) {
                        if (o.containsKey("d")) {
                            root = DiffUtils.applyPatch(root, o.get("d").toString());
                        }
                    }
                }
            }
            // The draft is written before restoreFromHistory, which resolves images and posts
            // MSG_FINISH_CHECK.
            currentSlideData.setJsonData(root.toString());
            saveHistoryDraft();
            restoreFromHistory();
        } catch (JsonProcessingException e) {
            currentSlideData = null;
            showDataLoadError();
        }
    }

    /**
     * Updates diffChanged by comparing baseData with the JSON last received (baseSlide). Once
     * true, the flag stays true until a save, and a missing base counts as changed.
     */
    public final void checkDiffChanged() {
        if (diffChanged) {
            return;
        }
        if (baseData == null || TextUtils.isEmpty(baseData.getJsonData())) {
            diffChanged = Boolean.TRUE;
            return;
        }
        try {
            String baseJson = baseData.getJsonData();
            String currentJson = baseSlide.getJsonData();
            //长度不同必然有变化
            if (baseJson.length() != currentJson.length()) {
                diffChanged = Boolean.TRUE;
                return;
            }
            if (contentJsonNode == null) {
                contentJsonNode = jsonMapper.readTree(baseData.getJsonData());
            }
            // Equal lengths need a real diff: two 120-character arrays that differ in one letter
            // still give a non-empty patch. An empty diff clears the flag.
            if (!TextUtils.isEmpty(DiffUtils.diff(contentJsonNode, baseSlide.getJsonData()))) {
                diffChanged = Boolean.TRUE;
            } else {
                diffChanged = Boolean.FALSE;
            }
        } catch (JsonProcessingException e) {
        }
    }

    /**
     * Appends one encrypted entry to the document's diff log at offset. The entry holds the diff
     * 'd', the base position 'p' that buildPositionChain follows back, the timestamp 't' and the
     * version 'v' = diffVersion + 1.
     */
    public final void uploadDiff(AliOssStsTokenBean tokenBean, String diffData, final long offset) {
        if(tokenBean == null || TextUtils.isEmpty(diffData)) {
            return;
        }
        Map<String, Object> diffMap = new HashMap<String, Object>();
        diffMap.put("d", diffData);
        diffMap.put("p", baseData != null && baseData.getPos() != null ? baseData.getPos().longValue() : 0L);
        diffMap.put("t", baseSlide.getTimeStamp());
        diffMap.put("v", diffVersion + 1);
        // The same object key that fetchDiffFile and downloadDiff use:
        // 'data.diff/<account>/<docKey>.DIFF'.
        String uploadKey = "data.diff/" + accountToken + "/" + currentDoc.getDocKey() + ".DIFF";
        String diffDataJson = new Gson().toJson(diffMap);
        diffDataJson = AesUtils.encrypt(currentDoc.getDocKey(), diffDataJson);
        // Entries are separated by commas, so a non-empty log gets ',' first. At offset 250 the
        // bytes ',<entry>' are appended, and the entry ends at 251 plus its length.
        AliOssUtils.appendUpload(this, "data", tokenBean, uploadKey, ((offset > 0 ? "," : "") + diffDataJson).getBytes(StandardCharsets.UTF_8), offset, new OSSResultHandleCallback() {
            @Override
            public void onUploadFailure(int httpCode, OSSRequest request, Exception e) {
                if (httpCode == OSSResultHandleCallback.CODE_NETWORK) {
                    showAlertDialog("网络提示",
                            "请检查您的网络是否畅通",
                            "",
                            "确定",
                            Color.parseColor("#282828"),
                            true);
                }
                //上传结束，通知下一步操作
                handleSaveResult();
            }

            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                // A non-null result goes to callUpdateSlidePosition with its next position, and
                // onUploadFinished is not called here. Only a null result calls it directly.
                AppendObjectResult appendObjectResult = (AppendObjectResult) result;
                if (appendObjectResult != null) {
                    // updateSlidePosition carries the save on into saveSlideJson and
                    // MSG_CHECK_STATE.
                    BaseExtSlideActivity.callUpdateSlidePosition(BaseExtSlideActivity.this, appendObjectResult.getNextPosition());
                } else {
                    handleSaveResult();
                }
            }
        });
    }

    /**
     * Runs on the onTextChanged worker and diffs the received JSON against baseData. With no
     * usable base, the full JSON is stored; it becomes the snapshot entry with p 0 that loadSlide
     * requires first. A non-empty diff is stored for modes 4, 1, 3 and 5. An empty diff finishes
     * the save without storing anything.
     */
    public final void saveSlideData() {
        String diffData = "";
        if (baseData != null && !TextUtils.isEmpty(baseData.getJsonData())) {
            try {
                if (contentJsonNode == null) {
                    contentJsonNode = jsonMapper.readTree(baseData.getJsonData());
                }
                //精准变更差异化处理
                diffData = DiffUtils.diff(contentJsonNode, baseSlide.getJsonData());
            } catch (JsonProcessingException e) {
                // A base that does not parse counts as none: the whole JSON goes out at position 0
                baseData = null;
                diffData = baseSlide.getJsonData();
            }
        } else {
            diffData = baseSlide.getJsonData();
        }
        if (!TextUtils.isEmpty(diffData)) {
            DaoManager.getInstance(this).updateDocSaved(docId, false);
            // Mode 2 only marks the document unsaved here.
            if (pendingSaveMode == MODE_READONLY || pendingSaveMode == MODE_LOCAL || pendingSaveMode == MODE_DOWNLOAD || pendingSaveMode == 5) {
                if (pendingSaveMode == MODE_READONLY || pendingSaveMode == 5) {
                    //触发有效编辑
                    edited = true;
                }
                if (pendingSaveMode == MODE_DOWNLOAD) {
                    downloadDone = true;
                }
                // Local documents write the JSON file directly. Cloud documents go through
                // startUpload, fetchDiffFile, uploadDiff and updateSlidePosition, which also ends
                // in saveSlideJson.
                if (!cloudMode) {
                    //存储DIFF文件
                    saveSlideJson();
                } else {
                    startUpload(diffData);
                }
            }
        } else {

            // No change: the document counts as saved, but a MODE_READONLY save may still record a
            // history point.
            DaoManager.getInstance(this).updateDocSaved(docId, true);

            if (pendingSaveMode == MODE_READONLY) {
                edited = true;

                // A history point is due if none exists yet, if the lengths differ, or if the
                // trees differ.
                boolean saveHistory = false;

                if(historyData == null || TextUtils.isEmpty(historyData.getJsonData())) {
                    saveHistory = true;
                }

                if (!saveHistory && historyData.getJsonData().length() != baseSlide.getJsonData().length()) {
                    saveHistory = true;
                }

                if (!saveHistory) {
                    try {
                        if(historyNode == null) {
                            historyNode = jsonMapper.readTree(historyData.getJsonData());
                        }
                        // Compares the history tree with the parsed base tree.
                        JsonNode historyDiffNode = DiffUtils.diffNodes(historyNode, contentJsonNode);
                        if(historyDiffNode != null && historyDiffNode.size() > 0) {
                            saveHistory = true;
                        }
                    } catch (JsonProcessingException e) {
                    }
                }

                if (saveHistory) {
                    // The new history point copies baseData, keeps its image ids from deletion and
                    // posts a HISTORY save event.
                    historyData = copySlideData(baseData);
                    addHistoryFiles(imageIds);
                    historyNode = null;
                    postSaveEvent(SaveEventMsg.Type.HISTORY);
                }
            }
            if (pendingSaveMode == 5) {
                edited = true;
            }
            if (pendingSaveMode == MODE_DOWNLOAD) {
                downloadDone = true;
            }
            // Reaching here means nothing is pending, so the sticky diffChanged flag is reset and
            // MSG_CHECK_STATE is posted.
            diffChanged = false;
            downloading = false;
            // MSG_CHECK_STATE then resumes once no PPTX export is pending.
            handler.sendEmptyMessageDelayed(MSG_CHECK_STATE, 50);
        }
    }

    /**
     * Records, per document, the image keys that no longer appear, in the disk cache entry
     * 'img_slide_del_ids_key'. The stored value is a JSON list of {key: docKey, ids_key: [ids]}.
     * This document's old entry is merged in, minus ids still in use, and replaced by the new one.
     */
    public final void saveDeletedImageIds() {
        if ((base64ImageMap == null || base64ImageMap.keySet().size() == 0)
                && (downloadFlags == null || downloadFlags.keySet().size() == 0)) {
            return;
        }
        List<String> deleteIds = new ArrayList<>();
        // Only '.BASE64' keys of base64ImageMap count. Ids in the current content, in the base or
        // in a history point are kept.
        if (base64ImageMap != null && base64ImageMap.keySet().size() > 0) {
            for (String key : base64ImageMap.keySet()) {
                if (TextUtils.isEmpty(key) || !key.endsWith(".BASE64")) {
                    continue;
                }
                if (base64ImageIds != null && base64ImageIds.contains(key)) {
                    continue;
                }
                if (imageIds != null && imageIds.contains(key)) {
                    continue;
                }
                if (failedPaths != null && failedPaths.contains(key)) {
                    continue;
                }
                deleteIds.add(key);
            }
        }
        String preData = DiskLruCacheUtils.read(this, "img_slide_del_ids_key");
        List<Map> arrayList = null;
        if (!TextUtils.isEmpty(preData)) {
            Type listType = new TypeToken<List<Map>>() {}.getType();
            arrayList = new Gson().fromJson(preData, listType);
        }
        if (arrayList == null) {
            arrayList = new ArrayList<>();
        }
        if (arrayList.size() > 0) {
            int len = arrayList.size();
            // Only the first entry for this document is merged and removed; the loop stops there.
            for (int a = 0; a < len; a++) {
                Map<String, Object> hash = arrayList.get(a);
                if (hash == null) {
                    continue;
                }
                // Entries of other documents are left untouched.
                if (!hash.containsKey("key") || !hash.get("key").toString().equals(currentDoc.getDocKey())) {
                    continue;
                }
                if (hash.containsKey("ids_key") && hash.get("ids_key") != null) {
                    List<String> list = (List<String>) hash.get("ids_key");
                    for (String mkey : list) {
                        if (base64ImageIds != null && base64ImageIds.contains(mkey)) {
                            continue;
                        }
                        if (imageIds != null && imageIds.contains(mkey)) {
                            continue;
                        }
                        if (!deleteIds.contains(mkey)) {
                            deleteIds.add(mkey);
                        }
                    }
                }
                arrayList.remove(a);
                break;
            }
        }
        Map<String, Object> hash = new HashMap<>();
        hash.put("key", currentDoc.getDocKey());
        hash.put("ids_key", deleteIds);
        arrayList.add(hash);
        // The merged list replaces the stored value.
        DiskLruCacheUtils.write(this, "img_slide_del_ids_key", new Gson().toJson(arrayList));
    }

    /**
     * Called with the append's next position. The new data points back to the previous base
     * position: for a base at 120 and next position 310, the bean gets prev 120 and pos 310, and
     * the database stores both. saveSlideJson then makes this bean the new base.
     */
    public final void updateSlidePosition(long newPos) {
        if (baseSlide == null) {
            return;
        }
        long oldPos = 0;
        if (baseData != null && baseData.getPos() != null) {
            oldPos = baseData.getPos();
        }
        baseSlide.setPos(newPos);
        baseSlide.setPrev(oldPos);
        DaoManager.getInstance(this).updateDocPosition(docId, oldPos, newPos);
        saveSlideJson();
    }

    /**
     * Rewrites the document JSON with a version one above diffVersion. It then refreshes the
     * cache, posts a change event and sends MSG_CHECK_STATE after 150 ms. Needs currentDoc and
     * handler to be set.
     */
    public final void saveSlideJson() {
        if (baseSlide == null) {
            return;
        }
        String filePath = dataDir + currentDoc.getDocKey() + ".JSON";
        if (FileUtils.isFileExists(filePath)) {
            FileUtils.deleteFile(filePath);
        }
        baseSlide.setVer(diffVersion + 1);
        // jsonData is written as received, not encrypted; loadSlideData reads this file without
        // decrypting it.
        FileUtils.writeFile(filePath, new Gson().toJson(baseSlide), false);
        // Must follow the write: it makes baseSlide the new baseData, so the next diff and the
        // next entry's 'p' start from here.
        resetDocumentState();
        postSaveEvent(SaveEventMsg.Type.CHANGE);
        downloading = false;
        handler.sendEmptyMessageDelayed(MSG_CHECK_STATE, 150);
    }

    /**
     * Proceeds only when every outline's k and mk key (when not empty) has non-empty JSON in
     * elementJsonCache. Outlines with empty keys and null entries do not block it. When ready,
     * pending MSG_RESET_SESSION is cancelled and callMergeSlideElements runs off the main thread.
     */
    public final void runTaskWhenImagesReady() {
        if (outlineList == null || outlineList.size() == 0) {
            return;
        }
        Boolean flag = true;
        for (SlideOutlineBean vo : outlineList) {
            if (vo == null) {
                continue;
            }
            if (!TextUtils.isEmpty(vo.getK()) && (!elementJsonCache.containsKey(vo.getK()) || TextUtils.isEmpty(elementJsonCache.get(vo.getK())))) {
                flag = false;
                break;
            }
            if (!TextUtils.isEmpty(vo.getMk()) && (!elementJsonCache.containsKey(vo.getMk()) || TextUtils.isEmpty(elementJsonCache.get(vo.getMk())))) {
                flag = false;
                break;
            }
        }
        if (flag) {
            handler.removeMessages(MSG_RESET_SESSION);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callMergeSlideElements(BaseExtSlideActivity.this);
                }
            }).start();
        }
    }

    /**
     * Builds the whole generated deck from the cached page JSON, on a worker thread. Each page
     * takes its master's background, then the master elements followed by its own elements. Every
     * id gets the running counter eIndex appended so that it stays unique. The result is encrypted
     * into latestBean and sent to the page.
     */
    public final void mergeSlideElements() {
        if (outlineList == null || outlineList.size() == 0) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            int eIndex = 0;
            for (SlideOutlineBean vo : outlineList) {
                // A page without k is skipped but still uses up one counter value.
                if (vo == null || TextUtils.isEmpty(vo.getK())) {
                    eIndex++;
                    continue;
                }
                String json = elementJsonCache.get(vo.getK());
                JSONObject obj = new JSONObject(json);
                JSONArray elements = null;
                JSONArray menuElements = new JSONArray();
                if (obj.has("elements") && !TextUtils.isEmpty(obj.getString("elements"))) {
                    elements = new JSONArray(obj.getString("elements"));
                }
                if (!TextUtils.isEmpty(vo.getMk())) {
                    String outlineJson = elementJsonCache.get(vo.getMk());
                    if (!TextUtils.isEmpty(outlineJson)) {
                        JSONObject mkObj = new JSONObject(outlineJson);
                        if (mkObj.has("background")) {
                            obj.put("background", mkObj.getJSONObject("background"));
                        }
                        if (mkObj.has("elements") && !TextUtils.isEmpty(mkObj.getString("elements"))) {
                            JSONArray mkElem = new JSONArray(mkObj.getString("elements"));
                            if (mkElem.length() > 0) {
                                int length = mkElem.length();
                                for (int a = 0; a < length; a++) {
                                    JSONObject temp = (JSONObject) mkElem.get(a);
                                    if (temp != null && temp.has("id")) {
                                        // Master elements 'm' and 'n' at eIndex 0 become 'm0' and
                                        // 'n1'. The page's own elements continue at 2, and the
                                        // page id takes the value after its last element.
                                        temp.put("id", temp.getString("id") + eIndex);
                                    }
                                    menuElements.put(temp);
                                    eIndex++;
                                }
                            }
                        }
                    }
                }
                if (elements != null && elements.length() > 0) {
                    int length = elements.length();
                    for (int a = 0; a < length; a++) {
                        JSONObject temp = (JSONObject) elements.get(a);
                        if (temp != null && temp.has("id")) {
                            temp.put("id", temp.getString("id") + eIndex);
                        }
                        menuElements.put(temp);
                        eIndex++;
                    }
                }
                obj.put("elements", menuElements);
                if (obj.has("id")) {
                    obj.put("id", obj.getString("id") + eIndex);
                }
                array.put(obj);
                eIndex++;
            }
            latestBean = new SlideDataBean();
            latestBean.setJsonData(encryptContent(array.toString()));
            sendLatestToWeb();
        } catch (JSONException e) {
            showDataLoadError();
        }
    }

    /**
     * Turns a data URL into a cached image file. The normalized data URL is stored in cachedUrlMap
     * under the MD5 of the file path, and in the display map under key. Returns the file path, or
     * the data URL if no file could be written, or null or empty when normalizing fails.
     */
    public final String resolveImageData(String key, String filePath) {
        String base64 = normalizeBase64Image(filePath);
        if (TextUtils.isEmpty(base64)) {
            return base64;
        }
        String img = cacheBase64Image(base64);
        addDataUrl(MD5Utils.md5(img), base64);
        if (dismissible) {
            cacheFileUrl(key, base64);
        } else {
            addLocalUrl(key, base64);
        }
        return !TextUtils.isEmpty(img) ? img : base64;
    }

    /**
     * 保存历史草稿
     */
    public final void saveHistoryDraft() {
        if (currentSlideData != null && historyDoc != null) {
            String key;
            // An existing data key is reused. Otherwise a new 'MARK' key is made and stored on the
            // history row after the write.
            if (!TextUtils.isEmpty(historyDoc.getDataKey())) {
                key = historyDoc.getDataKey();
            } else {
                key = KeyUtils.createKey("MARK");
            }
            if (!TextUtils.isEmpty(key)) {
                SlideDataBean vo = copySlideData(currentSlideData);
                if (vo != null) {
                    // 加密保存数据
                    if (!TextUtils.isEmpty(vo.getJsonData())) {
                        String content = vo.getJsonData();
                        content = AesUtils.encrypt(currentDoc.getDocKey(), content);
                        vo.setJsonData(content);
                    }
                    // The same location MSG_SAVE_JSON_DATA writes and loadSlideData reads;
                    // loadSlideData decrypts jsonData with the document key.
                    String filePath = draftDir + key + ".JSON";
                    if (FileUtils.isFileExists(filePath)) {
                        FileUtils.deleteFile(filePath);
                    }
                    FileUtils.writeFile(filePath, new Gson().toJson(vo), false);
                    if (TextUtils.isEmpty(historyDoc.getDataKey())) {
                        DaoManager.getInstance(this).updateHistoryMark(historyDoc.getId(), key);
                    }
                }
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        this.permissionView = new PermissionView(this);
        // The loading popup cannot be closed by back or by an outside touch; only
        // dismissLoadingPopup ends it.
        loadingPopup = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading("加载中...", LoadingPopupView.Style.Spinner);
        this.shareDocView = new ShareDocView(this);
    }

    /**
     * Shallow copy; null gives null.
     */
    public final List copyStringList(List<String> list) {
        if (list == null) {
            return null;
        }
        List<String> newList = new ArrayList<>();
        int length = list.size();
        for (int a = 0; a < length; a++) {
            newList.add(list.get(a));
        }
        return newList;
    }

    /**
     * Resolves an http(s) image. The local copy is hashedImageDir + MD5(url) + extension, and the
     * original url is stored in cachedUrlMap under the MD5 of that path. If the file exists, its
     * data URL is loaded or created and the path is returned. Otherwise a download is queued and
     * url is returned, which resolveJsonImages turns into the loading placeholder.
     */
    public final String resolveLocalImage(String cover, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        String md5 = MD5Utils.md5(filePath);
        String newPath = hashedImageDir + md5 + ImgUtils.getExtension(filePath);

        // Recorded before the file check, so the original link is known even while the download
        // runs.
        addDataUrl(MD5Utils.md5(newPath), filePath);
        if (FileUtils.isFileExists(newPath)) {
            String cacheImg;
            if (dismissible) {
                cacheImg = readImageBase64(md5);
            } else {
                cacheImg = readMkeyBase64(md5);
            }
            if (!TextUtils.isEmpty(cacheImg)) {
                if (dismissible) {
                    cacheFileUrl(cover, cacheImg);
                } else {
                    addLocalUrl(cover, cacheImg);
                }
            } else {
                if (dismissible) {
                    cacheImageFromFile(newPath, md5, cover);
                } else {
                    saveImageBase64(newPath, md5, cover);
                }
            }
            return newPath; // 直接用本地图片
        }
        queueImageDownload(cover, filePath);
        return filePath;
    }

    /**
     * Tells the page to set the element's src 50 ms later through the handler, so worker threads
     * such as decodeImageAsync can call it.
     */
    public final void sendImageMessage(String id, String result) {
        Map msg = new HashMap<>();
        msg.put("id", id);
        msg.put("key", "src");
        msg.put("data", result);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendElementUpdate("image", msg);
            }
        }, 50);
    }

    /**
     * Copies the five fields into a new bean; jsonData is the same String instance. Null gives
     * null.
     */
    public final SlideDataBean copySlideData(SlideDataBean source) {
        if (source == null) {
            return null;
        }
        SlideDataBean target = new SlideDataBean();
        target.setJsonData(source.getJsonData());
        target.setTimeStamp(source.getTimeStamp());
        target.setVer(source.getVer());
        target.setPrev(source.getPrev());
        target.setPos(source.getPos());
        return target;
    }

    /**
     * Resolves a '.BASE64' element id to an image file in cacheDir; for 'TC1.k1.WEBP.BASE64' the
     * key is 'k1.WEBP'. It tries, in order: an existing file, a rebuild from a cached data URL,
     * decryption of a downloaded copy, and a fetch from OSS. Returning value unchanged means the
     * image is not ready, and its download flag stays false until it is.
     */
    public final String resolveBase64Image(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        String key = value.replace(".BASE64", "");
        if (key.startsWith("TC")) {
            key = key.substring(key.indexOf(".") + 1);
        }
        String filePath = cacheDir + key;
        String result;
        if (dismissible) {
            // The cached data URL comes from base64CacheDir or base64PdfDir, as dismissible
            // selects.
            result = readImageBase64(key);
        } else {
            result = readMkeyBase64(key);
        }
        if (!TextUtils.isEmpty(result)) {
            if (dismissible) {
                cacheFileUrl(key + ".BASE64", result);
            } else {
                addLocalUrl(key + ".BASE64", result);
            }
        }
        // An existing file wins; its data URL is rebuilt only if none was cached.
        if (FileUtils.isFileExists(filePath)) {
            if (TextUtils.isEmpty(result)) {
                if (dismissible) {
                    cacheBase64Image(filePath, key);
                } else {
                    cacheImageFromPath(filePath, key);
                }
            }
            return filePath;
        }
        if (!TextUtils.isEmpty(result)) {
            try {
                String[] rows = result.split(",");
                // rows[1] is the body after the data URL header; a value without a comma throws
                // and ends in the catch.
                byte[] binaryData = Base64.decode(rows[1], Base64.DEFAULT);
                try (FileOutputStream output = new FileOutputStream(new File(filePath))) {
                    output.write(binaryData);
                }
                return filePath;
            } catch (Exception e) {
                // falls back to the encrypted cache below; a partly written file is no image
                FileUtils.deleteFile(filePath);
            }
        }
        String aesFilePath = base64AesDir + key + ".BASE64";
        // The key is marked pending before either source is tried.
        cacheDownloadFlag(key + ".BASE64", false);
        if (FileUtils.isFileExists(aesFilePath)) {
            decodeImageAsync(aesFilePath, key + ".BASE64");
        } else {
            fetchBase64Image(key + ".BASE64");
        }
        return value;
    }

    /**
     * Writes cachedBean as the local JSON and stores its prev and pos on the document row.
     */
    public final void saveEditedSlide() {
        if (cachedBean == null) {
            return;
        }
        String path = dataDir + currentDoc.getDocKey() + ".JSON";
        if (FileUtils.isFileExists(path)) {
            FileUtils.deleteFile(path);
        }
        FileUtils.writeFile(path, new Gson().toJson(cachedBean), false);
        DaoManager.getInstance(this).updateDocPosition(docId, cachedBean.getPrev(), cachedBean.getPos());
    }

    public void dismissLoadingPopup() {
        if (loadingPopup != null && loadingPopup.isShow()) {
            loadingPopup.dismiss();
        }
    }

    public final void dismissPopup() {
        if (popupView != null && popupView.isShow()) {
            popupView.dismiss();
        }
    }

    /**
     * Uploads the image's data URL with only the body encrypted by the document key; the header
     * before the comma stays plain. It needs both the map entry and the file in base64CacheDir;
     * otherwise the image error toast appears.
     */
    public void loadEncryptedImage(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String filePath = base64CacheDir + key + ".BASE64";
        if (base64ImageMap != null && base64ImageMap.containsKey(key + ".BASE64") && !TextUtils.isEmpty(base64ImageMap.get(key + ".BASE64")) && FileUtils.isFileExists(filePath)) {
            String value = base64ImageMap.get(key + ".BASE64");
            int pos = value.indexOf(",");
            if (pos > -1) {
                String imgPre = value.substring(0, pos + 1);
                String imgBody = value.substring(pos + 1);
                if (!TextUtils.isEmpty(imgBody)) {
                    uploadBase64Image(key, imgPre + AesUtils.encrypt(currentDoc.getDocKey(), imgBody));
                }
            }
            return;
        }
        showImageError();
    }

    public final void showRecycleLoadError() {
        // Used when the document's folder id is not positive; the activity finishes 100 ms after
        // the toast.
        showToast(getString(R.string.recycle_load_err));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * Stores the file's data URL in base64ImageMap under key + '.BASE64' and in base64CacheDir,
     * whatever dismissible is. When dismissible is false, a compressed copy also goes to
     * fallbackUrlMap.
     */
    public final void cacheBase64Image(String newPath, String key) {
        if (TextUtils.isEmpty(newPath) || TextUtils.isEmpty(key)) {
            return;
        }
        String filePath = base64CacheDir + key + ".BASE64";
        String base64 = ImgUtils.toBase64(newPath);
        if (!TextUtils.isEmpty(base64)) {
            cacheFileUrl(key + ".BASE64", base64);
            FileUtils.writeFile(filePath, base64, false);
            if (!dismissible) {
                cacheImageFromPath(newPath, key);
            }
        }
    }

    /**
     * Fetches an 'img.base64' token on a new thread. With a token, the key is marked pending and
     * the upload starts, and onUploadSuccess later marks it done.
     */
    public final void uploadBase64Image(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean token = TokenUtils.getAliOssStsToken(BaseExtSlideActivity.this, "img.base64");
                if (token == null) {
                    showImageError();
                    return;
                }
                applyNamedFlag(BaseExtSlideActivity.this, key, false);
                callUploadBase64Image(BaseExtSlideActivity.this, key, value, token);
            }
        }).start();
    }

    /**
     * Shows a data-error toast and finishes 100 ms later; many load and parse failures in this
     * class end here.
     */
    public void showDataLoadError() {
        showToast("数据加载错误!");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * Stores the file's data URL under cover in base64ImageMap, and as <md5>.BASE64 in
     * base64CacheDir.
     */
    public final void cacheImageFromFile(String newPath, String md5, String cover) {
        if (TextUtils.isEmpty(newPath) || TextUtils.isEmpty(md5) || TextUtils.isEmpty(cover)) {
            return;
        }
        String filePath = base64CacheDir + md5 + ".BASE64";
        String base64 = ImgUtils.toBase64(newPath);
        if (!TextUtils.isEmpty(base64)) {
            cacheFileUrl(cover, base64);
            FileUtils.writeFile(filePath, base64, false);
        }
    }

    /**
     * Maps the uploaded object key back to the image key, for example
     * 'img.base64/<account>/<docKey>/k1.WEBP.BASE64' to 'k1.WEBP'. It marks that key done and, 100
     * ms later, sends the page the cacheDir file in place of the loading image.
     */
    public final void onUploadSuccess(PutObjectRequest request) {
        if (request == null) {
            return;
        }
        if (!TextUtils.isEmpty(request.getObjectKey())) {
            String key = stripImagePrefix(request.getObjectKey());
            // This is the key that uploadBase64Image marked pending.
            cacheDownloadFlag(key, true);
            scheduleDownload(key, 100);
        }
    }

    /**
     * currentIndex 4 makes the dialog's confirm path in handleDialogAction finish the activity.
     */
    public final void showNetworkError() {
        // currentIndex is set before MSG_DISMISS_LOADING is handled.
        currentIndex = 4;
        handler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 50);
        showAlertDialog("网络提示", "请检查您的网络是否畅通", "", "返回", Color.parseColor("#282828"), true);
    }

    /**
     * Stores a compressed data URL under key + '.BASE64' in fallbackUrlMap and in base64PdfDir.
     */
    public final void cacheImageFromPath(String newPath, String key) {
        if (TextUtils.isEmpty(newPath) || TextUtils.isEmpty(key)) {
            return;
        }
        String filePath = base64PdfDir + key + ".BASE64";
        String base64 = ImgUtils.toCompressedBase64(newPath);
        if (!TextUtils.isEmpty(base64)) {
            addLocalUrl(key + ".BASE64", base64);
            FileUtils.writeFile(filePath, base64, false);
        }
    }

    /**
     * Picks the replace or the add failure message, with the same test processImage uses to choose
     * replacing.
     */
    public final void showImageError() {
        if (replaceMode && selectedElement != null && !TextUtils.isEmpty(selectedElement.getType()) && selectedElement.getType().equals("image") && selectedElement.getWidth() > 0 && selectedElement.getHeight() > 0) {
            showToast(getString(R.string.image_replace_fail));
            return;
        }
        showToast(getString(R.string.image_add_fail));
    }

    /**
     * Ignored unless a PDF export is running, and replies shorter than 5 characters are dropped.
     * On a worker thread the decoded file goes to pdfDir/<new PDF key>/<title>.PDF and is
     * registered as a new local document.
     */
    @Override
    public void onPdfExported(String data) {
        if (!exportingPdf) {
            return;
        }
        if (TextUtils.isEmpty(data) || data.length() < 5) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] binaryData = Base64.decode(data, Base64.DEFAULT);
                    // Each export gets its own directory, so two exports with the same title go to
                    // separate files.
                    String fileName = KeyUtils.createKey("PDF");
                    if (!FileUtils.isDirExists(getPdfDir(BaseExtSlideActivity.this) + fileName + "/")) {
                        FileUtils.createDir(getPdfDir(BaseExtSlideActivity.this) + fileName + "/");
                    }
                    String filePath = getPdfDir(BaseExtSlideActivity.this) + fileName + "/" + currentDoc.getTitle() + ".PDF";
                    try (FileOutputStream output = new FileOutputStream(new File(filePath))) {
                        output.write(binaryData);
                    }
                    // A local document (type 5, the Local list's), saved, its file present
                    long docId = DaoManager.getInstance(BaseExtSlideActivity.this).insertLocalDoc(fileName, currentDoc.getTitle(), 5, currentDoc.getFolderId());
                    // A negative id from insertLocalDoc is treated as failure.
                    if (docId >= 0) {
                        DaoManager.getInstance(BaseExtSlideActivity.this).updateLocalDocFormat(docId, "PDF");
                        DaoManager.getInstance(BaseExtSlideActivity.this).setDocHasFile(docId, true);
                        BaseExtSlideActivity.this.postInsertEvent(fileName);
                        BaseExtSlideActivity.this.showToast(getString(R.string.slide_export_success));
                    } else {
                        BaseExtSlideActivity.this.showToast(getString(R.string.slide_export_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseExtSlideActivity.this.showToast(getString(R.string.slide_export_fail));
                }
            }
        }).start();
    }

    /**
     * 删除文档
     */
    public void deleteDocument() {
        // Used when outline data is missing: the loading popup closes, a DEL event is posted, the
        // row is deleted and the activity ends through showDataLoadError.
        handler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 50L);
        postHandleEvent(HandleEventMsg.Type.DEL);
        DaoManager.getInstance(this).deleteDoc(docId);
        showDataLoadError();
    }

    /**
     * 下载并转换base64
     */
    public final void saveImageBase64(String url, String imageName, String imageMirror) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(imageName) && !TextUtils.isEmpty(imageMirror)) {
            String filePath = base64PdfDir + imageName + ".BASE64";
            String base64Image = ImgUtils.toBase64(url);
            if (!TextUtils.isEmpty(base64Image)) {
                addLocalUrl(imageMirror, base64Image);
                FileUtils.writeFile(filePath, base64Image, false);
            }
        }
    }

    /**
     * 请求页元素
     */
    public void requestPageContent() {
        if (elementJsonCache == null) {
            elementJsonCache = new HashMap<>();
        }

        final SlideOutlineBean currentSlideOutline = outlineList.get(outlineIndex);
        if (TextUtils.isEmpty(currentSlideOutline.getK())) {
            nextOutlineSlide();
            return;
        }

        if (elementJsonCache.containsKey(currentSlideOutline.getK())) {
            // random.nextInt(200) gives 0 to 199, so the delay is 400 to 599 ms.
            handler.sendEmptyMessageDelayed(MSG_MATCH_OUTLINE_KEY, random.nextInt(200) + 400);
        } else {
            // A key missing from the cache is fetched by handleText; the master key mk
            // is handled the same way below.
            handleText(currentSlideOutline.getK());
        }
        if (!TextUtils.isEmpty(currentSlideOutline.getMk())) {
            if (elementJsonCache.containsKey(currentSlideOutline.getMk())) {
                handler.sendEmptyMessageDelayed(MSG_MATCH_OUTLINE_KEY, random.nextInt(200) + 400);
            } else {
                // The mk JSON is fetched the same way, and each of k and mk posts its own check
                // when it is cached.
                handleText(currentSlideOutline.getMk());
            }
        }
    }

    /**
     * 组装页元素
     *
     * @param currentIndex pageIndex
     */
    public void buildPageJson(int currentIndex) {
        SlideOutlineBean currentSlideOutline = outlineList.get(currentIndex);
        String elementJson = elementJsonCache.get(currentSlideOutline.getK());
        try {
            JSONObject contentObject = new JSONObject(elementJson);
            /**页面ID*/
            String pageId = contentObject.has("id") ? contentObject.getString("id") : "";
            JSONArray allElements = new JSONArray();

            /**内页*/
            JSONArray contentElements = null;
            if (contentObject.has("elements")) {
                String elements = contentObject.getString("elements");
                if (!TextUtils.isEmpty(elements)) {
                    contentElements = new JSONArray(elements);
                }
            }

            /**母版*/
            if (!TextUtils.isEmpty(currentSlideOutline.getMk())) {
                String masterJson = elementJsonCache.get(currentSlideOutline.getMk());
                if (!TextUtils.isEmpty(masterJson)) {
                    JSONObject masterObj = new JSONObject(masterJson);
                    if (masterObj.has("background")) {
                        // The master's background replaces the page's.
                        contentObject.put("background", masterObj.getJSONObject("background"));
                    }
                    if (masterObj.has("elements")) {
                        String masterElements = masterObj.getString("elements");
                        if (!TextUtils.isEmpty(masterElements)) {
                            JSONArray mjArray = new JSONArray(masterElements);
                            if (mjArray.length() > 0) {
                                int size = mjArray.length();
                                for (int i = 0; i < size; i++) {
                                    allElements.put(mjArray.get(i));
                                }
                            }
                        }
                    }
                }
            }

            /**写入内页*/
            if (contentElements != null && contentElements.length() > 0) {
                int size = contentElements.length();
                for (int i = 0; i < size; i++) {
                    allElements.put(contentElements.get(i));
                }
            }

            if (allElements.length() > 0) {
                JSONObject elementObject;
                String elementType;
                String elementId;

                JSONObject titleElement = null;
                JSONObject contentElement = null;

                int size = allElements.length();
                for (int i = 0; i < size; i++) {
                    elementObject = allElements.getJSONObject(i);
                    if (elementObject != null && elementObject.has("type") && elementObject.has("id")) {
                        elementType = elementObject.getString("type");
                        if (!TextUtils.isEmpty(elementType) &&
                                (elementType.toLowerCase().equals("text") ||
                                        elementType.toLowerCase().equals("shape"))) {

                            elementId = elementObject.getString("id").trim();

                            // Ids without a leading '#' are matched against the numbered prefixes
                            // below.
                            if ((!elementId.startsWith("###")) &&
                                    (!elementId.startsWith("##")) &&
                                    (!elementId.startsWith("#"))) {

                                // 'N##' takes the outline element stored under key 'N'; it needs
                                // at least N elements and that exact key.
                                if (elementId.startsWith("1##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 1 && currentSlideOutline.getElements().containsKey("1"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("1");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("2##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 2 && currentSlideOutline.getElements().containsKey("2"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("2");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("3##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 3 && currentSlideOutline.getElements().containsKey("3"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("3");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("4##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 4 && currentSlideOutline.getElements().containsKey("4"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("4");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("5##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 5 && currentSlideOutline.getElements().containsKey("5"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("5");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("6##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 6 && currentSlideOutline.getElements().containsKey("6"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("6");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("7##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 7 && currentSlideOutline.getElements().containsKey("7"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("7");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("8##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 8 && currentSlideOutline.getElements().containsKey("8"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("8");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("9##")) {

                                    if (currentSlideOutline.getElements() != null && (currentSlideOutline.getElements().size() >= 9 && currentSlideOutline.getElements().containsKey("9"))) {
                                        String inlineStyle = (String) currentSlideOutline.getElements().get("9");
                                        if (pageId.startsWith("LP-")) {
                                            inlineStyle = PatternUtils.formatText(inlineStyle, true);
                                        }
                                        replaceTextContent(elementObject, inlineStyle);
                                    }

                                } else if (elementId.startsWith("1-*")) {

                                    // 'N-*' takes the Nth key of the outline elements in the map's
                                    // iteration order. The contents page that parseOutline builds
                                    // uses a LinkedHashMap with keys '1', '2', ..., so there '1-*'
                                    // gets '1'.
                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 1) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(0));
                                    }

                                } else if (elementId.startsWith("2-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 2) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(1));
                                    }

                                } else if (elementId.startsWith("3-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 3) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(2));
                                    }

                                } else if (elementId.startsWith("4-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 4) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(3));
                                    }

                                } else if (elementId.startsWith("5-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 5) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(4));
                                    }

                                } else if (elementId.startsWith("6-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 6) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(5));
                                    }

                                } else if (elementId.startsWith("7-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 7) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(6));
                                    }

                                } else if (elementId.startsWith("8-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 8) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(7));
                                    }

                                } else if (elementId.startsWith("9-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 9) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, keys.get(8));
                                    }

                                } else if (elementId.startsWith("@1-*")) {

                                    // '@N-*' takes the value under that Nth key; on the contents
                                    // page '@1-*' gets the first section title.
                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 1) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(0)));
                                    }

                                } else if (elementId.startsWith("@2-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 2) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(1)));
                                    }

                                } else if (elementId.startsWith("@3-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 3) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(2)));
                                    }

                                } else if (elementId.startsWith("@4-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 4) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(3)));
                                    }

                                } else if (elementId.startsWith("@5-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 5) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(4)));
                                    }

                                } else if (elementId.startsWith("@6-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 6) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(5)));
                                    }

                                } else if (elementId.startsWith("@7-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 7) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(6)));
                                    }

                                } else if (elementId.startsWith("@8-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 8) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(7)));
                                    }

                                } else if (elementId.startsWith("@9-*")) {

                                    if (currentSlideOutline.getElements() != null && currentSlideOutline.getElements().size() >= 9) {
                                        Set eles = currentSlideOutline.getElements().keySet();
                                        List<String> keys = new ArrayList<>(eles);
                                        replaceTextContent(elementObject, (String) currentSlideOutline.getElements().get(keys.get(8)));
                                    }

                                } else if (elementId.startsWith("@@")) {

                                }

                            } else if (elementId.startsWith("###-") || elementId.startsWith("##-")) {
                                /**大纲标题*/
                                titleElement = elementObject;
                            } else {
                                // Any other '#' id is the content slot; the last one found wins,
                                // and the same holds for the title slot.
                                contentElement = elementObject;
                            }
                            // Every text or shape id gets the page index and the position appended
                            // as text: '1##a' on page 2 at position 5 becomes '1##a25'.
                            elementObject.put("id", elementId + currentIndex + i);
                        }
                    }
                }

                // With a title slot, that slot gets the label from getSlideLabel (such as '01')
                // and the content slot gets the title; with only a content slot, that slot gets
                // the title.
                if (titleElement != null || contentElement != null) {
                    if (!TextUtils.isEmpty(currentSlideOutline.getTitle())) {
                        if (titleElement == null) {
                            replaceTextContent(contentElement, currentSlideOutline.getTitle());
                        } else {
                            String inlineStyle = getSlideLabel(currentIndex);
                            if (!TextUtils.isEmpty(inlineStyle)) {
                                replaceTextContent(titleElement, inlineStyle);
                            }
                            if (contentElement != null) {
                                replaceTextContent(contentElement, PatternUtils.formatText(currentSlideOutline.getTitle(), true));
                            }
                        }
                    }
                }
            }

            // The page id gets the index appended, and the combined element list replaces the
            // page's own.
            contentObject.put("id", pageId + currentIndex);
            contentObject.put("elements", allElements);

            StringBuilder sbBuilder = new StringBuilder();
            sbBuilder.append("[");
            sbBuilder.append(contentObject.toString());
            sbBuilder.append("]");

            // sendSlideData encrypts the array before sending it.
            sendSlideData(sbBuilder.toString());
        } catch (JSONException e) {
            // Any JSON parse or type error in the page or master JSON shows the load error.
            showDataLoadError();
        }
    }

    /*递归查找目标节点*/
    public final void collectMatchingElements(Element root, List<Element> results) {
        List<Element> elements = root.children();
        for (Element element : elements) {
            if (element.text().equals(element.html())) {
                results.add(element);
            }
            // 递归遍历下层子节点
            collectMatchingElements(element, results);
        }
    }

    /**
     * Builds the ball-pulse loading indicator, sized from the max and min dimension resources.
     */
    public final void initLoadingIndicator() {
        loadingIndicator = new LoadingIndicatorView(this);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, cc.norsavio.slidelib.R.color.white));
        loadingIndicator.setIndicator("BallPulseIndicator");

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.max_width),
                (int) getResources().getDimension(R.dimen.max_height));
        loadingIndicator.setLayoutParams(layoutParams);

        loadingIndicator.setMinimumHeight((int) getResources().getDimension(R.dimen.min_height));
        loadingIndicator.setMinimumWidth((int) getResources().getDimension(R.dimen.min_width));
    }

    /**
     * Reads the diff log's next append position with a HEAD request and passes it to uploadDiff. A
     * missing object (CODE_ABSENT) starts a new log at 0. Other failures, and a reply without
     * 'x-oss-next-append-position', end the save through handleSaveResult.
     */
    public final void fetchDiffFile(final AliOssStsTokenBean stsTokenBean, final String ossUrl) {
        // Returns without any callback, so with no token or URL neither callUploadDiff nor
        // onDiffUnavailable runs.
        if (stsTokenBean == null || TextUtils.isEmpty(ossUrl)) {
            return;
        }
        // The same object key that uploadDiff appends to.
        final String objectKey = "data.diff/" + accountToken + "/" + currentDoc.getDocKey() + ".DIFF";
        AliOssUtils.getFileInfo(this, "data", stsTokenBean, objectKey, new OSSResultHandleCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                Boolean isSuccess = false;
                if (result != null) {
                    HeadObjectResult headObjectResult = (HeadObjectResult) result;
                    if (headObjectResult.getMetadata() != null && headObjectResult.getMetadata().getRawMetadata() != null && headObjectResult.getMetadata().getRawMetadata().containsKey("x-oss-next-append-position")) {
                        isSuccess = true;
                        // The header value is parsed as a number, so '250' appends at byte 250.
                        long appendPosition = Long.valueOf(headObjectResult.getMetadata().getRawMetadata().get("x-oss-next-append-position").toString()).longValue();
                        BaseExtSlideActivity.callUploadDiff(BaseExtSlideActivity.this, stsTokenBean, ossUrl, appendPosition);
                    }
                }
                if (!isSuccess) {
                    handleSaveResult();
                }
            }

            @Override
            public void onUploadFailure(int code, OSSRequest request, Exception clientException) {
                // A failure of code 504 is not treated as unavailable: it proceeds with append
                // position 0.
                if (code == OSSResultHandleCallback.CODE_ABSENT) {
                    BaseExtSlideActivity.callUploadDiff(BaseExtSlideActivity.this, stsTokenBean, ossUrl, 0L);
                } else {
                    if (code == OSSResultHandleCallback.CODE_NETWORK) {
                        showAlertDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true);
                    }
                    handleSaveResult();
                }
            }
        });
    }

    // --- Local slide load ---

    public final void loadSlideData() {
        String sharedJson = DiskLruCacheUtils.read(this, currentDoc.getDocKey());

        String richPath = dataDir + currentDoc.getDocKey() + ".JSON";
        String basePath = "";
        if (!TextUtils.isEmpty(currentDoc.getBaseKey())) {
            basePath = dataDir + currentDoc.getBaseKey() + ".JSON";
        }

        SlideDataBean richFileBean = null;
        SlideDataBean sharedFileBean = null;
        SlideDataBean baseFileBean = null;

        if (!TextUtils.isEmpty(sharedJson)) {
            sharedFileBean = new Gson().fromJson(sharedJson, SlideDataBean.class);
        }

        if (FileUtils.isFileExists(richPath)) {
            String strData = FileUtils.readFile(richPath, "UTF-8").toString();
            if (!TextUtils.isEmpty(strData)) {
                richFileBean = new Gson().fromJson(strData, SlideDataBean.class);
            }
        }

        if (!TextUtils.isEmpty(basePath)) {
            if (FileUtils.isFileExists(basePath)) {
                String strData = FileUtils.readFile(basePath, "UTF-8").toString();
                if (!TextUtils.isEmpty(strData)) {
                    baseFileBean = new Gson().fromJson(strData, SlideDataBean.class);
                    if (baseFileBean != null && !TextUtils.isEmpty(baseFileBean.getJsonData())) {
                        // Only the base file's jsonData is encrypted; the other two copies are
                        // read as stored.
                        baseFileBean.setJsonData(AesUtils.decrypt(currentDoc.getDocKey(), baseFileBean.getJsonData()));
                    }
                }
            }
        }

        if (sharedFileBean != null) {
            latestBean = sharedFileBean;
        }

        if (richFileBean != null) {
            // diffVersion becomes the highest ver of the local and the base file.
            diffVersion = richFileBean.getVer();
            cachedBean = richFileBean;
            // The local JSON is shown instead of the disk cache only if its timestamp is newer.
            if (latestBean == null) {
                latestBean = richFileBean;
            } else {
                if (richFileBean.getTimeStamp() > latestBean.getTimeStamp()) {
                    latestBean = richFileBean;
                }
            }
        }

        if (baseFileBean != null) {
            if (baseFileBean.getVer() > diffVersion) {
                diffVersion = baseFileBean.getVer();
            }
            if (latestBean == null) {
                latestBean = baseFileBean;
            } else {
                if (baseFileBean.getTimeStamp() > latestBean.getTimeStamp()) {
                    latestBean = baseFileBean;
                }
            }
            if (cachedBean == null) {
                cachedBean = baseFileBean;
            } else {
                // In cloud mode the base file replaces the local state when the local one has no
                // log position or the base's position is further along. In local mode the newer
                // timestamp wins.
                if (cloudMode) {
                    if (cachedBean.getPos() == null) {
                        cachedBean = baseFileBean;
                    } else if (baseFileBean.getPos() != null && baseFileBean.getPos() > cachedBean.getPos()) {
                        cachedBean = baseFileBean;
                    }
                } else {
                    if (baseFileBean.getTimeStamp() > cachedBean.getTimeStamp()) {
                        cachedBean = baseFileBean;
                    }
                }
            }
        }

        // For a history view, the draft file of its data key is loaded into currentSlideData; the
        // key comes from the row, or from a lookup by history id.
        if (historyDoc != null) {
            String mKey = "";
            int pos = 0;
            if (TextUtils.isEmpty(historyDoc.getDataKey())) {
                // A row without a data key is looked up again by document and history id to find
                // one.
                NorsavioHistoryDoc docItem = DaoManager.getInstance(this).findHistoryDoc(docId, historyDoc.getHistoryId());
                if (docItem != null && !TextUtils.isEmpty(docItem.getDataKey())) {
                    pos = docItem.getIndex();
                    mKey = docItem.getDataKey();
                }
            } else {
                pos = historyDoc.getIndex();
                mKey = historyDoc.getDataKey();
            }
            if (!TextUtils.isEmpty(mKey)) {
                String filePath = draftDir + mKey + ".JSON";
                if (FileUtils.isFileExists(filePath)) {
                    String strData = FileUtils.readFile(filePath, "UTF-8").toString();
                    if (!TextUtils.isEmpty(strData)) {
                        currentSlideData = new Gson().fromJson(strData, SlideDataBean.class);
                        if (currentSlideData != null && !TextUtils.isEmpty(currentSlideData.getJsonData())) {
                            currentSlideData.setJsonData(AesUtils.decrypt(currentDoc.getDocKey(), currentSlideData.getJsonData()));
                        }
                    }
                }
            }
            // The backup key is passed only where pos % interval == 1: with an interval of 10,
            // index 11 passes it and index 12 passes ''.
            checkHistoryPosition(pos % SharedExtSlideUtils.getHistoryInterval(this) == 1 ? mKey : "");
        }

        // Server documents in cloud mode, or with no local copy at all, go to onSaveCompleted; all
        // others apply the local data at once.
        if (currentDoc.getServerId() != null && currentDoc.getServerId() > 0L) {
            if (cloudMode) {
                onSaveCompleted();
            } else {
                if (latestBean == null) {
                    onSaveCompleted();
                } else {
                    applyLoadedData();
                }
            }
        } else {
            applyLoadedData();
        }
    }

    // --- History replay ---

    public final void restoreFromHistory() {
        if (currentSlideData != null) {
            if (!TextUtils.isEmpty(currentSlideData.getJsonData())) {
                currentSlideData.setJsonData(resolveJsonImages(currentSlideData.getJsonData()));
            }
            finishFlag = true;
            handler.sendEmptyMessageDelayed(MSG_FINISH_CHECK, 150L);
        }
    }

    // --- Mkey fetch ---

    public final void fetchMkeyData(final String key) {
        if (TextUtils.isEmpty(key)) return;

        // Prefer the backup base URL from the Huawei token, else the stored one
        HuaweiTokenBean token = HuaweiObsUtils.getToken(this, "data", false, false);
        String backupsBaseUrl = SharedObsUtils.getBackupsBaseUrl(this);
        String storageUrl = backupsBaseUrl;
        if (token != null && token.getBackups() != null && !TextUtils.isEmpty(token.getBackups().getBaseUrl()))
            storageUrl = token.getBackups().getBaseUrl();

        String url = storageUrl + "data.mkey/" + accountToken + "/" + key + ".JSON";
        enqueueMkeyRequest(obsService.getFile(url, new HashMap<>()), "MKEYDATA");
    }

    // --- Apply loaded data ---

    public final void applyLoadedData() {
        if (cachedBean != null) {
            if (cloudMode) {
                if (cachedBean.getPos() != null && cachedBean.getPos() > 0L) {
                    baseData = copySlideData(cachedBean);
                }
            } else {
                baseData = copySlideData(cachedBean);
            }

            // A cached state newer than the one shown replaces it and marks the document unsynced,
            // which then sets diffChanged below.
            if (latestBean == null || cachedBean.getTimeStamp() > latestBean.getTimeStamp()) {
                latestBean = cachedBean;
                DaoManager.getInstance(this).updateDocSyncFlag(docId, false);
            }
        }

        if (!currentDoc.isSynced()) {
            diffChanged = true;
        }

        if (baseData != null) {
            if (!TextUtils.isEmpty(baseData.getJsonData())) {
                // Rewriting without base64 mode fills imageIds, so images of the base are kept
                // when deletions are recorded.
                baseData.setJsonData(rewriteImageSources(baseData.getJsonData(), false));
            }
            historyData = copySlideData(baseData);
            addHistoryFiles(imageIds);
        }

        if (latestBean != null && !TextUtils.isEmpty(latestBean.getJsonData())) {
            latestBean.setJsonData(resolveJsonImages(latestBean.getJsonData()));
        }

        loaded = true;

        // History views wait for MSG_FINISH_CHECK to send the version instead.
        if (historyDoc != null) {
            handler.sendEmptyMessageDelayed(MSG_FINISH_CHECK, 50L);
        } else {
            sendLatestToWeb();
        }
    }

    // --- Diff download ---

    public final void downloadDiff() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean token = TokenUtils.getAliOssStsToken(BaseExtSlideActivity.this, "data");
                if (token == null) {
                    showDataLoadError();
                    return;
                }
                String file = "data.diff/" + BaseExtSlideActivity.getAccountToken(BaseExtSlideActivity.this) + "/" + currentDoc.getDocKey() + ".DIFF";
                // cachedBean's pos is the length of log already merged, or 0 when absent.
                final long offset = getCachedBean(BaseExtSlideActivity.this) != null && getCachedBean(BaseExtSlideActivity.this).getPos() != null ? getCachedBean(BaseExtSlideActivity.this).getPos() : 0L;
                // For cached pos 100 the range runs from 99 to the end (-1).
                AliOssUtils.downRange(BaseExtSlideActivity.this, "data", token, file, offset > 0L ? offset - 1L : 0L, -1L, new OSSResultHandleCallback() {
                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {
                        Boolean valid = false;
                        if (result != null) {
                            try {
                                GetObjectResult getResult = (GetObjectResult) result;
                                if (getResult.getObjectContent() != null) {
                                    InputStream inputStream = getResult.getObjectContent();
                                    byte[] buffer = new byte[2048];
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    int i;
                                    while ((i = inputStream.read(buffer)) != -1) {
                                        bos.write(buffer, 0, i);
                                    }
                                    inputStream.close();
                                    String diffData = new String(bos.toByteArray());
                                    if (!TextUtils.isEmpty(diffData)) {
                                        // From 0 the whole log is read, first entry included.
                                        if (offset == 0L) {
                                            valid = true;
                                            callLoadSlide(BaseExtSlideActivity.this, diffData);
                                        } else {
                                            // Any other reply from a nonzero offset falls through
                                            // to the load error.
                                            if (diffData.length() == 1) {
                                                valid = true;
                                                callSaveEditedSlide(BaseExtSlideActivity.this);
                                                callApplyLoadedData(BaseExtSlideActivity.this);
                                            } else {
                                                if (diffData.indexOf(",") == 1) {
                                                    valid = true;
                                                    callLoadSlide(BaseExtSlideActivity.this, diffData);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        if (!valid) {
                            showDataLoadError();
                        }
                    }

                    @Override
                    public void onUploadFailure(int code, OSSRequest request, Exception exception) {
                        if (code == OSSResultHandleCallback.CODE_NETWORK) {
                            callShowNetworkError(BaseExtSlideActivity.this);
                        } else if (code == OSSResultHandleCallback.CODE_ABSENT) {
                            // No log exists yet. From 0 the local data is used; from a nonzero
                            // offset this is treated as an error.
                            if (offset == 0L) {
                                callApplyLoadedData(BaseExtSlideActivity.this);
                            } else {
                                showDataLoadError();
                            }
                        } else {
                            showDataLoadError();
                        }
                    }
                });
            }
        }).start();
    }

    // --- Text input handler ---

    @Override
    public void onTextChanged(String data) {
        if (!inputReady) return;

        // Fewer than 5 characters counts as no data.
        if (TextUtils.isEmpty(data) || data.length() < 5) {
            if (pendingSaveMode == MODE_READONLY || pendingSaveMode == MODE_LOCAL || pendingSaveMode == MODE_DOWNLOAD || pendingSaveMode == 5) {
                handleSaveResult();
            }
            pendingSaveMode = 0;
            handler.sendEmptyMessageDelayed(MSG_RESET_FIRST_OPEN, 50L);
            return;
        }

        // A second reply that arrives while one is being handled is dropped.
        if (inputAccepted) return;

        currentFileKey = data;
        inputAccepted = true;
        final String mKey = data;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(currentDoc.getDocKey())) {
                    // An empty key result skips storing and forwarding, but pendingSaveMode is still
                    // reset below.
                    String targetStr = callRewriteImageSources(BaseExtSlideActivity.this, mKey, true);
                    if (!TextUtils.isEmpty(targetStr)) {
                        setLoadedSlideData(BaseExtSlideActivity.this, new SlideDataBean());
                        baseSlide.setJsonData(targetStr);
                        // Seconds, so 5,250 ms gives 5; loadSlideData compares these timestamps to
                        // pick the newest copy.
                        baseSlide.setTimeStamp(System.currentTimeMillis() / 1000L);
                        // The disk cache is written unless a history entry is being viewed with
                        // pendingSaveMode 0.
                        if (getHistoryDoc(BaseExtSlideActivity.this) == null || getPendingSaveMode(BaseExtSlideActivity.this) != 0) {
                            DiskLruCacheUtils.write(BaseExtSlideActivity.this, currentDoc.getDocKey(), new Gson().toJson(baseSlide));
                        }
                        if (getPendingSaveMode(BaseExtSlideActivity.this) != MODE_READONLY && getPendingSaveMode(BaseExtSlideActivity.this) != MODE_LOCAL && getPendingSaveMode(BaseExtSlideActivity.this) != MODE_DOWNLOAD && getPendingSaveMode(BaseExtSlideActivity.this) != 2 && getPendingSaveMode(BaseExtSlideActivity.this) != 5) {
                            showShareViewDelayed();
                        } else {
                            checkDiffChanged();
                            saveSlideData();
                        }
                    }
                }
                // Reset even when rewriting failed, so the next reply is not taken as a save.
                setPendingSaveMode(BaseExtSlideActivity.this, 0);
            }
        }).start();

        // Clears inputAccepted 20 ms later, independent of the worker.
        handler.sendEmptyMessageDelayed(MSG_FINISH_LOAD, 20L);
    }

    // --- Counting helpers ---

    public final int countUnchecked() {
        int count = 0;
        if (downloadFlags != null) {
            for (Map.Entry<String, Boolean> stringBooleanEntry : downloadFlags.entrySet()) {
                if (!stringBooleanEntry.getValue()) {
                    count++;
                }
            }
        }
        return count;
    }

    // --- Image source rewriting ---

    public final String rewriteImageSources(String json, Boolean base64Mode) {
        if (TextUtils.isEmpty(json)) return json;
        StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (base64Mode) {
                if (base64ImageIds == null) {
                    base64ImageIds = new ArrayList<>();
                } else {
                    base64ImageIds.clear();
                }
            } else {
                if (imageIds == null) {
                    imageIds = new ArrayList<>();
                } else {
                    imageIds.clear();
                }
            }
            if (jsonArray.length() > 0) {
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject == null || !jsonObject.has("elements")) {
                        buffer.append(jsonObject.toString());
                        if (i < len - 1) {
                            buffer.append(",");
                        }
                        continue;
                    }
                    JSONArray jsonElements = jsonObject.getJSONArray("elements");
                    if (jsonElements != null && jsonElements.length() > 0) {
                        for (int j = 0, el = jsonElements.length(); j < el; j++) {
                            JSONObject jsonElement = jsonElements.getJSONObject(j);
                            // Only image elements change; all other elements pass through.
                            if (jsonElement.has("type") && jsonElement.getString("type").equals("image")) {
                                String imgId = jsonElement.has("id") ? jsonElement.getString("id") : "";
                                String remoteUrl = jsonElement.has("src") ? jsonElement.getString("src") : "";
                                if (!TextUtils.isEmpty(imgId)) {
                                    if (imgId.endsWith(".BASE64")) {
                                        String bareId = imgId;
                                        // A 'TC' prefix up to the first dot is dropped, so
                                        // 'TC1.k1.WEBP.BASE64' is collected as 'k1.WEBP.BASE64'.
                                        if (bareId.startsWith("TC")) {
                                            bareId = bareId.substring(bareId.indexOf(".") + 1);
                                        }
                                        if (!TextUtils.isEmpty(remoteUrl)) {
                                            // Placeholder images are dropped
                                            if (remoteUrl.equals(JsConfig.LOADING_IMAGE_URL)) {
                                                // Removing shifts the next element into slot j, so j
                                                // and the count step back.
                                                jsonElements.remove(j);
                                                j--;
                                                el--;
                                            } else {
                                                jsonElement.remove("src");
                                                if (base64Mode) {
                                                    if (!base64ImageIds.contains(bareId)) {
                                                        base64ImageIds.add(bareId);
                                                    }
                                                } else {
                                                    if (!imageIds.contains(bareId)) {
                                                        imageIds.add(bareId);
                                                    }
                                                }
                                            }
                                        } else {
                                            if (base64Mode) {
                                                if (!base64ImageIds.contains(bareId)) {
                                                    base64ImageIds.add(bareId);
                                                }
                                            } else {
                                                if (!imageIds.contains(bareId)) {
                                                    imageIds.add(bareId);
                                                }
                                            }
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(remoteUrl)) {
                                            if (remoteUrl.startsWith(cacheDir)) {
                                                // For src '<cacheDir>k1.WEBP' the id becomes
                                                // 'k1.WEBP.BASE64' and 'k1.WEBP' is collected.
                                                String cacheImgId = remoteUrl.replace(cacheDir, "");
                                                jsonElement.remove("src");
                                                jsonElement.put("id", cacheImgId + ".BASE64");
                                                if (base64Mode) {
                                                    if (!base64ImageIds.contains(cacheImgId)) {
                                                        base64ImageIds.add(cacheImgId);
                                                    }
                                                } else {
                                                    if (!imageIds.contains(cacheImgId)) {
                                                        imageIds.add(cacheImgId);
                                                    }
                                                }
                                            } else {
                                                String urlHash = MD5Utils.md5(remoteUrl);
                                                Map<String, String> refMap = dismissible ? base64ImageMap : fallbackUrlMap;
                                                // Lookup order: the id in cachedUrlMap, then the
                                                // source hash in cachedUrlMap, then the display map.
                                                if (cachedUrlMap != null && cachedUrlMap.containsKey(imgId)) {
                                                    jsonElement.put("src", cachedUrlMap.get(imgId));
                                                } else if (cachedUrlMap != null && cachedUrlMap.containsKey(urlHash)) {
                                                    jsonElement.put("src", cachedUrlMap.get(urlHash));
                                                } else if (refMap != null && refMap.containsKey(imgId)) {
                                                    jsonElement.put("src", refMap.get(imgId));
                                                }
                                            }
                                        } else {
                                            jsonElements.remove(j);
                                            j--;
                                            el--;
                                        }
                                    }
                                } else {
                                    jsonElements.remove(j);
                                    j--;
                                    el--;
                                }
                            }
                        }
                    } else {
                        // An empty elements array is removed from the page.
                        jsonObject.remove("elements");
                    }
                    buffer.append(jsonObject.toString());
                    if (i < len - 1) {
                        buffer.append(",");
                    }
                }
            }
        } catch (JSONException ignored) {
            return "";
        }
        buffer.append("]");
        return buffer.toString();
    }

    // --- Web bridge helpers ---

    public final void sendHistoryToWeb() {
        Map data = new HashMap<>();
        data.put("title", currentDoc.getTitle());
        if (currentSlideData != null) {
            data.put("data", currentSlideData.getJsonData());
            currentFileKey = currentSlideData.getJsonData();
        }
        sendToWeb("json", data);
    }

    /**
     * Decides how to show a history version from its log position. A version at position 0 needs
     * loaded data at position 0. Otherwise data at the same position is shown, data past it is
     * dropped and the range downloaded from 0, and data before it downloads the rest. Without
     * data, a backup key loads the backup first.
     */
    public final void checkHistoryPosition(String key) {
        if (historyDoc == null) return;
        if (historyDoc.getPos() == null || historyDoc.getPos() == 0L) {
            if (currentSlideData == null) {
                showDataLoadError();
            } else {
                long pos = currentSlideData.getPos() != null ? currentSlideData.getPos() : 0L;
                if (pos == 0L) {
                    restoreFromHistory();
                } else {
                    showDataLoadError();
                }
            }
        } else {
            if (currentSlideData != null) {
                long pos = currentSlideData.getPos() != null ? currentSlideData.getPos() : 0L;
                if (pos == historyDoc.getPos()) {
                    restoreFromHistory();
                } else if (pos > historyDoc.getPos()) {
                    currentSlideData = null;
                    downloadDiffData();
                } else {
                    downloadDiffData();
                }
            } else {
                if (!TextUtils.isEmpty(key)) {
                    loadHistoryData(key);
                } else {
                    downloadDiffData();
                }
            }
        }
    }

    /**
     * Sends latestBean's JSON as 'json' with the title.
     */
    public final void sendLatestToWeb() {
        Map data = new HashMap<>();
        data.put("title", currentDoc.getTitle());
        if (latestBean != null) {
            data.put("data", latestBean.getJsonData());
            currentFileKey = latestBean.getJsonData();
        }
        sendToWeb("json", data);
    }

    /**
     * 保存绘图数据
     */
    @Override
    public void saveDrawingImage(String base64Encode) {
        if (!isPageLoaded) {
            return;
        }
        if (!TextUtils.isEmpty(base64Encode) && base64Encode.length() >= 5) {
            String[] pointImage = base64Encode.split(",");
            String extensionName = ImgUtils.getBase64Extension(base64Encode);
            String txtName = null;
            if (pointImage != null && pointImage.length == 2 && !TextUtils.isEmpty(pointImage[0])) {
                txtName = pointImage[1];
            } else {
                txtName = base64Encode;
            }
            String finalTxtName = txtName;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] bytes = Base64.decode(finalTxtName, Base64.DEFAULT);
                        String picName = KeyUtils.createKey("DRAW");
                        if (!FileUtils.isDirExists(getPicDir(BaseExtSlideActivity.this) + picName + "/")) {
                            FileUtils.createDir(getPicDir(BaseExtSlideActivity.this) + picName + "/");
                        }
                        String filePicName = getPicDir(BaseExtSlideActivity.this) + picName + "/" + currentDoc.getTitle() + extensionName;
                        try (FileOutputStream fos = new FileOutputStream(new File(filePicName))) {
                            fos.write(bytes);
                        }
                        //写入数据库
                        DaoManager daoManager = DaoManager.getInstance(BaseExtSlideActivity.this);
                        long newSheetId = daoManager.insertDoc(picName, currentDoc.getTitle(), 6, currentDoc.getFolderId());
                        if (newSheetId >= 0) {
                            // The suffix is the extension without its first character.
                            daoManager.updateDocSuffix(newSheetId, extensionName.substring(1));
                            //创建成功设置为已经同步，说明当前图片可以直接使用，不用下载
                            DaoManager.getInstance(BaseExtSlideActivity.this).updateDocSyncFlag(newSheetId, true);
                            DaoManager.getInstance(BaseExtSlideActivity.this).updateDocSaved(newSheetId, true);
                            BaseExtSlideActivity.this.postInsertEvent(picName);
                            //弹出文件创建成功
                            BaseExtSlideActivity.this.showToast(getString(R.string.slide_export_success));

                        } else {
                            //弹出文件保存失败
                            BaseExtSlideActivity.this.showToast(getString(R.string.slide_export_fail));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        BaseExtSlideActivity.this.showToast(getString(R.string.slide_export_fail));
                    }
                }
            }).start();
        }
    }

    /**
     * 加载历史内容
     */
    public final void loadHistoryData(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        HuaweiTokenBean huaweiTokenBean = HuaweiObsUtils.getToken(this, "data", false, false);
        String historyUrl = SharedObsUtils.getHistoryBaseUrl(this);
        if (huaweiTokenBean != null && huaweiTokenBean.getHistory() != null && !TextUtils.isEmpty(huaweiTokenBean.getHistory().getBaseUrl())) {
            historyUrl = huaweiTokenBean.getHistory().getBaseUrl();
        }
        String outlinePath = historyUrl + "data.mkey/" + accountToken + "/" + fileName + ".JSON";
        enqueueMkeyRequest(obsService.getFile(outlinePath, new HashMap<>()), "HISTORYMKEYDATA:" + fileName);
    }

    /**
     * 发送幻灯片数据
     */
    public final void sendSlideData(String jsonval) {
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("title", currentDoc.getTitle());
        jsonMap.put("data", encryptContent(jsonval));
        sendToWeb("slide", jsonMap);
    }

    /**
     * 解密分段内容并记录每段结束位置
     */
    public final List<Map<String, Object>> decryptSegments(String content) {
        List<Map<String, Object>> result = new ArrayList<>();
        // Positions continue from currentSlideData. From 100, entries of 40 and 60 characters end
        // at 141 and 202, each +1 for its comma; from 0 they end at 40 and 101.
        long currentPos = currentSlideData != null && currentSlideData.getPos() != null ? currentSlideData.getPos() : 0;
        String[] itemArr = content.split(",");
        if (itemArr != null && itemArr.length > 0) {
            for (String e : itemArr) {
                if (!TextUtils.isEmpty(e)) {
                    long length = e.length();
                    Map<String, Object> segmentMap = null;
                    try {
                        String json = AesUtils.decrypt(currentDoc.getDocKey(), e);
                        segmentMap = new Gson().fromJson(json, Map.class);
                    } catch (Exception ex) {
                        //异常捕获防止item页面崩溃
                    }
                    //分段完成移动地址
                    currentPos = length + currentPos + (currentPos > 0 ? 1 : 0);
                    // An entry that fails to decrypt still moves the position but is left out.
                    if (segmentMap != null) {
                        segmentMap.put("pos", currentPos);
                        result.add(segmentMap);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 加载本地模板 的 第N张 幻灯片
     */
    public final void nextOutlineSlide() {
        ++outlineIndex;
        // After the last slide, MSG_OUTLINE_DONE is posted with a 100 ms delay to end outline loading.
        if (outlineIndex < outlineList.size()) {
            requestPageContent();
        } else {
            //加载到最后一张退出模板加载
            handler.sendEmptyMessageDelayed(MSG_OUTLINE_DONE, 100);
        }
    }

    /**
     * 下载diff数据
     */
    public final void downloadDiffData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean tokenBean = TokenUtils.getAliOssStsToken(BaseExtSlideActivity.this, "data");
                if (tokenBean == null) {
                    showDataLoadError();
                    return;
                }
                long skipVal;
                if (getCurrentSlideData(BaseExtSlideActivity.this) != null &&
                        getCurrentSlideData(BaseExtSlideActivity.this).getPos() != null) {
                    skipVal = getCurrentSlideData(BaseExtSlideActivity.this).getPos();
                } else {
                    skipVal = 0;
                }
                String path = "data.diff/" + getAccountToken(BaseExtSlideActivity.this) + "/" + currentDoc.getDocKey() + ".DIFF";
                // The end is inclusive, so size - 1 is the last byte of that version.
                AliOssUtils.downRange(BaseExtSlideActivity.this, "data", tokenBean, path,
                        skipVal > 0 ? skipVal + 1 : 0, getHistoryDoc(BaseExtSlideActivity.this).getSize().longValue() - 1, new OSSResultHandleCallback() {
                            @Override
                            public void onUploadFailure(int statusCode, OSSRequest request, Exception exception) {
                                showDataLoadError();
                            }

                            @Override
                            public void onSuccess(OSSRequest ossRequest, OSSResult ossResult) {
                                Boolean isSucess = false;
                                try {
                                    if (ossResult != null) {
                                        GetObjectResult getResult = (GetObjectResult) ossResult;
                                        if (getResult.getObjectContent() != null) {
                                            InputStream inputStream = getResult.getObjectContent();
                                            byte[] buffer = new byte[2 * 1024];
                                            int len;
                                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                            while ((len = inputStream.read(buffer)) != -1) {
                                                bos.write(buffer, 0, len);
                                            }
                                            inputStream.close();
                                            String diffContent = new String(bos.toByteArray());
                                            if (!TextUtils.isEmpty(diffContent)) {
                                                isSucess = true;
                                                restoreFromDiff(diffContent);
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                                if (!isSucess) {
                                    showDataLoadError();
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * 弹框反馈处理
     */
    public void onConfirmAction(String content) {
        if (currentIndex == 2) {
            if (content.equals("放弃")) {
                discardDocAndExit();
            }
        }
    }

    /**
     * 读取缓存的Base64内容
     */
    public final String readMkeyBase64(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return null;
        } else {
            String filePath = base64PdfDir + fileId + ".BASE64";
            if (FileUtils.isFileExists(filePath)) {
                return FileUtils.readFile(filePath, "UTF-8").toString();
            } else {
                return null;
            }
        }
    }

    /**
     * 对话框按钮事件
     */
    public void handleDialogAction() {
        if (currentIndex == 1) {
            //转入应用设置页
            Intent appSetting = new Intent();
            appSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appSetting.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSetting.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(appSetting);
        } else if (currentIndex == 2) {
            try {
                if (activityClass == null) {
                    // The login activity is looked up by name under the app's package; if that
                    // fails, nothing opens.
                    activityClass = Class.forName(getPackageName() + ".activity.QuickLoginActivity");
                }
                if (activityClass != null) {
                    intent = new Intent(this, activityClass);
                    startActivity(intent);
                }
            } catch (Exception ex) {
            }
        } else if (currentIndex == MODE_READONLY) {
            finish();
        } else if (currentIndex == 6) {
            //恢复当前版本
            DaoManager.getInstance(BaseExtSlideActivity.this).updateDocModified(docId, Boolean.FALSE);
            autoSave = Boolean.TRUE;
            saveOrExport(5);
        }
    }

    /**
     * 去掉数据图片前缀
     */
    public final String stripImagePrefix(String base64Content) {
        if (TextUtils.isEmpty(base64Content)) {
            return base64Content;
        }
        base64Content = base64Content.replace("img.base64/" + accountToken + "/" + currentDoc.getDocKey() + "/", "");
        base64Content = base64Content.replace(".BASE64", "");
        return base64Content;
    }

    public void onDialogCancel() {
    }

    /**
     * 读取启动参数并校验文档后初始化页面
     */
    @Override
    public void initData() {
        super.initData();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
        aigcBean = new AIGCBean();
          initLoadingIndicator();
        // Missing extras default to 0 or false.
        docId = getIntent().getLongExtra("docId", 0L);
        historyDocId = getIntent().getLongExtra("historyDocId", 0L);
        outlineId = getIntent().getLongExtra("outlineId", 0L);
        templateId = getIntent().getIntExtra("templateId", 0);
        isShare = getIntent().getBooleanExtra("isShare", false);
        currentDoc = DaoManager.getInstance(this).getDoc(docId);
        currentDocInfo = DaoManager.getInstance(this).getDocInfo(docId);
        // Each failed check ends the activity through showDataLoadError and stops the setup.
        if (currentDoc == null || currentDocInfo == null || TextUtils.isEmpty(currentDoc.getDocKey()) || currentDoc.getType() != 3) {
            showDataLoadError();
            return;
        }
        //云端文档需要对应的用户
        if (currentDoc.getServerId() != null && currentDoc.getServerId() > 0L) {
            // The owner is looked up by owner id (0 when unset); no user, or no account, fails the
            // open.
            contentUser = DaoManager.getInstance(this).getUser(currentDoc.getUserId() != null ? currentDoc.getUserId().longValue() : 0L);
            if (TextUtils.isEmpty(accountToken) || contentUser == null) {
                showDataLoadError();
                return;
            }
            cloudMode = true;
            // Cloud documents never run outline generation.
            outlineId = 0L;
            templateId = 0;
        }
        // A non-positive folder id shows the recycle load error and ends the activity.
        if (currentDoc.getFolderId() <= 0L) {
            showRecycleLoadError();
            return;
        }
        if (historyDocId > 0L) {
            historyDoc = DaoManager.getInstance(this).getHistoryDoc(historyDocId);
            if (historyDoc == null) {
                showDataLoadError();
                return;
            }
        }
        // Needs currentDoc, because the PPTX directory uses its key.
        initDirectories();
        if (outlineId > 0L) {
            outlineDoc = DaoManager.getInstance(this).getDoc(outlineId);
            if (outlineDoc == null || outlineDoc.getType() != 7) {
                showDataLoadError();
                return;
            }
        }
        // Share, generation and history views start in preview mode.
        if (isShare || templateId > 0 && outlineId > 0L && outlineDoc != null || historyDoc != null) {
            setPreview(Boolean.TRUE);
            if (historyDoc != null) {
                setHistoryRestore(Boolean.TRUE);
            }
        }
        if (templateId > 0 && outlineId > 0L && outlineDoc != null) {
            //模板和大纲需要与文档信息一致
            if (currentDocInfo.getTemplateId() == null || currentDocInfo.getTemplateId().intValue() != templateId
                    || currentDocInfo.getOutlineId() == null || currentDocInfo.getOutlineId().longValue() != outlineId) {
                showDataLoadError();
                return;
            }
            parseOutline();
            showLoading(loadingIndicator, R.drawable.loading_generate_bg, getString(R.string.loading_generate),
                    cc.norsavio.slidelib.R.color.white);
            startLoading();
        } else {
            loadDocument();
        }
        // The label is 1 for documents made from an outline, and the produce id is the outline's
        // key when there is an outline.
        aigcBean.setLabel(currentDocInfo.getOutlineId() != null && currentDocInfo.getOutlineId().longValue() > 0L ? 1 : 0);
        if (TextUtils.isEmpty(aigcBean.getProduceID())) {
            aigcBean.setProduceID((outlineDoc == null ? currentDoc : outlineDoc).getDocKey());
        }
        if (TextUtils.isEmpty(aigcBean.getContentPropagator()) && !TextUtils.isEmpty(accountToken)) {
            aigcBean.setContentPropagator(accountToken);
        }
        if (TextUtils.isEmpty(aigcBean.getPropagateID())) {
            aigcBean.setPropagateID(currentDoc.getDocKey());
        }
        // Picker style, engines and crop options used later by openPicker.
        pictureSelectorStyle = PictureSelectorConfig.createStyle(this);
        imageEngine = GlideEngine.getInstance();
        compressEngine = new ImageCompressEngine();
        uriToFileEngine = new MeSandboxFileEngine();
        resultCallbackListener = new MeOnResultCallbackListener();
        cropOptions = cc.norsavio.slideextlib.pictureconfig.PictureSelectorConfig.createCropOptions(this, pictureSelectorStyle);
        cropEngine = new ImageCropEngine();
        cropEngine.setCropOptions(cropOptions);
        jsonMapper = new ObjectMapper();
        FileDownloader.setup(this);
        loadLanguages(SharedExtSlideUtils.getLanguages(this));
        initSettings();
        initNetwork();
        // Local data is read off the main thread; loadSlideData may then call onSaveCompleted or
        // applyLoadedData from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (autoSave) {
                    setAutoSave(BaseExtSlideActivity.this, Boolean.TRUE);
                    loadSlideData();
                } else {
                    loadSlideData();
                }
            }
        }).start();
    }

    /**
     * 读取缓存的Base64内容
     */
    public final String readImageBase64(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return null;
        } else {
            String filePath = base64CacheDir + fileId + ".BASE64";
            if (FileUtils.isFileExists(filePath)) {
                return FileUtils.readFile(filePath, "UTF-8").toString();
            } else {
                return null;
            }
        }
    }

    /**
     * Sets currentIndex 6 so that confirming restores the version through handleDialogAction.
     */
    public void showRestoreDialog() {
        currentIndex = 6;
        showAlertDialog("恢复提醒", "您确定恢复当前版本数据？", "取消", "恢复",
                Color.parseColor("#fd3456"), false);
    }

    /**
     * 收集页面包含的图片
     */
    public final List<String> collectImageIds() {
        List<String> imgIds = new ArrayList<>();
        try {
            JSONArray contentArr = new JSONArray(currentFileKey);
            if (contentArr != null && contentArr.length() > 0) {
                for (int i = 0; i < contentArr.length(); i++) {
                    JSONObject contentObj = contentArr.getJSONObject(i);
                    if (contentObj != null && contentObj.has("elements")) {
                        JSONArray elements = contentObj.getJSONArray("elements");
                        if (elements != null && elements.length() > 0) {
                            for (int j = 0; j < elements.length(); j++) {
                                JSONObject element = elements.getJSONObject(j);
                                if (element != null && element.has("type") &&
                                        element.getString("type").equals("image")) {
                                    String imgId = element.has("id") ? element.getString("id") : "";
                                    String imgUrl = element.has("src") ? element.getString("src") : "";
                                    if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(imgId) &&
                                            !imgUrl.toLowerCase().trim().startsWith("data:image/") &&
                                            !imgUrl.toLowerCase().trim().startsWith("blob:") &&
                                            !imgUrl.equals(JsConfig.LOADING_IMAGE_URL) &&
                                            !imgIds.contains(imgId)) {
                                        imgIds.add(imgId);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        } catch (JSONException ex) {
        }
        return imgIds;
    }

    /**
     * 延时下载Base64文件
     */
    public final void scheduleDownload(String fileName, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseExtSlideActivity.this.sendImageMessage(fileName + ".BASE64", getCompressDir(BaseExtSlideActivity.this) + fileName);
            }
        }, delay);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The process lifecycle outlives the activity, so the observer is removed here.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the permission popup, if it is shown, when the activity pauses.
        dismissPopup();
    }

    // Walks back from the last entry, following each "p" to the earlier entry whose "pos" matches it
    public final List<Map<String, Object>> buildPositionChain(List<Map<String, Object>> maps) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (maps == null || maps.size() == 0) return result;
        // Example: entries A (pos 40, p 0), X (pos 90, p 40), B (pos 141, p 40). From B, p 40
        // finds A and skips X, giving [A, B]; A's p 0 matches nothing earlier, which ends the
        // walk.
        int i = maps.size() - 1;
        Map<String, Object> lastMap = maps.get(i);
        result.add(lastMap);
        while (i >= 0) {
            Map<String, Object> map = maps.get(i);
            if (map != null && map.containsKey("p")) {
                long prevPos = Double.valueOf(map.get("p").toString()).longValue();
                int j = i - 1;
                while (j >= 0) {
                    map = maps.get(j);
                    if (map != null && map.containsKey("pos")) {
                        long pos = Double.valueOf(map.get("pos").toString()).longValue();
                        if (pos == prevPos) {
                            result.add(0, map);
                            i = j + 1;
                            break;
                        }
                    }
                    j--;
                }
                // No earlier entry ends at this 'p', so the chain starts here.
                if (j < 0) {
                    return result;
                }
            }
            i--;
        }
        return result;
    }

    /**
     * Failure path of a save: resets edited and downloadDone, frees the latch and the popup after
     * 50 ms, then shows a toast, or with autoSave ends the activity.
     */
    public void handleSaveResult() {
        downloadDone = false;
        edited = false;
        handler.sendEmptyMessageDelayed(MSG_RESET_FIRST_OPEN, 50);
        handler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 50);
        if (!autoSave) {
            showToast(BaseExtSlideActivity.this.getString(R.string.save_data_fail));
        } else {
            showDataLoadError();
        }
    }

    /**
     * Posts a LOCAL INSERT event for a newly created document key.
     */
    public final void postInsertEvent(String docKey) {
        HandleEventMsg msg = new HandleEventMsg();
        msg.setType(HandleEventMsg.Type.INSERT);
        msg.setWay(HandleEventMsg.Way.LOCAL);
        msg.setDocKey(docKey);
        EventBus.getDefault().post(msg);
    }

    /**
     * In cloud mode without login, the login prompt (currentIndex 2) appears instead of the
     * gallery.
     */
    @Override
    public void onAlbumClick() {
        if (cloudMode && TextUtils.isEmpty(accountToken)) {
            currentIndex = 2;
            showAlertDialog("登录提醒", "您未登录，请登录使用相册",
                    "取消", "去登录", Color.parseColor("#282828"), false);
            return;
        }
        openPicker(PictureEnum.ALBUM);
    }

    // Rewrites the src of image elements in the slide JSON and drops images that cannot be resolved
    public final String resolveJsonImages(String json) {
        String result = "";
        if (TextUtils.isEmpty(json)) return result;
        JSONArray pages;
        try {
            pages = new JSONArray(json);
            StringBuilder sb = new StringBuilder("[");
            if (pages.length() > 0) {
                for (int i = 0, pageCount = pages.length(); i < pageCount; i ++) {
                    JSONObject page = pages.getJSONObject(i);
                    if (page != null && page.has("elements")) {
                        JSONArray elements = page.getJSONArray("elements");
                        if (elements != null && elements.length() > 0) {
                            for (int j = 0, elementCount = elements.length(); j < elementCount; j ++) {
                                JSONObject element = elements.getJSONObject(j);
                                if (element != null
                                && element.has("type")
                                && !TextUtils.isEmpty(element.getString("type"))
                                && element.getString("type")
                                    .equals("image")) {
                                    String imageId = "";
                                    String url = "";
                                    if (element.has("id")) imageId = element.getString("id");
                                    if (element.has("src")) url = element.getString("src");
                                    Boolean needToRemove = false;
                                    // '.BASE64' ids resolve to a cacheDir file. If
                                    // resolveBase64Image returns the id itself, the image is not
                                    // ready and shows the loading-exit placeholder.
                                    if (!TextUtils.isEmpty(imageId)) {
                                        if (imageId.endsWith(".BASE64")) {
                                            if (!TextUtils.isEmpty(url)
                                                    && url.equals(JsConfig.LOADING_IMAGE_URL)) {
                                                needToRemove = true;
                                            } else {
                                                String src = resolveBase64Image(imageId);
                                                if (!TextUtils.isEmpty(src)) {
                                                    if (src.equals(imageId)) {
                                                        src = JsConfig.LOADING_EXIT_IMAGE_URL;
                                                    }
                                                    element.put("src", src);
                                                }
                                            }
                                        } else {
                                            // Other ids depend on src. Data URLs become cached
                                            // files; http(s) links become local copies, or the
                                            // placeholder while downloading; paths under basePath
                                            // stay if the file exists; anything else, blob:
                                            // included, is removed.
                                            if (!TextUtils.isEmpty(url)) {
                                                if (url.toLowerCase().trim().startsWith("data:image/")) {
                                                    String src = resolveImageData(imageId, url);
                                                    if (!TextUtils.isEmpty(src)) {
                                                        addDataUrl(imageId, url);
                                                        element.put("src", src);
                                                    } else {
                                                        needToRemove = true;
                                                    }
                                                } else if (url.toLowerCase().trim().startsWith("http://")
                                                        || url.toLowerCase().trim().startsWith("https://")) {
                                                    String src = resolveLocalImage(imageId, url);
                                                    if (!TextUtils.isEmpty(src)) {
                                                        addDataUrl(imageId, url);
                                                        if (src.equals(url)) {
                                                            src = JsConfig.LOADING_EXIT_IMAGE_URL;
                                                        }
                                                        element.put("src", src);
                                                    }
                                                } else {
                                                    // Paths under the files directory are kept only if
                                                    // the file still exists.
                                                    if (url.trim().startsWith(basePath)) {
                                                        if (!FileUtils.isFileExists(url)) {
                                                            needToRemove = true;
                                                        }
                                                    } else {
                                                        if (url.toLowerCase().trim().startsWith("blob:")) {
                                                            needToRemove = true;
                                                        } else {
                                                            needToRemove = true;
                                                        }
                                                    }
                                                }
                                            } else {
                                                needToRemove = true;
                                            }
                                        }
                                    } else {
                                        needToRemove = true;
                                    }
                                    if (needToRemove) {
                                        // Stepping j and elementCount back after removal keeps the element
                                        // that shifts into slot j from being skipped.
                                        elements.remove(j);
                                        j --;
                                        elementCount--;
                                    }
                                }
                            }
                        }
                    }
                    sb.append(page.toString());
                    if (i < pageCount - 1) sb.append(",");
                }
            }
            sb.append("]");
            result = sb.toString();
        } catch (JSONException e) {
        }
        // A JSON error gives an empty string.
        return result;
    }

    /**
     * Downloads an encrypted image from '<base>img.base64/<account>/<docKey>/<name>' into
     * base64AesDir on a new thread. The task is tagged with name so that onDownloadTask decrypts
     * it. Without a token, the placeholder data URL is stored instead.
     */
    public final void fetchBase64Image(String name) {
        if (TextUtils.isEmpty(name)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean tokenBean = TokenUtils.getAliOssStsToken(BaseExtSlideActivity.this, "img.base64");
                if (tokenBean == null) {
                    if (getDismissible(BaseExtSlideActivity.this)) {
                        applyPathPair(BaseExtSlideActivity.this, name, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                    } else {
                        applyUrlPair(BaseExtSlideActivity.this, name, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                    }
                } else {
                    String baseUrl = tokenBean.getBaseUrl() + "img.base64/" + getAccountToken(BaseExtSlideActivity.this) + "/" + currentDoc.getDocKey() + "/" + name;
                    String path = getBase64AesDir(BaseExtSlideActivity.this) + name;
                    FileDownloader.getImpl()
                            .create(baseUrl)
                            .addHeader("Accept-Encoding", "identity")
                            .setPath(path)
                            .setTag(name)
                            .setListener(getDownloadListener(BaseExtSlideActivity.this)).start();
                }
            }
        }).start();
    }

    /**
     * Builds a data URL. 'abc' and ',abc' become 'data:image/jpeg;base64,abc', a value with both
     * header and body is kept, and more than one comma gives null.
     */
    public final String normalizeBase64Image(String b64) {
        String out = b64;
        if (TextUtils.isEmpty(b64)) return out;
        String[] ary = b64.split(",");
        if (ary.length == 1) {
            out = "data:image/jpeg;base64," + b64;
        } else if (ary.length == 2) {
            if (TextUtils.isEmpty(ary[0])) {
                out = "data:image/jpeg;base64," + ary[1];
            }
        } else {
            out = null;
        }
        return out;
    }

    /**
     * Receives the PPTX after exportDocument('pptx'), but only while an export is active. On a
     * worker thread the file replaces exportDir/<title>.PPTX. For save modes 4, 1, 3 and 5,
     * success posts MSG_CHECK_STATE and failure runs handleSaveResult. saveMode is reset in every
     * case.
     */
    @Override
    public void onPptxData(String data) {
        if (!exportActive) {
            return;
        }
        if (!TextUtils.isEmpty(data) && data.length() >= 5) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Flag 0 is Base64.DEFAULT.
                        byte[] bytes = Base64.decode(data, 0);
                        String path = getExportDir(BaseExtSlideActivity.this) + currentDoc.getTitle() + ".PPTX";
                        try (FileOutputStream stream = new FileOutputStream(new File(path))) {
                            stream.write(bytes);
                        }
                        DaoManager.getInstance(BaseExtSlideActivity.this)
                                .updatePptxState(getDocId(BaseExtSlideActivity.this), true);
                        // Clearing cancelFlag lets MSG_CHECK_STATE resume once the JSON save is
                        // done as well.
                        setCancelFlag(BaseExtSlideActivity.this, false);
                        if (getSaveMode(BaseExtSlideActivity.this) == 4
                                || getSaveMode(BaseExtSlideActivity.this) == 1
                                || getSaveMode(BaseExtSlideActivity.this) == 3
                                || getSaveMode(BaseExtSlideActivity.this) == 5) {
                            getMessageHandler(BaseExtSlideActivity.this).sendEmptyMessageDelayed(MSG_CHECK_STATE, 50);
                        }
                    } catch (Exception e) {
                        if (getSaveMode(BaseExtSlideActivity.this) == 4
                                || getSaveMode(BaseExtSlideActivity.this) == 1
                                || getSaveMode(BaseExtSlideActivity.this) == 3
                                || getSaveMode(BaseExtSlideActivity.this) == 5) {
                            handleSaveResult();
                        }
                        getMessageHandler(BaseExtSlideActivity.this).sendEmptyMessageDelayed(MSG_RESET_FIRST_OPEN, 50);
                    }
                    setSaveMode(BaseExtSlideActivity.this, 0);
                }
            }).start();
            return;
        }
        // A reply shorter than 5 characters counts as a failed export.
        int mode = this.saveMode;
        if (mode == 4 || mode == 1 || mode == 3 || mode == 5) {
            handleSaveResult();
        }
        this.saveMode = 0;
        handler.sendEmptyMessageDelayed(MSG_RESET_FIRST_OPEN, 50);
    }

    /**
     * Downloads the given font URLs with fontDownloadListener.
     */
    public final void loadFonts(List<String> urls) {
        FontDownLoader.download(urls, this, fontDownloadListener);
    }

    /**
     * 页面用到的字体: 项目配置中同名(fontFamily)且字体目录中没有的下载
     */
    @Override
    public void onFontsLoaded(List<FontBean> fonts) {
        // A configured font is requested when a used font has the same family and localDataDir has
        // no file named by the last path part of the font's URL.
        List<String> urls = new ArrayList<>();
        for (FontBean font : SharedExtSlideUtils.getFonts(this)) {
            for (FontBean used : fonts) {
                if (font.getFontFamily().equals(used.getFontFamily())
                        && !FileUtils.isFileExists(localDataDir + font.getUrl().substring(font.getUrl().lastIndexOf('/') + 1))) {
                    urls.add(font.getUrl());
                }
            }
        }
        loadFonts(urls);
    }

    /**
     * Checks the merge again 100 to 199 ms later.
     */
    public void scheduleRefreshPrimary() {
        handler.sendEmptyMessageDelayed(MSG_RESET_SESSION, random.nextInt(100) + 100);
    }

    /**
     * Checks the current outline page again 100 to 199 ms later.
     */
    public void scheduleRefreshSecondary() {
        handler.sendEmptyMessageDelayed(MSG_MATCH_OUTLINE_KEY, random.nextInt(100) + 100);
    }

    /**
     * A request to turn cloud mode off is ignored for documents with a server id:
     * setCloudMode(false) on one with server id 12 keeps it true. Any other request is stored as
     * given.
     */
    public void setCloudMode(boolean cloudMode) {
        if (!cloudMode && currentDoc != null) {
            if (currentDoc.getServerId() == null || currentDoc.getServerId() <= 0) {
                this.cloudMode = false;
            } else {
                this.cloudMode = true;
            }
        } else {
            this.cloudMode = cloudMode;
        }
    }

    public void setAiRemindPending(boolean pending) {
        this.aiRemindPending = pending;
    }

    @Override
    public void onCameraClick() {
        if (cloudMode && TextUtils.isEmpty(accountToken)) {
            currentIndex = 2;
            showAlertDialog("登录提醒", "您未登录，请登录使用拍照",
                    "取消", "去登录", Color.parseColor("#282828"), false);
            return;
        }
        openPicker(PictureEnum.CAMERA);
    }

    /**
     * Opens the camera or the gallery for one image, and only when logged in. The crop follows the
     * selected image element's width and height, otherwise it is free.
     */
    public final void openPicker(PictureEnum pt) {
        if (TextUtils.isEmpty(accountToken)) return;

        if (elementSelected && selectedElement != null && !TextUtils.isEmpty(selectedElement.getType())
                && selectedElement.getType().equals("image") && selectedElement.getWidth() > 0
                && selectedElement.getHeight() > 0) {
            // For a 300 by 200 image element the crop is fixed at 300:200, that is 3:2.
            cropOptions.withAspectRatio(selectedElement.getWidth(), selectedElement.getHeight());
        } else {
            cropOptions.withAspectRatio(-1, -1);
        }
        cropEngine.setCropOptions(cropOptions);
        if (pt == PictureEnum.CAMERA) {
            permissionView.setContent(
                    "相机权限」使用说明",
                    "用于拍摄照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。");
            autoOpen = true;
            // The explanation popup appears after 280 ms only if permission is missing and
            // onDenied has not cleared autoOpen by then.
            if (ContextCompat.checkSelfPermission(BaseExtSlideActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getAutoOpen(BaseExtSlideActivity.this)) {
                            setPopupView(BaseExtSlideActivity.this, new XPopup.Builder(BaseExtSlideActivity.this)
                                    .isDestroyOnDismiss(true)
                                    .popupAnimation(PopupAnimation.TranslateFromTop)
                                    .asCustom(getPermissionView(BaseExtSlideActivity.this))
                                    .show());
                        }
                    }
                }, 280);
            }
            PictureSelector.create(this)
                    .openCamera(SelectMimeType.ofImage())
                    .setCropEngine(cropEngine)
                    .setCompressEngine(compressEngine)
                    .setSandboxFileEngine(uriToFileEngine)
                    .setPermissionDeniedListener(this)
                    .forResult(resultCallbackListener);
        } else {
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage())
                    .setSelectorUIStyle(pictureSelectorStyle)
                    .setCropEngine(cropEngine)
                    .setImageEngine(imageEngine)
                    .setCompressEngine(compressEngine)
                    .setSandboxFileEngine(uriToFileEngine)
                    .setMaxSelectNum(1)
                    .setSkipCropMimeType(PictureMimeType.ofGIF(), PictureMimeType.ofWEBP())
                    .forResult(resultCallbackListener);
        }
    }

    /**
     * Returns the number label of an outline page by counting up to index. Sections (type 3) count
     * through the whole outline, and items (type 4) restart after each section. The third section
     * gives '03' and the second item under it '02'; a tenth section gives '010'. Other types give
     * ''.
     */
    public final String getSlideLabel(int index) {
        String label = "";
        int itemCount = 0;
        int sectionCount = 0;
        for (int i = 0, l = outlineList.size(); i < l; i++) {
            if (outlineList.get(i).getType() == 3) {
                sectionCount ++;
                itemCount = 0;
            } else if (outlineList.get(i).getType() == 4) {
                itemCount ++;
            }
            if (i == index) {
                break;
            }
        }
        if (outlineList.get(index).getType() == 3) {
            label = "0" + sectionCount;
        } else if (outlineList.get(index).getType() == 4) {
            label = "0" + itemCount;
        }
        return label;
    }

    /**
     * After a save, baseSlide becomes the base for the next diff and its image ids replace
     * imageIds. Removed images are recorded, and after an edit a history point is taken.
     */
    public final void resetDocumentState() {
        DaoManager.getInstance(BaseExtSlideActivity.this).updateDocSaved(docId, true);
        diffChanged = false;
        contentJsonNode = null;
        baseData = copySlideData(baseSlide);
        imageIds = copyStringList(base64ImageIds);
        saveDeletedImageIds();
        if (edited) {
            historyData = copySlideData(baseData);
            addHistoryFiles(imageIds);
            historyNode = null;
        }
    }

    /**
     * Runs when both parts of a save are done. An edit reloads the slide or finishes, and a
     * download save opens the share view; both flags are cleared.
     */
    public final void resumeSaveTasks() {
        // Queued at 150 ms so it runs after MSG_DISMISS_LOADING, which is queued at 50 ms.
        handler.sendEmptyMessageDelayed(MSG_RESET_FIRST_OPEN, 150);
        handler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 50);
        if (edited) {
            if (reloadOnSave) {
                slideHandler.sendEmptyMessageDelayed(MSG_RELOAD, 50);
            } else {
                finish();
            }
            edited = false;
        }
        if (downloadDone) {
            showShareViewDelayed();
            downloadDone = false;
        }
    }

    // Decrypts each comma-separated entry and tags it with its running position
    public final List<Map<String, Object>> parseSlideMaps(String content) {
        List<Map<String, Object>> mapList = new ArrayList<>();
        // Starts from cachedBean's position. From 0, an entry of 80 characters ends at 80 and the
        // next one of 50 at 131 (+1 for the comma).
        long pos = cachedBean == null || cachedBean.getPos() == null
                ? 0 : cachedBean.getPos();
        String[] entries = content.split(",");
        if (entries != null && entries.length > 0) {
            for (String entry : entries) {
                if (TextUtils.isEmpty(entry)) continue;
                long length = entry.length();
                Map<String, Object> map = null;
                try {
                    String json = AesUtils.decrypt(currentDoc.getDocKey(), entry);
                    map = new Gson().fromJson(json, Map.class);
                } catch (Exception e) {
                }
                // The position moves even for entries that fail to decrypt.
                pos = length + pos + (pos > 0 ? 1 : 0);
                if (map == null) continue;
                map.put("pos", pos);
                mapList.add(map);
            }
        }
        return mapList;
    }

    /**
     * Downloads an http image into tempDir, named by MD5(url), once per URL. Later calls only add
     * their element key to the waiting list.
     */
    public final void queueImageDownload(String name, String url) {
        if (TextUtils.isEmpty(url)) return;
        String keyName = MD5Utils.md5(url);
        String path = tempDir + keyName + ImgUtils.getExtension(url);
        Boolean startDownload = false;
        if (fileListByKey == null || !fileListByKey.containsKey(keyName)) {
            startDownload = true;
        }
        addPendingUrl(keyName, name);
        if (startDownload) {
            FileDownloader.getImpl()
                    .create(url)
                    .addHeader("Accept-Encoding", "identity")
                    .setPath(path)
                    .setTag(name)
                    .setListener(imageDownloadListener).start();
        }
    }

    /**
     * Puts content into a text element's 'content' or a shape's 'text.content'. When HTML is
     * already there, entities and breaks are simplified, the first plain-text leaf keeps its
     * markup and gets the new text, and the other leaves' parent markup is cut from the string.
     * Without HTML or without leaves, the plain content is set.
     */
    public final void replaceTextContent(JSONObject eleJson, String content) {
        try {
            String htmlContent = "";
            JSONObject textObj = null;
            // Text elements keep their HTML in 'content'; shapes keep it in 'text.content', which
            // is created if missing.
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

            if (!TextUtils.isEmpty(htmlContent)) {
                // Entity spaces become plain spaces and br tags become newlines before parsing; hr
                // tags are dropped.
                htmlContent = htmlContent.replaceAll("&nbsp;", " ");
                htmlContent = htmlContent.replaceAll("&ensp;", " ");
                htmlContent = htmlContent.replaceAll("&emsp;", " ");
                htmlContent = htmlContent.replaceAll("&thinsp;", " ");
                htmlContent = htmlContent.replaceAll("<br/>", "\n");
                htmlContent = htmlContent.replaceAll("<br>", "\n");
                htmlContent = htmlContent.replaceAll("<hr/>", "");
                htmlContent = htmlContent.replaceAll("<hr>", "");

                // The output uses xhtml escaping without pretty printing, so a parent's html()
                // stays one compact string.
                Document htmlDocument = Jsoup.parse(htmlContent);
                htmlDocument.outputSettings().escapeMode(Entities.EscapeMode.xhtml);
                htmlDocument.outputSettings().prettyPrint(false);

                List<Element> listEleList = new ArrayList<>();
                Element rootEle = htmlDocument.body();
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
                    for (int j = 0, m = listEleList.size(); j < m; j ++) {
                        if (j == 0) {
                            // The parent's HTML from before and after the change is swapped in the
                            // string, and String.replace changes every occurrence of that
                            // fragment.
                            sliceHtml = listEleList.get(j).parent().html();
                            listEleList.get(j).text(content);
                            html = html.replace(sliceHtml, listEleList.get(j).parent().html());
                        } else {
                            sliceHtml = listEleList.get(j).parent().html();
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
                    if (eleJson.getString("type").equals("text")) {
                        eleJson.put("content", content);
                    } else {
                        if (textObj != null) {
                            textObj.put("content", content);
                        }
                    }
                }
            } else {
                if (eleJson.getString("type").equals("text")) {
                    eleJson.put("content", content);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Turns the outline's cached markdown into outlineList. '# ' makes a cover (type 1), '## '
     * sections (type 3), '### ' items (type 4), and '- key: value' lines add elements to the
     * current page. A contents page (type 2) listing the sections goes right after the cover, and
     * an end page (type 5) with the cover title goes last. Missing markdown deletes the document.
     */
    public void parseOutline() {
        String json = DiskLruCacheUtils.read(this, outlineDoc.getDocKey());
        if (TextUtils.isEmpty(json)) {
            deleteDocument();
            return;
        }

        OutlineDataBean dataBean = new Gson().fromJson(json, OutlineDataBean.class);
        // Without a mark the outline cannot be used, so the document is deleted.
        if (dataBean != null && !TextUtils.isEmpty(dataBean.getMark())) {
            // Split the markdown into lines; an empty entry follows every non-empty line
            String text = dataBean.getMark();
            List<GenerateDataBean> generateList = new ArrayList<>();
            // Each line becomes one entry, and an empty line joins the empty entry that follows
            // it: '# T\n\n## A' gives the two entries '# T' and '## A'.
            int nlIndex = text.indexOf("\n", 0);
            int startIndex = 0;
            String sliceText = null;
            GenerateDataBean lineBean = null;
            while (nlIndex > -1) {
                sliceText = text.substring(startIndex, nlIndex);
                if (generateList.size() == 0) {
                    lineBean = new GenerateDataBean();
                    lineBean.setMark(sliceText);
                    generateList.add(lineBean);
                } else {
                    lineBean = generateList.get(generateList.size() - 1);
                    lineBean.setMark(lineBean.getMark() + sliceText);
                }

                if (!TextUtils.isEmpty(lineBean.getMark())) {
                    lineBean = new GenerateDataBean();
                    lineBean.setMark("");
                    generateList.add(lineBean);
                }
                startIndex = nlIndex + 1;
                nlIndex = text.indexOf("\n", startIndex);
            }

            sliceText = text.substring(startIndex);
            if (!TextUtils.isEmpty(sliceText)) {
                if (generateList.size() == 0) {
                    lineBean = new GenerateDataBean();
                    lineBean.setMark(sliceText);
                    generateList.add(lineBean);
                } else {
                    lineBean = generateList.get(generateList.size() - 1);
                    lineBean.setMark(lineBean.getMark() + sliceText);
                }
            }

            int mdCount = generateList.size();
            if (mdCount == 0) {
                deleteDocument();
                return;
            }

            // Headings start new pages, "- key: value" lines become elements of the current page
            outlineList = new ArrayList<>();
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
                            // The document title follows the cover, cut to 35 characters.
                            DaoManager.getInstance(BaseExtSlideActivity.this).updateTitle(currentDoc.getId(), text.length() > 35 ? text.substring(0, 35) : text);
                        }
                        // The contents page goes after the cover: a cover at index 0 gives
                        // mainIndex 1.
                        mainIndex = outlineList.size();
                    } else if (text.startsWith("## ")) {
                        outlineBean.setType(3);
                        text = text.replace("## ", "").trim();
                        outlineBean.setTitle(text);
                        if (mainBean.getElements() == null) {
                            mainBean.setElements(new LinkedHashMap<>());
                        }
                        // Sections are numbered in order: the first is stored under '1', the
                        // second under '2'.
                        mainBean.getElements().put(String.valueOf(mainBean.getElements().size() + 1), text);
                    } else if (text.startsWith("### ")) {
                        outlineBean.setType(4);
                        text = text.replace("### ", "").trim();
                        outlineBean.setTitle(text);
                    } else {
                        if (text.startsWith("- ")) {
                            text = text.substring(2);
                            // A '- ' line needs '**:', '**：', or a ':' or '：' after its first
                            // character. '- **Goal**: grow' gives key 'Goal' and value 'grow'.
                            if (text.indexOf("**:") > -1 ||
                                    text.indexOf("**\uff1a") > -1 ||
                                    text.indexOf(":") > 0 ||
                                    text.indexOf("\uff1a") > 0) {
                                String[] elements = null;
                                if (text.indexOf("**:") > -1 || text.indexOf("**\uff1a") > -1) {
                                    elements = text.split(text.indexOf("**:") > -1 ? "\\*\\*:" : "\\*\\*\uff1a");
                                } else {
                                    // Without '**' the first ':' splits key and value, or '：' if
                                    // there is no ':' past position 0; 'Goal: grow' gives 'Goal'
                                    // and ' grow', trimmed to 'grow'.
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

            // Without a cover, the contents page goes first.
            outlineList.add(mainIndex > -1 ? mainIndex : 0, mainBean);
            outlineList.add(endBean);
        } else {
            deleteDocument();
        }
    }

    /**
     * Uploads the data URL to 'img.base64/<account>/<docKey>/<fileName>.BASE64'. Network, refused
     * and denied codes go to handleErrorCode, and other failures show the image error. Success
     * passes the put request to onUploadSuccess.
     */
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
                        if (code == OSSResultHandleCallback.CODE_NETWORK || code == OSSResultHandleCallback.CODE_REFUSED || code == OSSResultHandleCallback.CODE_DENIED) {
                            callHandleErrorCode(BaseExtSlideActivity.this, code);
                        } else {
                            showImageError();
                        }
                    }

                    @Override
                    public void onSuccess(OSSRequest ossRequest, OSSResult result) {
                        super.onSuccess(ossRequest, result);
                        if (ossRequest != null) {
                            callOnUploadSuccess(BaseExtSlideActivity.this, (PutObjectRequest) ossRequest);
                        }
                    }
                });
    }

    /**
     * Caches a data URL as a file named by its MD5 under hashedImageDir and returns that path. A
     * file already there is reused; otherwise the text is saved in base64CacheDir and the body is
     * decoded into the file. Returns null for empty input or a failed decode.
     */
    public final String cacheBase64Image(String base64Img) {
        if (TextUtils.isEmpty(base64Img)) {
            return null;
        }
        String imgMd5 = MD5Utils.md5(base64Img);
        String cachePath = hashedImageDir + imgMd5
                + ImgUtils.getBase64Extension(base64Img);
        if (FileUtils.isFileExists(cachePath)) {
            return cachePath;
        }
        FileUtils.writeFile(base64CacheDir + imgMd5 + ".BASE64", base64Img, false);
        byte[] bitmapBytes = null;
        try {
            // split(',')[1] is the body after the header; a value without a comma throws, and the
            // partial file is removed before null is returned.
            bitmapBytes = Base64.decode(base64Img.split(",")[1], Base64.DEFAULT);
            try (FileOutputStream fileOutputStream = new FileOutputStream(new File(cachePath))) {
                fileOutputStream.write(bitmapBytes);
            }
            return cachePath;
        } catch (Exception e) {
            // A partly written file would be taken for a cached image next time
            FileUtils.deleteFile(cachePath);
        }
        return null;
    }

    /**
     * Sets the login activity that handleDialogAction opens.
     */
    public void setActivityClass(Class activityClass) {
        this.activityClass = activityClass;
    }

    /**
     * Reloads the outline whether the pick finished or was cancelled. It then forwards each picked
     * item's path, taking the first non-empty of getCompressPath(), getCutPath() and getRealPath() in that order; items with none
     * are skipped.
     */
    public class MeOnResultCallbackListener implements OnResultCallbackListener<LocalMedia> {

        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            refreshOutline();

            if (result != null
                    && result.size() > 0) {
                for (LocalMedia media : result) {
                    String mediaPath = "";
                    if (media != null) {
                        if (!TextUtils.isEmpty(media.getCompressPath())) {
                            mediaPath = media.getCompressPath();
                        } else if (!TextUtils.isEmpty(media.getCutPath())) {
                            mediaPath = media.getCutPath();
                        } else if (!TextUtils.isEmpty(media.getRealPath())) {
                            mediaPath = media.getRealPath();
                        }
                    }

                    if (!TextUtils.isEmpty(mediaPath)) {
                        processImage(mediaPath);
                    }
                }
            }
        }

        @Override
        public void onCancel() {
            refreshOutline();
        }

        public MeOnResultCallbackListener() {}
    }

    /**
     * Shows a prompt when the picker's permission request is refused. The permission name starts
     * as one text and switches when the camera or audio permission is in the list. autoOpen is
     * cleared so the pending explanation popup does not open, and currentIndex 1 makes confirm
     * open the app settings.
     */
    @Override
    public void onDenied(Fragment fragment, String[] permissionArray,
                     int requestCode, OnCallbackListener<Boolean> call) {
        List<String> permissions = Arrays.asList(permissionArray);
        String permissionName = "\u76f8\u518c\u6743\u9650";
        if (permissions != null && permissions.size() > 0) {
            if (permissions.contains(PermissionConfig.CAMERA[0])) {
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
     * Starts a save or export. The page is asked for its JSON at once, and the reply is handled in
     * onTextChanged. For modes 4, 1, 3 and 5 a PPTX export follows after 50 ms per pending image
     * task, unless the save has marked the document saved by then. The firstOpen latch allows one
     * save at a time and clears after 3 s.
     */
    public void saveOrExport(int saveMode) {
        if (!slideReady) {
            return;
        }

        if (cloudMode) {
            // Cloud saves need a network, and a document without an owner needs a login first.
            // Without an account a login prompt appears (currentIndex 2); with one,
            // exportAfterLogin takes over.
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

        // A second call before MSG_RESET_FIRST_OPEN returns here.
        if (firstOpen) {
            return;
        }
        firstOpen = true;

        if (saveMode == 4 || saveMode == 1 || saveMode == 3 || saveMode == 5) {
            if (loadingPopup != null && loadingPopup.isDismiss()) {
                // Mode 5 gets a title of its own.
                showLoading(saveMode == 5 ? "\u6062\u590d\u4e2d..." : "\u4fdd\u5b58\u4e2d...");
            }
        }

        pageCount = 0;
        cancelFlag = false;
        edited = false;
        downloadDone = false;
        // With 3 pending image tasks, the PPTX export waits 150 ms.
        int textCount = countUnchecked();

        pendingSaveMode = saveMode;
        String exportFilePath = exportDir + currentDoc.getTitle() + ".PPTX";
        // Any reason to save marks the document unsaved, so the delayed export below can run. A
        // save that finds no change marks the document saved again, and if that happens first the
        // export is skipped.
        if (diffChanged || !currentDoc.isSaved() || !FileUtils.isFileExists(exportFilePath)) {
            if (currentDoc.isSaved()) {
                DaoManager.getInstance(this).updateDocSaved(docId, false);
            }
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A document already marked saved needs no export.
                if (currentDoc.isSaved()) {
                    return;
                }

                if (saveMode == 4 || saveMode == 1 || saveMode == 3 || saveMode == 5) {

                    // Loading icons are exported as transparent images
                    Map<String, String> fileUrlMap = new HashMap<>();
                    // Loading images map to the fixed placeholder data URL.
                    fileUrlMap.put(JsConfig.LOADING_IMAGE_URL, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                    fileUrlMap.put(JsConfig.LOADING_EXIT_IMAGE_URL, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");

                    List<String> imgSrcList = null;
                    if (!TextUtils.isEmpty(getCurrentFileKey(BaseExtSlideActivity.this))) {
                        imgSrcList = collectImageIds();
                        if (imgSrcList.size() > 0) {
                            String baseKey = "";
                            Map<String, String> headerMap;
                            if (getDismissible(BaseExtSlideActivity.this)) {
                                headerMap = getBase64ImageMap(BaseExtSlideActivity.this);
                            } else {
                                headerMap = getFallbackUrlMap(BaseExtSlideActivity.this);
                            }

                            // Each external image id maps to a data URL: the display map first,
                            // then cachedUrlMap, then, for 'TC….BASE64' ids, the display entry of
                            // the part after the first dot.
                            for (String fileSrc : imgSrcList) {
                                if (TextUtils.isEmpty(fileSrc)) {
                                    continue;
                                }
                                if (headerMap == null || !headerMap.containsKey(fileSrc)) {
                                    if (getCachedUrlMap(BaseExtSlideActivity.this) != null
                                            && getCachedUrlMap(BaseExtSlideActivity.this).containsKey(fileSrc)) {
                                        fileUrlMap.put(fileSrc, (String) getCachedUrlMap(BaseExtSlideActivity.this).get(fileSrc));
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
                    setSaveMode(BaseExtSlideActivity.this, saveMode);
                    // cancelFlag stays true until onPptxData writes the file, which holds
                    // MSG_CHECK_STATE back.
                    setCancelFlag(BaseExtSlideActivity.this, true);
                    // The export reply arrives in onPptxData.
                    exportDocument("pptx", fileUrlMap, aigcBean);
                }
            }
        }, textCount * 50);
        // downloading stays true until the JSON part of the save finishes.
        downloading = true;
        exportDocument("json", null, null);

        handler.sendEmptyMessageDelayed(MSG_RESET_FIRST_OPEN, 3000);
    }

    /**
     * Stores the account id after login, posting a LOGIN event when there was none before and a
     * document is open. The document's owner is updated and then checked, which closes the
     * activity if the document belongs to another account.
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

    /**
     * Called from loadSlideData for server documents in cloud mode, or when no local copy exists.
     */
    public abstract void onSaveCompleted();

    /**
     * Called after the picker returns or is cancelled.
     */
    public abstract void refreshOutline();

    /**
     * Called with an outline k or mk key whose JSON is not cached yet.
     */
    public abstract void handleText(String text);

    /**
     * Called for the page's 'more' action.
     */
    public abstract void refreshPages();

    /**
     * Called by saveOrExport for a cloud document without an owner once an account is present.
     */
    public abstract void exportAfterLogin(int saveMode);
}
