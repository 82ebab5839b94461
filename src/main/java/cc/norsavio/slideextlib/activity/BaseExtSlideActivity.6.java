package cc.norsavio.slideextlib.activity;
import android.os.Handler;
import android.text.TextUtils;
import androidx.lifecycle.DefaultLifecycleObserver;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioHistoryDoc;
import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.utils.SharedExtSlideUtils;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.google.gson.Gson;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract slide activity that merges slide data from the disk cache, local JSON files and history
 * drafts, then hands the chosen JSON to the web view or fetches remote diffs.
 */
public abstract class BaseExtSlideActivity extends BaseSlideActivity implements OnPermissionDeniedListener {

    // --- Config keys ---

    public static final String HISTORY_MKEY_DATA_KEY = "HISTORYMKEYDATA";
    public static final String CAMERA_PERMISSION_TIP = "\u76f8\u673a\u6743\u9650\u300d\u4f7f\u7528\u8bf4\u660e";

    // --- Timing / modes ---

    public static final int MSG_INIT = 40000;
    public static final int MSG_FINISH_CHECK = 40012;
    /**
     * These mode values are compared against retryCount in onTextChanged rather than stored in a
     * mode field.
     */
    public static final int MODE_LOCAL = 0x1;
    public static final int MODE_DOWNLOAD = 0x3;
    public static final int MODE_READONLY = 0x4;

    // --- Services ---

    public ObsAskService obsService;

    // --- State ---

    public NorsavioDoc currentDoc;
    public NorsavioHistoryDoc historyDoc;
    public long docId;
    public String accountToken;
    public List<String> base64ImageIds;
    public String dataDir;
    public String draftDir;
    public String cacheDir;
    public boolean cloudMode;

    public Map<String, String> base64ImageMap;
    public Map<String, String> fallbackUrlMap;
    public Map<String, String> cachedUrlMap;

    public SlideDataBean cachedBean;
    public SlideDataBean baseData;
    public SlideDataBean latestBean;
    public SlideDataBean currentSlideData;
    public SlideDataBean historyData;
    public String currentFileKey;
    public int diffVersion;
    public Map<String, Boolean> downloadFlags;
    public List<String> imageIds;

    public Boolean useBase64ImageMap;
    public Boolean loaded;
    public Boolean diffChanged;
    public Boolean downloadDone;
    public Boolean finishFlag;
    public Boolean inputAccepted;

    public int retryCount;

    public Handler handler;
    public DefaultLifecycleObserver lifecycleObserver;

    // --- Local slide load ---

    public final void loadSlideData() {
        // The disk cache entry shares its key with the rich file name, so both describe the same
        // document.
        String sharedJson = DiskLruCacheUtils.read(this, currentDoc.getDocKey());

        String richPath = dataDir + currentDoc.getDocKey() + ".JSON";
        String basePath = "";
        // A base file is read only when the document has a base key, and basePath stays empty
        // otherwise.
        if (!TextUtils.isEmpty(currentDoc.getBaseKey())) {
            basePath = dataDir + currentDoc.getBaseKey() + ".JSON";
        }

        SlideDataBean richFileBean = null;
        SlideDataBean sharedFileBean = null;
        SlideDataBean baseFileBean = null;

        if (!TextUtils.isEmpty(sharedJson)) {
            sharedFileBean = new Gson().fromJson(sharedJson, SlideDataBean.class);
        }

        if (FileUtils.exists(richPath)) {
            String strData = FileUtils.readText(richPath, "UTF-8").toString();
            if (!TextUtils.isEmpty(strData)) {
                richFileBean = new Gson().fromJson(strData, SlideDataBean.class);
            }
        }

        if (!TextUtils.isEmpty(basePath)) {
            if (FileUtils.exists(basePath)) {
                String strData = FileUtils.readText(basePath, "UTF-8").toString();
                if (!TextUtils.isEmpty(strData)) {
                    baseFileBean = new Gson().fromJson(strData, SlideDataBean.class);
                    if (baseFileBean != null && !TextUtils.isEmpty(baseFileBean.getJsonData())) {
                        // Only the base file is decrypted here, keyed by the document's file key.
                        // The shared cache and rich file are used as read.
                        baseFileBean.setJsonData(AesUtils.decrypt(currentDoc.getDocKey(), baseFileBean.getJsonData()));
                    }
                }
            }
        }

        // Merge priority for latestBean: shared cache first, then the rich file, then the base
        // file. A later source replaces it only with a strictly newer timestamp, so ties keep the
        // earlier source.
        if (sharedFileBean != null) {
            latestBean = sharedFileBean;
        }

        if (richFileBean != null) {
            diffVersion = richFileBean.getVer();
            cachedBean = richFileBean;
            if (latestBean == null) {
                latestBean = richFileBean;
            } else {
                if (richFileBean.getTimeStamp() > latestBean.getTimeStamp()) {
                    latestBean = richFileBean;
                }
            }
        }

        if (baseFileBean != null) {
            // diffVersion ends as the larger version of the rich and base files. It stays
            // unchanged when neither is present.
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
            // cachedBean prefers the rich file. In cloud mode the base file wins when the rich
            // file has no position or the base position is larger; otherwise the newer timestamp
            // wins.
            if (cachedBean == null) {
                cachedBean = baseFileBean;
            } else {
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

        if (historyDoc != null) {
            String mKey = "";
            int pos = 0;
            if (TextUtils.isEmpty(historyDoc.getDataKey())) {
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
                if (FileUtils.exists(filePath)) {
                    String strData = FileUtils.readText(filePath, "UTF-8").toString();
                    if (!TextUtils.isEmpty(strData)) {
                        currentSlideData = new Gson().fromJson(strData, SlideDataBean.class);
                        if (currentSlideData != null && !TextUtils.isEmpty(currentSlideData.getJsonData())) {
                            currentSlideData.setJsonData(AesUtils.decrypt(currentDoc.getDocKey(), currentSlideData.getJsonData()));
                        }
                    }
                }
            }
            // The draft key is passed on only at the first slot of each history interval. With an
            // interval of 10, position 11 passes the key (11 % 10 == 1) but 12 passes "". With an
            // interval of 1 the remainder is always 0, so no key is ever passed.
            checkHistoryPosition(pos % SharedExtSlideUtils.getHistoryInterval(this) == 1 ? mKey : "");
        }

        // Cloud documents skip applying local data in cloud mode, and also when no local source
        // was found. Purely local documents always apply.
        if (currentDoc.getServerId() != null && currentDoc.getServerId() > 0L) {
            if (cloudMode) {
                onSaveFinished();
            } else {
                if (latestBean == null) {
                    onSaveFinished();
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
        // Only acts once a history draft has been loaded. Images are decoded before the finish
        // flag is set, so the delayed check sees the final JSON.
        if (currentSlideData != null) {
            if (!TextUtils.isEmpty(currentSlideData.getJsonData())) {
                currentSlideData.setJsonData(decodeImages(currentSlideData.getJsonData()));
            }
            finishFlag = true;
            handler.sendEmptyMessageDelayed(MSG_FINISH_CHECK, 150L);
        }
    }

    // --- Mkey fetch ---

    public final void fetchMkeyData(final String key) {
        // An empty key sends no request.
        if (TextUtils.isEmpty(key)) return;

        // Prefer the backup base URL from the Huawei token, else the stored one
        HuaweiTokenBean t = HuaweiObsUtils.getToken(this, "data", false, false);
        String backupsBaseUrl = SharedObsUtils.getBackupsBaseUrl(this);
        String storageUrl = backupsBaseUrl;
        // The token's backup URL overrides the stored one only when it is non-empty.
        if (t != null && t.getBackups() != null && !TextUtils.isEmpty(t.getBackups().getBaseUrl()))
            storageUrl = t.getBackups().getBaseUrl();

        // No separator is inserted after storageUrl, so the base URL has to end with one.
        String url = storageUrl + "data.mkey/" + accountToken + "/" + key + ".JSON";
        enqueueMkeyRequest(obsService.getFile(url, new HashMap<>()), "MKEYDATA");
    }

    // --- Apply loaded data ---

    public final void applyLoadedData() {
        if (cachedBean != null) {
            if (cloudMode) {
                // In cloud mode the cached bean becomes the base only with a positive position. A
                // missing or zero position leaves baseData unset.
                if (cachedBean.getPos() != null && cachedBean.getPos() > 0L) {
                    baseData = copySlideData(cachedBean);
                }
            } else {
                baseData = copySlideData(cachedBean);
            }

            // A cached bean newer than the latest becomes the latest, and the document is marked
            // as not synced.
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
                // This call rebuilds imageIds, so it must run before addHistoryFiles reads that
                // list.
                baseData.setJsonData(rewriteImageSources(baseData.getJsonData(), false));
            }
            historyData = copySlideData(baseData);
            addHistoryFiles(imageIds);
        }

        if (latestBean != null && !TextUtils.isEmpty(latestBean.getJsonData())) {
            latestBean.setJsonData(decodeImages(latestBean.getJsonData()));
        }

        loaded = true;

        // History viewing defers to the finish check; otherwise the latest data goes to the web at
        // once.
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
                String file = "data.diff/" + BaseExtSlideActivity.getDocName(BaseExtSlideActivity.this) + "/" + currentDoc.getDocKey() + ".DIFF";
                // Resume offset is the cached slide's position, or 0 when there is none, which
                // means the whole diff is fetched.
                final long offset = getCachedSlide(BaseExtSlideActivity.this) != null && getCachedSlide(BaseExtSlideActivity.this).getPos() != null ? getCachedSlide(BaseExtSlideActivity.this).getPos() : 0L;
                // The range starts one byte before the cached position, so the reply always
                // repeats that byte. Example: cached position 120 requests from byte 119 to the
                // end.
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
                                    String diffData = new String(bos.toByteArray());
                                    if (!TextUtils.isEmpty(diffData)) {
                                        // With offset 0 the whole diff file was fetched, and any
                                        // non-empty content is loaded.
                                        if (offset == 0L) {
                                            valid = true;
                                            forwardLoadPage(BaseExtSlideActivity.this, diffData);
                                        } else {
                                            // Only the repeated byte came back, so nothing was
                                            // added since the cached position and the save and
                                            // sync are finished.
                                            if (diffData.length() == 1) {
                                                valid = true;
                                                forwardSaveEvent(BaseExtSlideActivity.this);
                                                forwardSyncDone(BaseExtSlideActivity.this);
                                            } else {
                                                // The repeated byte followed by a comma marks
                                                // appended diff records. Any other shape counts as
                                                // invalid.
                                                if (diffData.indexOf(",") == 1) {
                                                    valid = true;
                                                    forwardLoadPage(BaseExtSlideActivity.this, diffData);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // Exceptions are swallowed above so every unreadable or unrecognized reply
                        // ends here as a load error.
                        if (!valid) {
                            showDataLoadError();
                        }
                    }

                    @Override
                    public void onUploadFailure(int code, OSSRequest request, Exception exception) {
                        // 403 resets state. 504 counts as "no diff yet" only for a full fetch; on
                        // a resumed fetch it is an error.
                        if (code == 403) {
                            applyReset(BaseExtSlideActivity.this);
                        } else if (code == 504) {
                            if (offset == 0L) {
                                forwardSyncDone(BaseExtSlideActivity.this);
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

        // Input shorter than 5 characters is treated as empty. Retry codes 1, 3, 4 and 5 finish
        // the pending save, and the counter always returns to 0.
        if (TextUtils.isEmpty(data) || data.length() < 5) {
            if (retryCount == MODE_READONLY || retryCount == MODE_LOCAL || retryCount == MODE_DOWNLOAD || retryCount == 5) {
                finishPendingSave();
            }
            retryCount = 0;
            handler.sendEmptyMessageDelayed(40003, 50L);
            return;
        }

        // Once an input is accepted, later inputs are ignored here while inputAccepted stays true.
        if (inputAccepted) return;

        currentFileKey = data;
        inputAccepted = true;
        final String mKey = data;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(currentDoc.getDocKey())) {
                    // An empty key result skips storing and forwarding, but retryCount is still
                    // reset below.
                    String targetStr = buildKey(BaseExtSlideActivity.this, mKey, true);
                    if (!TextUtils.isEmpty(targetStr)) {
                        setLoadedSlideData(BaseExtSlideActivity.this, new SlideDataBean());
                        getBaseSlide(BaseExtSlideActivity.this).setJsonData(targetStr);
                        // Timestamps are in seconds to match the other beans' timeStamp values.
                        // Example: 12,345 ms gives 12.
                        getBaseSlide(BaseExtSlideActivity.this).setTimeStamp(System.currentTimeMillis() / 1000L);
                        // The disk cache is written unless a history entry is being viewed with
                        // retryCount 0.
                        if (getHistoryDoc(BaseExtSlideActivity.this) == null || getRetryCount(BaseExtSlideActivity.this) != 0) {
                            DiskLruCacheUtils.write(BaseExtSlideActivity.this, currentDoc.getDocKey(), new Gson().toJson(getBaseSlide(BaseExtSlideActivity.this)));
                        }
                        // Codes 1 through 5 refresh history and view in place; any other value
                        // ends in the share path. Code 2 is included here but not in the
                        // short-input check.
                        if (getRetryCount(BaseExtSlideActivity.this) != MODE_READONLY && getRetryCount(BaseExtSlideActivity.this) != MODE_LOCAL && getRetryCount(BaseExtSlideActivity.this) != MODE_DOWNLOAD && getRetryCount(BaseExtSlideActivity.this) != 2 && getRetryCount(BaseExtSlideActivity.this) != 5) {
                            forwardFinishShare(BaseExtSlideActivity.this);
                        } else {
                            forwardRefreshHistory(BaseExtSlideActivity.this);
                            forwardRefreshView(BaseExtSlideActivity.this);
                        }
                    }
                }
                setRetryCount(BaseExtSlideActivity.this, 0);
            }
        }).start();

        handler.sendEmptyMessageDelayed(40002, 20L);
    }

    // --- Counting helpers ---

    public final int countUnchecked() {
        // Counts entries flagged false. A null map gives 0.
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
        // Empty input is returned unchanged, and malformed JSON returns "". Otherwise the result
        // is always a rebuilt JSON array string.
        if (TextUtils.isEmpty(json)) return json;
        StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        try {
            JSONArray jsonArray = new JSONArray(json);
            // The chosen id list is cleared on every call, so it holds only the images of the
            // latest call.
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
                    // Pages without an elements key are copied as they are.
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
                            if (jsonElement.has("type") && jsonElement.getString("type").equals("image")) {
                                String imgId = jsonElement.has("id") ? jsonElement.getString("id") : "";
                                String remoteUrl = jsonElement.has("src") ? jsonElement.getString("src") : "";
                                if (!TextUtils.isEmpty(imgId)) {
                                    if (imgId.endsWith(".BASE64")) {
                                        String bareId = imgId;
                                        // A "TC" prefix is cut up to the first dot and the suffix
                                        // is kept. Example: "TC3.abc.BASE64" becomes "abc.BASE64".
                                        if (bareId.startsWith("TC")) {
                                            bareId = bareId.substring(bareId.indexOf(".") + 1);
                                        }
                                        if (!TextUtils.isEmpty(remoteUrl)) {
                                            // Placeholder images are dropped
                                            if (remoteUrl.equals("http://cdn.example/icon/loading_transparent.png")) {
                                                // Stepping j and el back lets the element that
                                                // shifts into slot j be examined next without
                                                // running past the shrunken array.
                                                jsonElements.remove(j);
                                                j--;
                                                el--;
                                            } else {
                                                // The src is dropped for stored images, so only the
                                                // id reaches the output.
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
                                            // A source under cacheDir becomes a stored image. With
                                            // cacheDir "/c/" and src "/c/img1", the id becomes
                                            // "img1.BASE64" and "img1" is recorded.
                                            if (remoteUrl.startsWith(cacheDir)) {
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
                                                // Lookup order is cachedUrlMap by id, then by the
                                                // MD5 of the URL, then the selected map by id. With
                                                // no match the src stays unchanged and the id is not
                                                // recorded.
                                                String urlHash = MD5Utils.md5(remoteUrl);
                                                Map<String, String> refMap = useBase64ImageMap ? base64ImageMap : fallbackUrlMap;
                                                if (cachedUrlMap != null && cachedUrlMap.containsKey(imgId)) {
                                                    jsonElement.put("src", cachedUrlMap.get(imgId));
                                                } else if (cachedUrlMap != null && cachedUrlMap.containsKey(urlHash)) {
                                                    jsonElement.put("src", cachedUrlMap.get(urlHash));
                                                } else if (refMap != null && refMap.containsKey(imgId)) {
                                                    jsonElement.put("src", refMap.get(imgId));
                                                }
                                            }
                                        } else {
                                            // Image elements with a non-stored id and no src are
                                            // dropped.
                                            jsonElements.remove(j);
                                            j--;
                                            el--;
                                        }
                                    }
                                } else {
                                    // Image elements without an id are always dropped.
                                    jsonElements.remove(j);
                                    j--;
                                    el--;
                                }
                            }
                        }
                    } else {
                        // An empty elements array is removed from the page entirely.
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
            // currentFileKey tracks the last JSON sent to the web, the same field onTextChanged
            // writes.
            currentFileKey = currentSlideData.getJsonData();
        }
        sendToWeb("json", data);
    }

    /**
     * Compares the loaded draft's position with the history entry's position. A match restores it;
     * otherwise the diff is downloaded, or the draft is loaded by key.
     */
    public final void checkHistoryPosition(String key) {
        if (historyDoc == null) return;
        // An entry with a zero position accepts only a draft at position 0; anything else is a
        // load error.
        if (historyDoc.getPos() == null || historyDoc.getPos() == 0L) {
            if (currentSlideData == null) {
                showDataLoadError();
            } else {
                long pos = currentSlideData.getPos() != null ? currentSlideData.getPos() : 0L;
                if (pos == historyDoc.getPos()) {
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
                    // A draft ahead of the entry is discarded before downloading. A draft behind
                    // it is kept.
                    currentSlideData = null;
                    downloadDiffData();
                } else {
                    downloadDiffData();
                }
            } else {
                // The key is non-empty only at an interval boundary; otherwise the data comes from
                // the diff.
                if (!TextUtils.isEmpty(key)) {
                    loadHistoryData(key);
                } else {
                    downloadDiffData();
                }
            }
        }
    }

    public final void sendLatestToWeb() {
        Map data = new HashMap<>();
        data.put("title", currentDoc.getTitle());
        if (latestBean != null) {
            data.put("data", latestBean.getJsonData());
            currentFileKey = latestBean.getJsonData();
        }
        sendToWeb("json", data);
    }
}
