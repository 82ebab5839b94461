package cc.norsavio.slideextlib.activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.difflib.utils.DiffUtils;
import cc.norsavio.doc.base.event.SaveEventMsg;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.slidelib.bean.AIGCBean;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.MD5Utils;

import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseExtSlideActivity extends BaseSlideActivity implements OnPermissionDeniedListener {

    //region MODE - 基础数据
    public static final int MODE_DOWNLOAD = 3;
    /**
     * These values are also compared against retryCount in saveSlideData, where 3 marks a finished
     * download and 4 an effective edit.
     */
    public static final int MODE_READONLY = 4;
    //endregion

    //region JSON - JSON数据
    public ObjectMapper jsonMapper;
    /**
     * Cached parse of historyData, cleared whenever the snapshot is replaced.
     */
    public JsonNode historyNode;
    public JsonNode contentJsonNode;
    //endregion

    //region PATH - 文件目录
    public String pdfDir;
    public String cacheDir;
    public String accountToken;
    public String hashedImageDir;
    //endregion

    //region IMAGES - 图片列表
    public List<String> imageIds;
    public List<String> failedPaths;
    /**
     * Keyed by the MD5 of the image URL.
     */
    public Map<String, List<String>> fileListByKey;
    public Map<String, String> base64ImageMap;
    public Map<String, String> fallbackUrlMap;
    public Map<String, String> cachedUrlMap;
    //endregion

    //region DOCUMENT(DATA) - 文档、文档历史、数据
    public long docId;
    public int diffVersion;
    public Boolean diffChanged;
    public NorsavioDoc currentDoc;
    public SlideDataBean baseData;
    public SlideDataBean baseSlide;
    public SlideDataBean cachedBean;
    public SlideDataBean currentSlideData;

    /**
     * 编辑轨迹临时存放
     */
    public SlideDataBean historyData;
    //endregion

    //region bean(AIGC) - AIGC
    public AIGCBean aigcBean;
    //endregion

    //region 开关
    public Boolean dismissible;

    /**
     * 有效编辑
     */
    public Boolean edited;

    /**
     * 下载完毕
     */
    public Boolean downloadDone;

    public Boolean downloading;

    /**
     * key 标记
     */
    public Map<String, Boolean> keyFlags;

    /**
     * 网盘模式
     */
    public boolean cloudMode;

    public int retryCount;
    //endregion

    //region 异步消息通知Handler
    public Handler handler;
    //endregion

    //region LocalUrl - 展示图片
    public final void addLocalUrl(String key, String url) {
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(url)) {
            return;
        }
        if(fallbackUrlMap == null) {
            fallbackUrlMap = new HashMap<>();
        }
        // The first value wins. Later URLs for the same key are ignored, and empty keys or URLs
        // are dropped.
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
        // The first value wins, the same as addLocalUrl.
        if(!cachedUrlMap.containsKey(key)) {
            cachedUrlMap.put(key, url);
        }
    }

    public final void onImageDownloaded(BaseDownloadTask task, Boolean failed) {
        if (task == null || task.getTag() == null) {
            return;
        }
        try {
            String key = task.getTag().toString();
            String url = task.E();
            String downloadPath = task.d();
            if (TextUtils.isEmpty(key)) {
                return;
            }
            if (!failed) {
                String urlHash = MD5Utils.md5(url);
                // Files are named by the MD5 of the URL plus its extension, so one URL is copied
                // only once however many elements use it.
                String localPath = hashedImageDir + urlHash + ImgUtils.getExtension(task.E());
                if (!FileUtils.exists(localPath)) {
                    FileUtils.copyFile(downloadPath, localPath);
                }
                if (dismissible) {
                    cacheImageFromFile(localPath, urlHash, key);
                } else {
                    cacheDataImageFromFile(localPath, urlHash, key);
                }
                //同一图片被多处引用时，逐一更新
                List<String> itemKeys = fileListByKey.get(urlHash);
                if (itemKeys != null && itemKeys.size() > 0) {
                    // dismissible chooses base64ImageMap or cachedUrlMap. A missing entry gives
                    // null, which addDataUrl ignores.
                    String mappedUrl = (dismissible.booleanValue() ? base64ImageMap : cachedUrlMap).get(key);
                    for (String itemKey : itemKeys) {
                        updateImagePath(itemKey, localPath);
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

    @Override
    public void onWebAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Handling runs on the UI thread because it finishes the activity and opens dialogs.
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
                    // With a history document open, back only closes. It also closes without
                    // saving when not syncing and already saved. Otherwise it saves first.
                    if (BaseExtSlideActivity.getHistoryDoc(BaseExtSlideActivity.this) != null) {
                        finish();
                        return;
                    } else if (!BaseExtSlideActivity.getSyncing(BaseExtSlideActivity.this) && currentDoc.isSaved()) {
                        finish();
                        return;
                    } else {
                        saveOrExport(MODE_READONLY);
                        return;
                    }
                } else if (action.equals("loaded")) {
                    BaseExtSlideActivity.getMessageHandler(BaseExtSlideActivity.this).sendEmptyMessageDelayed(40001, 100);
                } else if (action.equals("loadslided")) {
                    BaseExtSlideActivity.getMessageHandler(BaseExtSlideActivity.this).sendEmptyMessageDelayed(40009, 10);
                } else if (action.equals("more")) {
                    onLoadFinished();
                } else if (action.equals("restore")) {
                    //是否还原历史
                    showRestoreDialog();
                }
            }
        });
    }

    public void routeUpdate(long pos, String key) {
        // In cloud mode the backup is fetched only when there is no local position or it is older
        // than pos. Example: cached 50, pos 60 fetches; cached 60 downloads diffs.
        if (cloudMode) {
            if(cachedBean != null && cachedBean.getPos() != null) {
                if (!TextUtils.isEmpty(key) && cachedBean.getPos() < pos) {
                    //备份点较新，拉取备份
                    fetchMkeyData(key);
                } else {
                    //其余情况，正常下载
                    downloadDiffData();
                }
            } else {
                if (!TextUtils.isEmpty(key)) {
                    //本地没有数据，拉取备份
                    fetchMkeyData(key);
                } else {
                    //没有备份，正常下载
                    downloadDiffData();
                }
            }
        } else { //文件模式
            // In file mode any backup key is fetched.
            if (!TextUtils.isEmpty(key)) {
                fetchMkeyData(key);
            } else {
                //没有备份，正常下载
                downloadDiffData();
            }
        }
    }

    public final void putBoolState(String key, Boolean value) {
        if(TextUtils.isEmpty(key)) {
            return;
        }
        if(keyFlags == null) {
            keyFlags = new HashMap<>();
        }
        if(!keyFlags.containsKey(key) || keyFlags.get(key) != value) {
            keyFlags.put(key, value);
        }
    }

    public final void processImage(String path) {
        if(TextUtils.isEmpty(path)) {
            return;
        }

        //截取出缓存目录最后存在的index
        int index = path.lastIndexOf(cacheDir);

        String imageKey;

        // Inside cacheDir the key is the rest of the path after its last occurrence. Example:
        // cacheDir "/c/" and path "/c/a/b.webp" give "a/b.webp".
        if(index > -1) {
            //位于缓存目录下，直接截取出剩余的部分
            imageKey = path.substring(index + cacheDir.length());
        } else {
            //不在缓存目录下，生成新的imageKey并转存到缓存目录
            imageKey = KeyUtils.generateKey("SLIDE", ".WEBP");
            String targetPath = cacheDir + imageKey;
            // An old file at the target is removed so the conversion writes fresh output.
            if (FileUtils.exists(targetPath)) {
                FileUtils.delete(targetPath);
            }
            // A failed conversion stops before anything is inserted.
            if (!ImgUtils.convertImage(path, targetPath)) {
                showImageError();
                return;
            }
            path = targetPath;
        }

        //替换已选中且有宽高的图片元素，否则插入新图片
        if ((replaceMode && selectedElement != null && !TextUtils.isEmpty(selectedElement.getType()) && selectedElement.getType().equals("image")) && selectedElement.getWidth() > 0 && selectedElement.getHeight() > 0) {
            // Element keys carry a ".BASE64" suffix, which decodeImageAsync strips for file names.
            // In cloud mode a loading image is shown until loadEncryptedImage finishes.
            replaceImage(imageKey + ".BASE64", cloudMode ? "http://static.example/icon/loading_transparent.png" : path);
        } else {
            insertImage(imageKey + ".BASE64", path);
            if (!cloudMode) {
                scheduleDownload(imageKey, 800);
            }
        }
        cacheBase64Image(path, imageKey);
        if (cloudMode) {
            loadEncryptedImage(imageKey);
        }
    }

    public final void decodeImageAsync(final String path, final String key) {
        if(TextUtils.isEmpty(path) || !FileUtils.exists(path)) {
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

                // The text up to and including the first comma is kept as the header. Only the
                // rest is decrypted with the document key. Example: "data:image/webp;base64,XYZ"
                // keeps "data:image/webp;base64," and decrypts XYZ.
                int index = content.indexOf(",");

                //存在数据内容
                if (index > -1) {

                    header = content.substring(0, index + 1);
                    base64Data = content.substring(index + 1);
                    if (!TextUtils.isEmpty(base64Data)) {
                        String decodeDts = AesUtils.decrypt(currentDoc.getDocKey(), base64Data);
                        if (!TextUtils.isEmpty(decodeDts)) {
                            builder.append(header).append(decodeDts);
                            //展示数据
                            if(BaseExtSlideActivity.getImageCached(BaseExtSlideActivity.this)) {
                                BaseExtSlideActivity.applyPathPair(BaseExtSlideActivity.this, key, builder.toString());
                            }
                            filename = BaseExtSlideActivity.getCompressDir(BaseExtSlideActivity.this) + key.replace(".BASE64", "");
                            FileUtils.writeFile(BaseExtSlideActivity.getBase64DataDir(BaseExtSlideActivity.this) + key, builder.toString(), false);
                            try {
                                // The decrypted text is itself base64. Its bytes go to the
                                // compress dir under the key without ".BASE64".
                                byte[] fp = Base64.decode(decodeDts, Base64.DEFAULT);
                                FileOutputStream fos = new FileOutputStream(new File(filename));
                                fos.write(fp);
                                fos.close();
                                BaseExtSlideActivity.forwardSaveSlide(BaseExtSlideActivity.this, key, filename);
                                //展示数据
                                if(!BaseExtSlideActivity.getImageCached(BaseExtSlideActivity.this)) {
                                    BaseExtSlideActivity.forwardCopyFile(BaseExtSlideActivity.this, filename, key.replace(".BASE64", ""));
                                }
                            } catch (Exception e) {
                            }

                        } else {
                            // If decryption gives nothing, the placeholder is shown instead.
                            if(BaseExtSlideActivity.getImageCached(BaseExtSlideActivity.this)) {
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

    public final void addHistoryFiles(List<String> paths) {
        if(failedPaths == null) {
            failedPaths = new ArrayList<>();
        }
        if (paths != null && paths.size() > 0) {
            for (String p : paths) {
                if(!TextUtils.isEmpty(p)) {
                    // Empty paths are skipped and duplicates kept out. The list is created even
                    // when paths is null.
                    if (!failedPaths.contains(p)) {
                        failedPaths.add(p);
                    }
                }
            }
        }
    }

    public final void restoreFromDiff(String diffData) {
        if(TextUtils.isEmpty(diffData)) {
            return;
        }
        // A JSON parse error ends the restore without an error dialog. Position fields already set
        // on currentSlideData stay as set.
        try {
            long dataPos = 0;
            if(currentSlideData != null && currentSlideData.getPos() != null) {
                dataPos = currentSlideData.getPos();
            }
            List<Map<String, Object>> paths = normalizeSegments(decryptSegments(diffData));
            if (paths == null || paths.size() == 0) {
                showDataLoadError();
                return;
            }
            //首次有效数据位置
            long valid = Double.valueOf(paths.get(0).get("p").toString()).longValue();
            if(dataPos == 0 && valid != dataPos) {
                showDataLoadError();
                return;
            }
            if(dataPos > 0 && valid != dataPos) {
                //合并异常，直接重新下载一份
                currentSlideData = null;
                reloadDiffData();
                return;
            }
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
                // At position 0 the first segment's "d" is a whole document, not a patch. At least
                // one top-level node must pass Y0 for "id" or "elements", or loading is refused.
                if (!paths.get(0).containsKey("d")) {
                    showDataLoadError();
                    return;
                }
                String baseData = paths.get(0).get("d").toString();
                //必须包含有效数据
                if (TextUtils.isEmpty(baseData)) {
                    showDataLoadError();
                    return;
                }
                root = jsonMapper.readTree(baseData);
                Boolean dataValid = false;
                for (JsonNode node : root) {
                    if (node.Y0("id") || node.Y0("elements")) {
                        dataValid = true;
                        break;
                    }
                }
                if (!dataValid) {
                    showDataLoadError();
                    return;
                }
                //开始移除初始数据，进行合并处理
                paths.remove(0);
            } else {
                // With local data, patching starts from cachedBean's JSON, while dataPos comes
                // from currentSlideData.
                root = jsonMapper.readTree(cachedBean.getJsonData());
            }
            if (root == null) {
                showDataLoadError();
                return;
            }
            //开始合并数据
            if (paths.size() > 0) {
                for (Map<String, Object> o : paths) {
                    if (o != null) {
                        if (o.containsKey("d")) {
                            root = DiffUtils.patch(root, o.get("d").toString());
                        }
                    }
                }
            }
            currentSlideData.setJsonData(root.toString());
            saveHistoryDraft();
            restoreFromHistory();
        } catch (JsonProcessingException e) {
        }
    }

    public final void checkDiffChanged() {
        // Once true, the flag stays true until saveSlideData clears it after a save with no diff.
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
            // contentJsonNode is a cached parse of baseData that is reused, so it has to be
            // cleared whenever baseData is replaced.
            if (contentJsonNode == null) {
                contentJsonNode = jsonMapper.readTree(baseData.getJsonData());
            }
            if (!TextUtils.isEmpty(DiffUtils.diff(contentJsonNode, baseSlide.getJsonData()))) {
                diffChanged = Boolean.TRUE;
            } else {
                diffChanged = Boolean.FALSE;
            }
        } catch (JsonProcessingException e) {
        }
    }

    public final void uploadDiff(AliOssStsTokenBean tokenBean, String diffData, final long offset) {
        if(tokenBean == null || TextUtils.isEmpty(diffData)) {
            return;
        }
        // Keys d, p, t and v match the ones restoreFromDiff reads. "p" is the base position, or 0
        // when there is no base. "v" is one past diffVersion.
        Map<String, Object> diffMap = new HashMap<String, Object>();
        diffMap.put("d", diffData);
        diffMap.put("p", baseData != null && baseData.getPos() != null ? baseData.getPos().longValue() : 0L);
        diffMap.put("t", baseSlide.getTimeStamp());
        diffMap.put("v", diffVersion + 1);
        String uploadKey = "data.diff/" + accountToken + "/" + currentDoc.getDocKey() + ".DIFF";
        String diffDataJson = new Gson().toJson(diffMap);
        diffDataJson = AesUtils.encrypt(currentDoc.getDocKey(), diffDataJson);
        // Records are appended to one object per account and document. Every record after offset 0
        // is prefixed with a comma, so the object grows as a comma-separated list of encrypted
        // records.
        AliOssUtils.appendUpload(this, "data", tokenBean, uploadKey, ((offset > 0 ? "," : "") + diffDataJson).getBytes(StandardCharsets.UTF_8), offset, new OSSResultHandleCallback() {
            @Override
            public void onUploadFailure(int httpCode, OSSRequest request, Exception e) {
                // Only 403 shows a dialog, but every failure still calls onUploadFinished so the
                // next step runs.
                if (httpCode == 403) {
                    showAlertDialog("网络提示",
                            "请检查您的网络是否畅通",
                            "",
                            "确定",
                            Color.parseColor("#282828"),
                            true);
                }
                //上传结束，通知下一步操作
                onUploadFinished();
            }

            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                // A non-null result goes to applyElapsedTime with its k() value, and
                // onUploadFinished is not called here. Only a null result calls it directly.
                AppendObjectResult appendObjectResult = (AppendObjectResult) result;
                if (appendObjectResult != null) {
                    BaseExtSlideActivity.applyElapsedTime(BaseExtSlideActivity.this, appendObjectResult.getNextPosition());
                } else {
                    onUploadFinished();
                }
            }
        });
    }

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
            }
        } else {
            // Without a base document the whole JSON is stored as the diff.
            diffData = baseSlide.getJsonData();
        }
        if (!TextUtils.isEmpty(diffData)) {
            DaoManager.getInstance(this).updateDocSaved(docId, false);
            // Only codes 1, 3, 4 and 5 write or upload. Other values mark the document unsaved and
            // stop there.
            if (retryCount == MODE_READONLY || retryCount == 1 || retryCount == MODE_DOWNLOAD || retryCount == 5) {
                if (retryCount == MODE_READONLY || retryCount == 5) {
                    //触发有效编辑
                    edited = true;
                }
                if (retryCount == MODE_DOWNLOAD) {
                    downloadDone = true;
                }
                if (!cloudMode) {
                    //存储DIFF文件
                    saveSlideJson();
                } else {
                    startUpload(diffData);
                }
            }
        } else {

            DaoManager.getInstance(this).updateDocSaved(docId, true);

            if (retryCount == MODE_READONLY) {
                edited = true;

                // A history snapshot is taken only when none exists, its length differs, or
                // diffNodes finds a difference.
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
                        JsonNode historyDiffNode = DiffUtils.diffNodes(historyNode, contentJsonNode);
                        if(historyDiffNode != null && historyDiffNode.size() > 0) {
                            saveHistory = true;
                        }
                    } catch (JsonProcessingException e) {
                    }
                }

                if (saveHistory) {
                    historyData = copySlideData(baseData);
                    addHistoryFiles(imageIds);
                    // Cleared so the next comparison parses the new snapshot instead of the old
                    // one.
                    historyNode = null;
                    postSaveEvent(SaveEventMsg.Type.HISTORY);
                }
            }
            if (retryCount == 5) {
                edited = true;
            }
            if (retryCount == MODE_DOWNLOAD) {
                downloadDone = true;
            }
            // Reaching here means nothing is pending, so the sticky diffChanged flag is reset and
            // message 40005 is posted.
            diffChanged = false;
            downloading = false;
            handler.sendEmptyMessageDelayed(40005, 50);
        }
    }
}
