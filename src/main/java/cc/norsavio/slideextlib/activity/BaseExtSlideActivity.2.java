package cc.norsavio.slideextlib.activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import androidx.lifecycle.DefaultLifecycleObserver;

import cc.norsavio.converter.scalars.ScalarsConverterFactory;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioHistoryDoc;
import cc.norsavio.difflib.utils.DiffUtils;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.event.SaveEventMsg;
import cc.norsavio.doc.base.event.UserEventMsg;
import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.slideextlib.R;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.slidelib.bean.AIGCBean;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.viewlib.view.ChangeDialog;
import cc.norsavio.viewlib.view.PermissionView;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public abstract class BaseExtSlideActivity extends BaseSlideActivity
    implements OnPermissionDeniedListener {

  /**
   * Handler message codes. 40007 and 40011 are also sent from enqueueMkeyRequest.
   */
  public static final int MSG_ENABLE_PREVIEW = 40009;

  /**
   * Display modes. MODE_ALL (6) is MODE_DEFAULT | MODE_VIDEO (2 | 4).
   */
  public static final int MODE_SINGLE = 1;
  public static final int MODE_DEFAULT = 2;
  public static final int MODE_VIDEO = 4;
  public static final int MODE_ALL = 6;

  /**
   * Storage modes. These reuse 1 and 2 from the display modes, so a bare int does not say which
   * set it belongs to.
   */
  public static final int MODE_NONE = 0;
  public static final int MODE_LOCAL = 1;
  public static final int MODE_CLOUD = 2;
  public static final int MODE_DOWNLOAD = 3;
  public static final int MODE_READONLY = 4;
  public static final int MODE_LOCKED = 5;

  /**
   * Request keys for enqueueMkeyRequest. History requests add ":" and the mkey to
   * HISTORY_MKEY_DATA_KEY.
   */
  public static final String MKEY_DATA_KEY = "MKEYDATA";
  public static final String HISTORY_MKEY_DATA_KEY = "HISTORYMKEYDATA";
  public static final int MSG_INIT = 40000;
  public static final int MSG_AUTH_ERROR = 40001;
  public static final int MSG_FINISH_LOAD = 40002;
  public static final int MSG_RESET_STATE = 40003;
  public static final Random random = new Random();
  public Map<String, List<String>> fileListByKey;
  public LoadingPopupView loadingPopup;
  public PermissionView permissionView;
  public Map<String, Boolean> downloadFlags;
  public ShareDocView shareDocView;
  public String currentFileKey;
  public String exportDir;
  public String pdfDir;
  public long docId;
  public long elapsedTimeMs;
  public ObjectMapper jsonMapper;
  public int docType;
  public NorsavioDoc currentDoc;
  public OkHttpClient httpClient;
  public Retrofit retrofit;
  public NorsavioHistoryDoc historyDoc;
  public ObsAskService obsService;
  public AIGCBean aigcBean;
  public List<SlideOutlineBean> outlineList;
  public Map<String, String> elementJsonCache;
  public String docName;
  public SlideDataBean currentSlideData;
  public Message pendingMessage;
  public BasePopupView popupView;
  public SlideDataBean cachedBean;
  public SlideDataBean baseData;
  public SlideDataBean baseSlide;
  public Map<String, String> fallbackUrlMap;
  public Map<String, String> base64ImageMap;
  public Map<String, String> cachedUrlMap;
  public Boolean downloading;
  public int diffVersion;
  public boolean cloudMode;
  public Boolean dismissible;
  public Boolean loaded;
  public Boolean cancelFlag;
  public Boolean downloadDone;
  public Boolean firstOpen;
  public Boolean autoSave;
  public Boolean edited;
  public Boolean shareAfterSave;
  public Boolean autoOpen;
  public Boolean diffChanged;
  public int pageCount;
  public int currentPage;
  public int retryCount;
  public Handler handler;
  public FileDownloadSampleListener fileDownloadListener;
  public FileDownloadSampleListener fontDownloadListener;
  public FileDownloadSampleListener imageDownloadListener;
  public DefaultLifecycleObserver lifecycleObserver;

  /**
   * Static pass-throughs to instance members. Each forwards the call or returns the field with no
   * check of its own.
   */
  public static void callDownloadDiffData(BaseExtSlideActivity activity) {
    activity.downloadDiffData();
  }

  public static Boolean getLoaded(BaseExtSlideActivity activity) {
    return activity.loaded;
  }

  public static List callCollectPendingKeys(BaseExtSlideActivity activity) {
    return activity.collectPendingKeys();
  }

  public static Boolean getDownloadDone(BaseExtSlideActivity activity) {
    return activity.downloadDone;
  }

  public static void callUploadBase64Image(
      BaseExtSlideActivity activity, String s, String s1, AliOssStsTokenBean bean) {
    activity.uploadBase64Image(s, s1, bean);
  }

  public static Boolean getDiffChanged(BaseExtSlideActivity activity) {
    return activity.diffChanged;
  }

  public static void callLoadSlide(BaseExtSlideActivity activity, String s) {
    activity.loadSlide(s);
  }

  /**
   * One client with 60-second connect, read and write timeouts is shared by every ObsAskService
   * call. Responses arrive as plain String bodies.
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
            .addConverterFactory(cc.norsavio.converter.scalars.ScalarsConverterFactory.a())
            .client(httpClient)
            .build();
    obsService = retrofit.create(ObsAskService.class);
  }

  public static Boolean getAutoOpen(BaseExtSlideActivity activity) {
    return activity.autoOpen;
  }

  public static void callMoveToLocalDir(BaseExtSlideActivity activity, String s) {
    activity.moveToLocalDir(s);
  }

  public static Boolean getAutoSave(BaseExtSlideActivity activity) {
    return activity.autoSave;
  }

  public static void callOnDownloadTask(
      BaseExtSlideActivity activity, BaseDownloadTask task, Boolean b) {
    activity.onDownloadTask(task, b);
  }

  public static Boolean getFirstOpen(BaseExtSlideActivity activity) {
    return activity.firstOpen;
  }

  public static void callOnDataDownloadTask(
      BaseExtSlideActivity activity, BaseDownloadTask task, Boolean b) {
    activity.onDataDownloadTask(task, b);
  }

  public static Boolean getDownloading(BaseExtSlideActivity activity) {
    return activity.downloading;
  }

  public static void callHandleSlideData(BaseExtSlideActivity activity, String s) {
    activity.handleSlideData(s);
  }

  public static Boolean getDismissible(BaseExtSlideActivity activity) {
    return activity.dismissible;
  }

  public static void callHandleHistoryData(BaseExtSlideActivity activity, String s) {
    activity.handleHistoryData(s);
  }

  public static Map getFallbackUrlMap(BaseExtSlideActivity activity) {
    return activity.fallbackUrlMap;
  }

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

  public static void callRequestData(BaseExtSlideActivity activity, String s, String s1) {
    activity.requestData(s, s1);
  }

  public static SlideDataBean getCachedBean(BaseExtSlideActivity activity) {
    return activity.cachedBean;
  }

  public static void callLoadHistory(BaseExtSlideActivity activity) {
    activity.loadHistory();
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

  public static void callPrepareExport(BaseExtSlideActivity activity) {
    activity.prepareExport();
  }

  public static String getPdfDir(BaseExtSlideActivity activity) {
    return activity.pdfDir;
  }

  public static void callExportSlides(BaseExtSlideActivity activity) {
    activity.exportSlides();
  }

  public static PermissionView getPermissionView(BaseExtSlideActivity activity) {
    return activity.permissionView;
  }

  public static void callRefreshSlides(BaseExtSlideActivity activity) {
    activity.refreshSlides();
  }

  private void postSaveEvent(SaveEventMsg.Type type) {
    SaveEventMsg msg = new SaveEventMsg();
    msg.setDocId(currentDoc.getId());
    msg.setType(type);
    // A document counts as cloud if cloudMode is on or it has a positive cloud id. A null cloud id
    // counts as local.
    msg.setCloud(cloudMode || (currentDoc.getServerId() != null && currentDoc.getServerId() > 0L));
    msg.setFilePath(currentDoc.getFilePath());
    // The event carries the next version. diffVersion 3 posts 4.
    msg.setVersion(diffVersion + 1);
    msg.setEdited(edited);
    // With no baseData, prev, pos and timestamp are left unset on the event.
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

  public static void callUpdateStatus(BaseExtSlideActivity activity, String s) {
    activity.updateStatus(s);
  }

  public static int getCurrentPage(BaseExtSlideActivity activity) {
    return activity.currentPage;
  }

  public static void callHandleErrorCode(BaseExtSlideActivity activity, int i) {
    activity.handleErrorCode(i);
  }

  /** Requests mkey data; {@code key} is either "MKEYDATA" or "HISTORYMKEYDATA:" followed by the mkey. */
  private void enqueueMkeyRequest(Call<String> call, final String key) {
    // Both transport errors and unusable responses end here, since onResponse passes on to
    // onFailure when the call fails, the body is empty or the key is empty. An empty key shows the
    // load error. An unrecognised key does nothing.
    call.enqueue(
        new Callback<String>() {
          @Override
          public void onFailure(Call<String> call, Throwable t) {
            if (!TextUtils.isEmpty(key)) {
              if (key.equals(MKEY_DATA_KEY)) {
                callOnMkeyDataFailed(BaseExtSlideActivity.this);
              } else if (key.startsWith(HISTORY_MKEY_DATA_KEY + ":")) {
                downloadDiffData();
              }
            } else {
              showDataLoadError();
            }
          }

          @Override
          public void onResponse(Call<String> call, Response<String> response) {
            // Every test must pass to post a message. A 2xx reply with an empty body is treated as
            // a failure.
            if (response != null && response.isSuccessful() && !TextUtils.isEmpty(response.body()) && !TextUtils.isEmpty(key)) {
              setPendingMessage(BaseExtSlideActivity.this, new Message());
              pendingMessage.obj = response.body();
              if (key.equals(MKEY_DATA_KEY)) {
                // The main mkey data goes out as 40007 with the raw body as obj.
                pendingMessage.what = 40007;
              } else if (key.startsWith(HISTORY_MKEY_DATA_KEY + ":")) {
                // History data goes out as 40011 with a map of "obj" and "mkey" in place of the
                // raw body.
                pendingMessage.what = 40011;
                Map map = new HashMap<>();
                map.put("obj", response.body());
                // The mkey is whatever follows "HISTORYMKEYDATA:". For "HISTORYMKEYDATA:ab12" the
                // prefix is 15 + 1 characters, leaving "ab12".
                map.put("mkey", key.substring(HISTORY_MKEY_DATA_KEY.length() + 1));
                pendingMessage.obj = map;
              }
              getHandler(BaseExtSlideActivity.this).sendMessage(pendingMessage);
            } else {
              onFailure(call, null);
            }
          }
        });
  }

  public static int getPageCount(BaseExtSlideActivity activity) {
    return activity.pageCount;
  }

  public static void callShowErrorTip(BaseExtSlideActivity activity, String s) {
    activity.showErrorTip(s);
  }

  public static ShareDocView getShareDocView(BaseExtSlideActivity activity) {
    return activity.shareDocView;
  }

  public static void callSaveSlides(BaseExtSlideActivity activity) {
    activity.saveSlides();
  }

  /**
   * Clears the edit flag and resets the edit time to 0 before posting ABAN and closing the screen.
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

  public static void callUploadSlides(BaseExtSlideActivity activity) {
    activity.uploadSlides();
  }

  private void postLoginEvent() {
    UserEventMsg msg = new UserEventMsg();
    msg.setType(UserEventMsg.Type.LOGIN);
    EventBus.getDefault().post(msg);
  }

  public static int getDocType(BaseExtSlideActivity activity) {
    return activity.docType;
  }

  public static void callSyncSlides(BaseExtSlideActivity activity) {
    activity.syncSlides();
  }

  public static int getRetryCount(BaseExtSlideActivity activity) {
    return activity.retryCount;
  }

  public static void callRequestHistoryData(BaseExtSlideActivity activity, String s, String s1) {
    activity.requestHistoryData(s, s1);
  }

  public static String getDocName(BaseExtSlideActivity activity) {
    return activity.docName;
  }

  public static void callSaveEditedSlide(BaseExtSlideActivity activity) {
    activity.saveEditedSlide();
  }

  public static SlideDataBean getCurrentSlideData(BaseExtSlideActivity activity) {
    return activity.currentSlideData;
  }

  public static void callOnUploadSuccess(BaseExtSlideActivity activity, PutObjectRequest request) {
    activity.onUploadSuccess(request);
  }

  private void postHandleEvent(HandleEventMsg.Type type) {
    HandleEventMsg msg = new HandleEventMsg();
    msg.setType(type);
    // The way depends on cloudMode alone, unlike the save event, which also checks the cloud id.
    msg.setWay(cloudMode ? HandleEventMsg.Way.CLOUD : HandleEventMsg.Way.LOCAL);
    msg.setDocId(currentDoc.getId());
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
   * Returns the value it stores so it can be used inside an expression.
   */
  public static boolean setInitialized(BaseExtSlideActivity activity, boolean initialized) {
    activity.initialized = initialized;
    return initialized;
  }

  public static void setDownloadDone(BaseExtSlideActivity activity, Boolean downloadDone) {
    activity.downloadDone = downloadDone;
  }

  public static void callRefreshPage(BaseExtSlideActivity activity) {
    activity.refreshPage();
  }

  public static void setCancelFlag(BaseExtSlideActivity activity, Boolean cancelFlag) {
    activity.cancelFlag = cancelFlag;
  }

  /**
   * Returns the value it stores so it can be used inside an expression.
   */
  public static boolean setModified(BaseExtSlideActivity activity, boolean modified) {
    activity.modified = modified;
    return modified;
  }

  /**
   * Does nothing unless shareAfterSave is set. exportDir must end with a separator, because the
   * file name is joined straight on.
   */
  private void showShareViewDelayed() {
    if (!shareAfterSave) {
      return;
    }
    // The 150 ms delay runs on handler, after the current work on it.
    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            shareDocView.setFilePath(exportDir + currentDoc.getTitle() + ".PPTX");
            XPopup.Builder builder = new XPopup.Builder(BaseExtSlideActivity.this);
            Boolean show = Boolean.TRUE;
            builder.N(show).O(show).r(shareDocView).K();
          }
        },
        150L);
  }

  /**
   * Rebuilds the slide JSON from an mkey chain. With no cached position the first entry's "d" is
   * the full document. With a cached position the chain continues from cachedBean's JSON. Each
   * later entry's "d" is applied as a patch, in list order.
   */
  public final void loadSlide(String mkeyData) {

    if (TextUtils.isEmpty(mkeyData)) {
      return;
    }

    long expectedPos = 0L;
    if (cachedBean != null && cachedBean.getPos() != null) {
      expectedPos = cachedBean.getPos();
    }

    // When continuing from a cached position, the first two characters are not part of the chain
    // and are dropped before parsing.
    if (expectedPos > 0L) {
      mkeyData = mkeyData.substring(2);
    }
    if (TextUtils.isEmpty(mkeyData)) {
      showDataLoadError();
      return;
    }
    List<Map<String, Object>> mkeyList = parseMkeyData(mkeyData);
    List<Map<String, Object>> filteredList = filterMkeyList(mkeyList);
    if (filteredList == null || filteredList.size() == 0) {
      showDataLoadError();
      return;
    }
    Map<String, Object> firstEntry = filteredList.get(0);
    // Numbers are read through Double because the parsed values may be doubles. "12.0" gives 12.
    long firstPrev = Double.valueOf(firstEntry.get("p").toString()).longValue();

    // A fresh load must begin at p == 0. Anything else is an error, not a refetch.
    if (expectedPos == 0L && firstPrev != expectedPos) {
      // mkey应该从0开始
      showDataLoadError();
      return;
    }
    // If an incremental chain does not start where the cache ended, the cache is dropped and the
    // whole diff is fetched again.
    if (expectedPos > 0L && firstPrev != expectedPos) {
      cachedBean = null; // 清空缓存重新获取
      downloadDiff();
      return;
    }

    try {
      if (cachedBean == null) {
        cachedBean = new SlideDataBean();
      }
      // The last entry gives the new pos, prev, version and timestamp. For entries with pos 5 and
      // 9, the cache ends at pos 9.
      int particularSize = filteredList.size() - 1;
      Map<String, Object> lastEntry = filteredList.get(particularSize);
      cachedBean.setPos(Double.valueOf(lastEntry.get("pos").toString()).longValue());
      cachedBean.setPrev(Double.valueOf(lastEntry.get("p").toString()).longValue());
      cachedBean.setVer(Double.valueOf(lastEntry.get("v").toString()).intValue());
      cachedBean.setTimeStamp(Double.valueOf(lastEntry.get("t").toString()).longValue());

      JsonNode slideRoot;
      if (expectedPos == 0) {
        if (filteredList.get(0).containsKey("d")) {
          String dValue = filteredList.get(0).get("d").toString();
          if (TextUtils.isEmpty(dValue)) {
            showDataLoadError();
            return;
          }
          slideRoot = jsonMapper.readTree(dValue);
          Boolean isJsonCorrect = false;
          // The base document counts as valid only if some top-level child passes Y0 for "id" or
          // "elements".
          for (JsonNode child : slideRoot) {
            if (child.Y0("id") || child.Y0("elements")) {
              isJsonCorrect = true;
              break;
            }
          }
          if (!isJsonCorrect) {
            showDataLoadError();
            return;
          }
          // The base entry is removed so the patch loop below does not apply it a second time.
          filteredList.remove(0);
        } else {
          showDataLoadError();
          return;
        }
      } else {
        slideRoot = jsonMapper.readTree(cachedBean.getJsonData());
      }
      if (slideRoot == null) {
        showDataLoadError();
        return;
      }
        if (filteredList.size() > 0) {
          for (Map<String, Object> map : filteredList) {
            // Entries without "d" are skipped and still count toward the position read above.
            if (map != null && map.containsKey("d")) {
              slideRoot = DiffUtils.applyPatch(slideRoot, map.get("d").toString());
            }
          }
        }

        // The result is saved before it is applied, so the cache holds the patched JSON even if
        // applying fails.
        cachedBean.setJsonData(slideRoot.toString());
        saveEditedSlide();
        applyLoadedData();

    } catch (JsonProcessingException e) {
      showDataLoadError();
    }
  }

  public void showAlertDialog(
      String title,
      String content,
      String hint,
      String confirmText,
      int color,
      boolean isCenter
  ) {
      // The dialog is built on the UI thread, since callers may be on a network callback.
      runOnUiThread(new Runnable() {
          @Override
          public void run() {
              XPopup.l(color);
              ChangeDialog dialog = new ChangeDialog(
                      BaseExtSlideActivity.this,
                      title,
                      content,
                      hint,
                      confirmText,
                      isCenter);
              new XPopup.Builder(BaseExtSlideActivity.this)
                      .N(Boolean.TRUE)
                      .O(Boolean.TRUE)
                      .r(dialog)
                      .K();
          }
      });

      // The colour given to XPopup.l is set back to #282828 after 800 ms, whether or not the
      // dialog is still open.
      handler.postDelayed(new Runnable() {
          @Override
          public void run() {
              XPopup.l(Color.parseColor("#282828"));
          }
      }, 800L);
  }

  public final void cacheDownloadFlag(String fileId, Boolean isComplete) {
    if (TextUtils.isEmpty(fileId)) {
      return;
    }
    if (downloadFlags == null) {
      downloadFlags = new HashMap<>();
    }
    // An empty file id is ignored. The map is created on first use.
    if (!downloadFlags.containsKey(fileId) || downloadFlags.get(fileId) != isComplete) {
      downloadFlags.put(fileId, isComplete);
    }
  }

  public final void startUpload(String localFilePath) {
    if (TextUtils.isEmpty(localFilePath)) {
      return;
    }
    // The token is looked up under "data". If it is missing, handleMissingToken runs and no upload
    // starts.
    AliOssStsTokenBean ossToken = TokenUtils.getAliOssStsToken(this, "data");
    if (ossToken == null) {
      handleMissingToken();
      return;
    }
    fetchDiffFile(ossToken, localFilePath);
  }

  public final void handleErrorCode(int code) {
    // 404 and 405 show the damaged-file tip. 403 shows the network dialog. Every other code shows
    // the generic load failure.
    if (code != 404 && code != 405) {
      if (code == 403) {
        showAlertDialog("\u7f51\u7edc\u63d0\u793a", "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u662f\u5426\u7545\u901a", "",
            "\u786e\u5b9a", Color.parseColor("#282828"), true);
      } else {
        showLoadFailed();
      }
    } else {
      showErrorTip(getString(R.string.file_damage_not));
    }
  }

  public final void addFallbackUrl(String key, String url) {
    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(url)) {
      if (fallbackUrlMap == null) {
        fallbackUrlMap = new HashMap<>();
      }
      // The first URL stored for a key is kept. Later ones for the same key are ignored.
      if (!fallbackUrlMap.containsKey(key)) {
        fallbackUrlMap.put(key, url);
      }
    }
  }

  public final void moveToLocalDir(String diffFilePath) {
    if (TextUtils.isEmpty(diffFilePath)) {
      return;
    }
    if (!FileUtils.isDirExist(localDataDir)) {
      FileUtils.createDir(localDataDir);
    }
    // A path with no "/" or with "/" only at index 0 is ignored. localDataDir must end with a
    // separator.
    int startPos = diffFilePath.lastIndexOf("/");
    if (startPos > 0) {
      String fileName = diffFilePath.substring(startPos + 1);
      String fileName2 = localDataDir + fileName;
      // An existing target is deleted first so the copy replaces it.
      if (FileUtils.isFileExist(fileName2)) {
        FileUtils.deleteFile(fileName2);
      }
      boolean moveResult = FileUtils.copyFile(diffFilePath, fileName2);
      // The source is deleted, and local data refreshed, only after a successful copy, so a failed
      // copy leaves the source in place.
      if (moveResult) {
        FileUtils.deleteFile(diffFilePath);
        refreshLocalData();
      }
    }
  }

  public void dismissLoading() {
    BasePopupView view = loadingPopup;
    if (view != null && view.B())
      loadingPopup.K();
  }

  public final void addPendingUrl(String key, String fileUrl) {
    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(fileUrl)) {
      return;
    }
    if (fileListByKey == null) {
      fileListByKey = new HashMap<>();
    }
    // Each key keeps its URLs in the order added, without duplicates.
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
        String filePath = task.d();
        if (!TextUtils.isEmpty(key)) {
          // A failed download gets a placeholder image. If dismissible is set it goes to the
          // fallback map, otherwise to the image data.
          if (!failed) {
            decodeImageAsync(filePath, key);
          } else if (dismissible) {
            addFallbackUrl(key, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
          } else {
            addImageData(key, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
          }
          // The key is flagged done even after a failure, so a failed image still counts as
          // handled. A null failed or dismissible throws inside the try, and the empty catch
          // leaves the key unflagged.
          cacheDownloadFlag(key, Boolean.TRUE);
        }
      } catch (Exception e) {

      }
    }
  }

  public void showLoading(String message) {
    LoadingPopupView view = loadingPopup;
    if (view != null) {
      view.Z(TextUtils.isEmpty(message) ? "" : message);
    }
    dismissLoading();
  }
}
