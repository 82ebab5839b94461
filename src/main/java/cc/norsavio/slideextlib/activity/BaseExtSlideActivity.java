package cc.norsavio.slideextlib.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioDocInfo;
import cc.norsavio.dblib.dao.NorsavioHistoryDoc;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slideextlib.pictureconfig.ImageCropEngine;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.slidelib.bean.AIGCBean;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.view.LoadingIndicatorView;
import cc.norsavio.viewlib.view.PermissionView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.yalantis.ucrop.UCrop;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public abstract class BaseExtSlideActivity extends BaseSlideActivity implements OnPermissionDeniedListener {
    public static final int MSG_RETRY_LOAD = 40004;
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
    public static final int MODE_SINGLE = 0x00001;
    public static final int MODE_DEFAULT = 0x00002;
    /**
     * MODE_ALL is the bit union of MODE_DEFAULT and MODE_VIDEO (0x2 | 0x4 = 0x6). It does not
     * include MODE_SINGLE.
     */
    public static final int MODE_VIDEO = 0x00004;
    public static final int MODE_ALL = 0x00006;
    /**
     * These document modes reuse the small values 0 to 5, so MODE_LOCAL and MODE_SINGLE are both
     * 1. A bare int does not tell which set it belongs to.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_LOCAL = 1;
    public static final int MODE_CLOUD = 2;
    public static final int MODE_DOWNLOAD = 3;
    public static final int MODE_READONLY = 4;
    public static final int MODE_LOCKED = 5;
    public static final String MKEY_DATA_KEY = "MKEYDATA";
    public static final String HISTORY_MKEY_DATA_KEY = "HISTORYMKEYDATA";
    /**
     * All MSG_* codes go through the one handler below, so each code must stay distinct.
     */
    public static final int MSG_INIT = 40000;
    public static final int MSG_AUTH_ERROR = 40001;
    public static final int MSG_FINISH_LOAD = 40002;
    public static final int MSG_RESET_FIRST_OPEN = 40003;
    public static final Random random = new Random();
    public Map<String, List<String>> fileListByKey;
    public LoadingPopupView loadingPopup;
    public Map<String, Boolean> keyFlags;
    public PermissionView permissionView;
    public Map<String, Boolean> downloadFlags;
    public LoadingIndicatorView loadingIndicatorView;
    public List<String> failedPaths;
    public PictureSelectorStyle pictureSelectorStyle;
    public List<String> imageIds;
    public ImageEngine imageEngine;
    public List<String> base64ImageIds;
    public CompressFileEngine compressEngine;
    public String basePath;
    public ImageCropEngine cropEngine;
    public String cacheDir;
    public UriToFileTransformEngine uriToFileEngine;
    public String base64CacheDir;
    public MeOnResultCallbackListener resultCallbackListener;
    public String base64PdfDir;
    public UCrop.Options cropOptions;
    public String base64AesDir;
    public String hashedImageDir;
    public ShareDocView shareDocView;
    public String tempDir;
    public String accountToken;
    public String exportDir;
    public Intent intent;
    public String pdfDir;
    public Class activityClass;
    public String exportName;
    public long docId;
    public String dataDir;
    public long historyDocId;
    public String draftDir;
    public long elapsedTimeMs;
    public ObjectMapper jsonMapper;
    public int docType;
    public JsonNode historyNode;
    public JsonNode contentJsonNode;
    public NorsavioDoc currentDoc;
    public OkHttpClient httpClient;
    public NorsavioDocInfo currentDocInfo;
    public Retrofit retrofit;
    public NorsavioHistoryDoc historyDoc;
    public ObsAskService obsAskService;
    public NorsavioDoc outlineDoc;
    public AIGCBean aigcBean;
    public NorsavioUser contentUser;
    public List<SlideOutlineBean> outlineList;
    public Map<String, String> elementJsonCache;
    public String uniqueId;
    public SlideDataBean baseSlide;
    public Message pendingMessage;
    public SlideDataBean latestBean;
    public BasePopupView popupView;
    public SlideDataBean pendingSlideData;
    public SlideDataBean historyData;
    public SlideDataBean baseData;
    public SlideDataBean currentSlideData;
    public Map<String, String> fallbackUrlMap;
    public Map<String, String> cachedUrlMap;
    public Map<String, String> base64ImageMap;
    public int currentIndex = -1;
    public Boolean autoSave = false;
    public int diffVersion = 0;
    public boolean cloudMode = true;
    public Boolean dismissible = false;
    public boolean aiRemindPending = false;
    public Boolean autoOpen = true;
    public Boolean inputAccepted = false;
    public Boolean firstOpen = false;
    public Boolean diffChanged = false;
    public Boolean cancelFlag = false;
    public Boolean edited = false;
    public Boolean downloadDone = false;
    public Boolean uploadDone = false;
    public Boolean readyFlag = false;
    public Boolean finishFlag = false;
    public int retryCount = 0;
    public int sendCount = 0;
    public int pageCount = 0;
    // Runs the activity's deferred steps, keyed by the MSG_* codes above
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // The handler is created with the looper of the thread that builds the activity, which
            // is the main thread, so every case runs on the UI thread.
            switch (msg.what) {
                case MSG_INIT:
                    initSlide();
                    break;
                case MSG_RESET_FIRST_OPEN:
                    setFirstOpen(BaseExtSlideActivity.this, false);
                    break;
                case MSG_AUTH_ERROR:
                    // Busy is set before either branch, so it stays on even when the auto-save
                    // path only starts polling.
                    setBusy(BaseExtSlideActivity.this, true);
                    if (!getAutoSave(BaseExtSlideActivity.this)) {
                        // The document is reloaded only when there is a positive doc type, an
                        // earlier save time and an outline document. Otherwise the loading
                        // indicator is dismissed.
                        if (getDocType(BaseExtSlideActivity.this) > 0 && getLastSaveTime(BaseExtSlideActivity.this) > 0
                                && outlineDoc != null) {
                            forwardRecheck(BaseExtSlideActivity.this);
                            // This runnable is queued behind the current message, so it runs after
                            // loadSlide has been called.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAiRemindPending(BaseExtSlideActivity.this)) {
                                        setAiRemind(true);
                                    }
                                    setPreview(false);
                                }
                            }, 100);
                            loadSlide("json", null, null);
                        } else {
                            dismissLoading2();
                        }
                    } else {
                        // With auto-save on, the save waits for pending tasks through the
                        // MSG_WAIT_TASKS poll.
                        sendEmptyMessageDelayed(MSG_WAIT_TASKS, 30);
                    }
                    break;
                case MSG_FINISH_LOAD:
                    setPauseFlag(BaseExtSlideActivity.this, false);
                    break;
                case MSG_RETRY_LOAD:
                    dismissLoading2();
                    break;
                case MSG_CHECK_STATE:
                    // When an upload or download is still running, the reset is skipped and this
                    // message is not re-posted.
                    if (!getUploading(BaseExtSlideActivity.this) && !getDownloading(BaseExtSlideActivity.this)) {
                        forwardResetState(BaseExtSlideActivity.this);
                    }
                    break;
                case MSG_WAIT_TASKS:
                    // This case re-posts itself every 50 ms for as long as countPending is
                    // positive. The save with mode 3 runs once that count reaches 0.
                    if (countPending(BaseExtSlideActivity.this) > 0) {
                        sendEmptyMessageDelayed(MSG_WAIT_TASKS, 50);
                    } else {
                        saveOrExport(3);
                    }
                    break;
                case MSG_PARSE_SLIDE_DATA:
                    // msg.obj must be set for this message. An empty string skips parsing, but
                    // applyFinish below still runs.
                    String text = msg.obj.toString();
                    if (!TextUtils.isEmpty(text)) {
                        SlideDataBean bean = (new Gson()).fromJson(text, SlideDataBean.class);
                        if (bean != null && !TextUtils.isEmpty(bean.getJsonData())) {
                            // The stored payload is decrypted with the current document's key, so
                            // currentDoc must be set whenever jsonData is non-empty.
                            bean.setJsonData(AesUtils.decrypt(currentDoc.getDocKey(), bean.getJsonData()));
                        }
                        if (bean != null) {
                            setPendingSlideData(BaseExtSlideActivity.this, bean);
                        }
                    }
                    // This runs whether or not a bean was parsed, so the follow-up step always
                    // happens once per message.
                    applyFinish(BaseExtSlideActivity.this);
                    break;
                case MSG_MATCH_OUTLINE_KEY:
                    // The result of getLastError is used as an index into outlineList. If the page
                    // key is not cached yet, nothing happens and a later message has to try again.
                    if (elementJsonCache.containsKey(outlineList.get(getLastError(BaseExtSlideActivity.this)).getK())) {
                        // Wait until the master key of the page is cached as well, if it has one
                        if (!TextUtils.isEmpty(outlineList.get(getLastError(BaseExtSlideActivity.this)).getMk())) {
                            if (!elementJsonCache.containsKey(outlineList.get(getLastError(BaseExtSlideActivity.this)).getMk())) {
                                break;
                            }
                        }
                        // Queued copies of this message are dropped, so buildPageJson runs once
                        // for the matched page.
                        removeMessages(MSG_MATCH_OUTLINE_KEY);
                        buildPageJson(getLastError(BaseExtSlideActivity.this));
                        forwardUpdateStep(BaseExtSlideActivity.this);
                    }
                    break;
                case MSG_ENABLE_PREVIEW:
                    setReady(BaseExtSlideActivity.this, true);
                    break;
                case MSG_RESET_SESSION:
                    forwardRetryJson(BaseExtSlideActivity.this);
                    break;
                case MSG_SAVE_JSON_DATA:
                    // The map carries the encrypted slide JSON under "obj" and an optional file
                    // name under "mkey".
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    if (map != null) {
                        String obj = map.get("obj");
                        if (!TextUtils.isEmpty(obj)) {
                            SlideDataBean data = (new Gson()).fromJson(obj, SlideDataBean.class);
                            if (data != null && !TextUtils.isEmpty(data.getJsonData())) {
                                data.setJsonData(AesUtils.decrypt(currentDoc.getDocKey(), data.getJsonData()));
                            }
                            if (data != null) {
                                setPendingSlide(BaseExtSlideActivity.this, data);
                                String mkey = map.get("mkey");
                                if (!TextUtils.isEmpty(mkey)) {
                                    // The raw, still-encrypted text is written here. For example,
                                    // mkey "a1" gives draftDir + "a1.JSON", that is
                                    // ".../assets/norsavio/data/history/a1.JSON".
                                    String filePath = getHistoryDir(BaseExtSlideActivity.this) + mkey + ".JSON";
                                    // Any existing file with this name is removed first, so the
                                    // new content replaces it.
                                    if (FileUtils.isFileExists(filePath)) {
                                        FileUtils.deleteFile(filePath);
                                    }
                                    FileUtils.writeFile(filePath, obj, false);
                                }
                            }
                        }
                    }
                    // This is called with an empty string on every path, including when the map or
                    // its "obj" value is missing.
                    applyMessageText(BaseExtSlideActivity.this, "");
                    break;
                case MSG_FINISH_CHECK:
                    // Save is shown only when the activity is both locked and loaded. Both flags
                    // are cleared only in that case.
                    if (getLocked(BaseExtSlideActivity.this)) {
                        if (getLoaded(BaseExtSlideActivity.this)) {
                            forwardShowSave(BaseExtSlideActivity.this);
                            setFinishFlag(BaseExtSlideActivity.this, false);
                            setReadyFlag(BaseExtSlideActivity.this, false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Both callbacks pass the task on. The flag is true only from error.
     */
    public FileDownloadSampleListener downloadListener = new FileDownloadSampleListener() {
        @Override
        public void b(BaseDownloadTask task) {
            super.b(task);
            forwardDownloadTask(BaseExtSlideActivity.this, task, false);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            forwardDownloadTask(BaseExtSlideActivity.this, task, true);
        }
    };
    public FileDownloadSampleListener downloadListener2 = new FileDownloadSampleListener() {
        @Override
        public void b(BaseDownloadTask task) {
            super.b(task);
            forwardDownloadFinished(BaseExtSlideActivity.this, task, false);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            forwardDownloadFinished(BaseExtSlideActivity.this, task, true);
        }
    };
    public FileDownloadSampleListener fontDownloadListener = new FileDownloadSampleListener() {
        @Override
        public void b(BaseDownloadTask task) {
            super.b(task);
            // Tasks without a tag are ignored, and only tags starting with "FONT:" are handled.
            // Errors are not overridden here, so failed font downloads get only the base
            // behaviour.
            if (task != null && task.getTag() != null) {
                try {
                    String tag = task.getTag().toString();
                    if (!TextUtils.isEmpty(tag) && tag.startsWith("FONT:") && !TextUtils.isEmpty(task.d())) {
                        forwardMoveToLocal(BaseExtSlideActivity.this, task.d());
                    }
                } catch (Exception e) {
                    // a font that cannot be handled is skipped
                }
            }
        }
    };
    public DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onStop(owner);
            // Nothing is saved while a history document is open. Otherwise a save with mode 2 runs
            // when a sync is in progress or the current document is not marked synced. This
            // requires currentDoc to be non-null.
            if (isSlideActive(BaseExtSlideActivity.this)) {
                if (getHistoryDoc(BaseExtSlideActivity.this) != null) {
                    return;
                }
                if (getSyncing(BaseExtSlideActivity.this) || !currentDoc.isSynced()) {
                    saveOrExport(2);
                }
            }
        }
    };

    public static void setPauseFlag(BaseExtSlideActivity activity, Boolean flag) {
        activity.inputAccepted = flag;
    }

    public static boolean isSlideActive(BaseExtSlideActivity activity) {
        return activity.slideActive;
    }

    public static void setFinishFlag(BaseExtSlideActivity activity, Boolean flag) {
        activity.finishFlag = flag;
    }

    public static void setReadyFlag(BaseExtSlideActivity activity, Boolean flag) {
        activity.readyFlag = flag;
    }

    public static void setEdited(BaseExtSlideActivity activity, Boolean flag) {
        activity.edited = flag;
    }

    public static void setPendingSlideData(BaseExtSlideActivity activity, SlideDataBean data) {
        activity.pendingSlideData = data;
    }

    /**
     * Empty or null messages are dropped. The toast is posted to the UI thread, so this can be
     * called from any thread.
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

    public static void setPendingMessage(BaseExtSlideActivity activity, Message message) {
        activity.pendingMessage = message;
    }

    private void checkOwnership() {
        // The check runs only when a document, a token and a positive user id are all present. In
        // every other case access is left open.
        if (currentDoc != null && !TextUtils.isEmpty(accountToken)) {
            if (currentDoc.getUserId() != null && currentDoc.getUserId() > 0) {
                contentUser = DaoManager.getInstance(BaseExtSlideActivity.this).getUser(currentDoc.getUserId());
                // The activity is closed when the owning user is not in the local database or
                // their token differs from the current one.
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

    public static void setSendCount(BaseExtSlideActivity activity, int count) {
        activity.sendCount = count;
    }

    public static void setRetryCount(BaseExtSlideActivity activity, int count) {
        activity.retryCount = count;
    }

    public static void setLoadedSlideData(BaseExtSlideActivity activity, SlideDataBean data) {
        activity.baseSlide = data;
    }

    public static void applyStatusFlag(BaseExtSlideActivity activity, String key, Boolean value) {
        activity.cacheDownloadFlag(key, value);
    }

    public static void applyPathPair(BaseExtSlideActivity activity, String first, String second) {
        activity.cacheFileUrl(first, second);
    }

    public static void applyUrlPair(BaseExtSlideActivity activity, String key, String value) {
        activity.addLocalUrl(key, value);
    }

    /**
     * This returns the docId field.
     */
    public static long getStartTime(BaseExtSlideActivity activity) {
        return activity.docId;
    }

    public static void applyNamedFlag(BaseExtSlideActivity activity, String key, Boolean value) {
        activity.putBoolState(key, value);
    }

    public static Handler getMessageHandler(BaseExtSlideActivity activity) {
        return activity.handler;
    }

    public static void applyStsToken(BaseExtSlideActivity activity, AliOssStsTokenBean token, String docId, long draftId) {
        activity.uploadDiff(token, docId, draftId);
    }

    public static SlideDataBean getCurrentSlideData(BaseExtSlideActivity activity) {
        return activity.currentSlideData;
    }

    public static void applyElapsedTime(BaseExtSlideActivity activity, long millis) {
        activity.updateSlidePosition(millis);
    }

    /**
     * This returns draftDir, the ".../assets/norsavio/data/history/" directory set in
     * initDirectories.
     */
    public static String getHistoryDir(BaseExtSlideActivity activity) {
        return activity.draftDir;
    }

    public static void applyClearState(BaseExtSlideActivity activity) {
        activity.mergeSlideElements();
    }

    public static String getBase64AesDir(BaseExtSlideActivity activity) {
        return activity.base64AesDir;
    }

    public static void applyReset(BaseExtSlideActivity activity) {
        activity.showNetworkError();
    }

    public static String getBase64DataDir(BaseExtSlideActivity activity) {
        return activity.base64CacheDir;
    }

    public static void applyFinish(BaseExtSlideActivity activity) {
        activity.downloadDiff();
    }

    /**
     * This returns exportName, which holds the ".../assets/norsavio/doc/pic/" directory path.
     */
    public static String getPicDir(BaseExtSlideActivity activity) {
        return activity.exportName;
    }

    public static int countPending(BaseExtSlideActivity activity) {
        return activity.countUnchecked();
    }

    // Builds the working directories under the app's files dir and creates the missing ones
    private void initDirectories() {
        basePath = getFilesDir().getPath();
        // currentDoc must be set before this runs. Only the pptx directory is per document; for
        // example, key "k1" gives files/assets/norsavio/doc/pptx/k1/. All other directories are
        // shared by every document.
        exportDir = basePath + "/assets/norsavio/doc/pptx/" + currentDoc.getDocKey() + "/";
        pdfDir = basePath + "/assets/norsavio/doc/pdf/";
        exportName = basePath + "/assets/norsavio/doc/pic/";
        dataDir = basePath + "/assets/norsavio/data/data/";
        draftDir = basePath + "/assets/norsavio/data/history/";
        cacheDir = basePath + "/assets/norsavio/images/compress/";
        base64CacheDir = basePath + "/assets/norsavio/images/base64/data/";
        base64PdfDir = basePath + "/assets/norsavio/images/base64/pdf/";
        hashedImageDir = basePath + "/assets/norsavio/images/network/";
        tempDir = basePath + "/assets/norsavio/images/temp/";
        base64AesDir = basePath + "/assets/norsavio/images/base64/aes/";
        // Each path ends in "/", so later code builds file paths by plain concatenation, as with
        // draftDir + mkey + ".JSON".
        if (!FileUtils.isDirExists(exportDir)) {
            FileUtils.createDir(exportDir);
        }
        if (!FileUtils.isDirExists(pdfDir)) {
            FileUtils.createDir(pdfDir);
        }
        if (!FileUtils.isDirExists(exportName)) {
            FileUtils.createDir(exportName);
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

    public static String buildKey(BaseExtSlideActivity activity, String tag, Boolean flag) {
        return activity.rewriteImageSources(tag, flag);
    }

    public static FileDownloadSampleListener getDownloadListener(BaseExtSlideActivity activity) {
        return activity.downloadListener;
    }

    public static void applyMessageText(BaseExtSlideActivity activity, String text) {
        activity.checkHistoryPosition(text);
    }

    public static boolean isAiRemindPending(BaseExtSlideActivity activity) {
        return activity.aiRemindPending;
    }

}
