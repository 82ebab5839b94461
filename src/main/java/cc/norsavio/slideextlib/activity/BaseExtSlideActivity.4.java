package cc.norsavio.slideextlib.activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioHistoryDoc;
import cc.norsavio.doc.base.event.SaveEventMsg;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.slideextlib.R;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.viewlib.view.PermissionView;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseExtSlideActivity extends BaseSlideActivity implements OnPermissionDeniedListener {


    public static final int MODE_DEFAULT = 2;

    /**
     * 加载动效
     */
    public LoadingPopupView loadingPopup;

    public Boolean downloading;

    public Handler handler;

    public BasePopupView popupView;

    public String draftDir;

    public Map<String, String> base64ImageMap;

    public Map<String, Boolean> downloadFlags;

    public Map<String, String> elementJsonCache;

    public Boolean downloadDone;

    public NorsavioHistoryDoc historyDoc;
    public ShareDocView shareDocView;

    public int currentIndex = -1;

    public List<SlideOutlineBean> outlineList;
    public SlideDataBean currentSlideData;
    public SlideDataBean latestBean;

    public String dataDir;

    public long docId;

    public Boolean dismissible;

    public SlideDataBean baseSlide;

    public SlideDataBean baseData;

    public SlideDataBean cachedBean;

    public NorsavioDoc currentDoc;

    public List<String> imageIds;

    public List<String> base64ImageIds;

    public List<String> failedPaths;

    public PermissionView permissionView;

    public String imageCacheDir;

    public String base64CacheDir;

    public String base64PdfDir;

    public String base64AesDir;

    public int diffVersion;

    public String hashedImageDir;

    /**
     * Records which ".BASE64" image keys of the current document are no longer referenced, so they
     * can be removed later. The list is kept in the disk cache under "img_slide_del_ids_key" as
     * one entry per document key. Requires currentDoc to be non-null whenever either map has
     * entries.
     */
    public final void saveDeletedImageIds() {
        // downloadFlags only affects this early return; its keys are never added to the delete
        // list.
        if ((base64ImageMap == null || base64ImageMap.keySet().size() == 0)
                && (downloadFlags == null || downloadFlags.keySet().size() == 0)) {
            return;
        }
        List<String> deleteIds = new ArrayList<>();
        if (base64ImageMap != null && base64ImageMap.keySet().size() > 0) {
            for (String key : base64ImageMap.keySet()) {
                // Only keys ending in ".BASE64" are candidates. A key still listed in
                // base64ImageIds, imageIds or failedPaths is kept.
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
        // Ids saved by an earlier call for the same document are merged in, unless they have
        // become referenced again. A duplicate is added only once.
        if (arrayList.size() > 0) {
            int len = arrayList.size();
            for (int a = 0; a < len; a++) {
                Map<String, Object> hash = arrayList.get(a);
                if (hash == null) {
                    continue;
                }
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
                // Removing while iterating by index is only sound because the loop breaks right
                // after. The merged entry is appended below, so each document keeps one entry.
                arrayList.remove(a);
                break;
            }
        }
        Map<String, Object> hash = new HashMap<>();
        hash.put("key", currentDoc.getDocKey());
        hash.put("ids_key", deleteIds);
        arrayList.add(hash);
        DiskLruCacheUtils.write(this, "img_slide_del_ids_key", new Gson().toJson(arrayList));
    }

    /**
     * The previous position becomes the new "prev" value, falling back to 0 when baseData or its
     * position is missing. The DAO is updated before the JSON is rewritten.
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
     * cache, posts a change event and sends message 40005 after 150 ms. Needs currentDoc and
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
        FileUtils.writeFile(filePath, new Gson().toJson(baseSlide), false);
        refreshSlideCache();
        postSaveEvent(SaveEventMsg.Type.CHANGE);
        downloading = false;
        handler.sendEmptyMessageDelayed(40005, 150);
    }

    /**
     * Proceeds only when every outline's k and mk key (when not empty) has non-empty JSON in
     * elementJsonCache. Outlines with empty keys and null entries do not block it. When ready,
     * pending message 40010 is cancelled and applyClearState runs off the main thread.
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
            handler.removeMessages(40010);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    applyClearState(BaseExtSlideActivity.this);
                }
            }).start();
        }
    }

    /**
     * Builds one JSON array of slides for the web side. eIndex is a single counter across the
     * whole deck and is appended to every id so ids stay distinct. For example, with eIndex 0, a
     * slide whose mk has elements "a","b" and which has its own element "c" gets "a0","b1","c2".
     * The slide id gets suffix 3, and the next slide starts at 4. Skipped outlines still advance
     * the counter.
     */
    public final void mergeSlideElements() {
        if (outlineList == null || outlineList.size() == 0) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            int eIndex = 0;
            for (SlideOutlineBean vo : outlineList) {
                if (vo == null || TextUtils.isEmpty(vo.getK())) {
                    eIndex++;
                    continue;
                }
                String json = elementJsonCache.get(vo.getK());
                JSONObject obj = new JSONObject(json);
                JSONArray elements = null;
                JSONArray menuElements = new JSONArray();
                // A missing or empty "elements" field leaves the slide with only the mk elements.
                if (obj.has("elements") && !TextUtils.isEmpty(obj.getString("elements"))) {
                    elements = new JSONArray(obj.getString("elements"));
                }
                if (!TextUtils.isEmpty(vo.getMk())) {
                    String outlineJson = elementJsonCache.get(vo.getMk());
                    if (!TextUtils.isEmpty(outlineJson)) {
                        JSONObject mkObj = new JSONObject(outlineJson);
                        // The mk background replaces the slide's own background.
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
                                        temp.put("id", temp.getString("id") + eIndex);
                                    }
                                    // mk elements are put into the array before the slide's own
                                    // elements.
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
            latestBean.setJsonData(encryptJsonData(array.toString()));
            sendLatestToWeb();
        } catch (JSONException e) {
            deleteDocument();
        }
    }

    /**
     * Returns the saved file path when saving succeeds, otherwise the base64 string. An empty
     * encoding is returned unchanged, and nothing is registered for it.
     */
    public final String resolveImageData(String key, String filePath) {
        String base64 = encodeImageFile(filePath);
        if (TextUtils.isEmpty(base64)) {
            return base64;
        }
        String img = saveBase64ToFile(base64);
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
        // The draft reuses the history's mark as its file name. A newly generated mark is written
        // back only when the history had none. The JSON is encrypted with the document key on a
        // copy, so currentSlideData keeps its plain text.
        if (currentSlideData != null && historyDoc != null) {
            String key;
            if (!TextUtils.isEmpty(historyDoc.getDataKey())) {
                key = historyDoc.getDataKey();
            } else {
                key = KeyUtils.generateKey("MARK");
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
        loadingPopup = new XPopup.Builder(this)
                .N(false)
                .O(false)
                .asLoading("加载中...", LoadingPopupView.Style.Spinner);
        this.shareDocView = new ShareDocView(this);
    }

    /**
     * Shallow copy: the strings themselves are shared. A null list gives null.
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
     * The local copy is named by the MD5 of the source path plus its extension. Its data URL is
     * registered under the MD5 of that new path even when the file does not exist yet. dismissible
     * chooses which base64 cache is read and filled.
     */
    public final String resolveLocalImage(String cover, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        String md5 = MD5Utils.md5(filePath);
        String newPath = hashedImageDir + md5 + ImgUtils.getExtension(filePath);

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
        // Without a local copy, the remote path is used as is.
        useRemoteImage(cover, filePath);
        return filePath;
    }

    public final void sendImageMessage(String id, String result) {
        Map msg = new HashMap<>();
        msg.put("id", id);
        msg.put("key", "src");
        msg.put("data", result);
        // Sent 50 ms later instead of immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendElementUpdate("image", msg);
            }
        }, 50);
    }

    /**
     * Copies field references only; a null source gives null.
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
     * Maps a ".BASE64" key to a local image file. For example, "TC1.abc.png.BASE64" becomes
     * "abc.png". A "TC" key without a dot keeps its whole text, because indexOf gives -1 and
     * substring(0) returns the string.
     */
    public final String resolveBase64Image(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        String key = value.replace(".BASE64", "");
        if (key.startsWith("TC")) {
            key = key.substring(key.indexOf(".") + 1);
        }
        String filePath = imageCacheDir + key;
        String result;
        if (dismissible) {
            result = readImageBase64(key);
        } else {
            result = readMkeyBase64(key);
        }
        // A cached data URL is registered before the file check, whichever branch follows.
        if (!TextUtils.isEmpty(result)) {
            if (dismissible) {
                cacheFileUrl(key + ".BASE64", result);
            } else {
                addLocalUrl(key + ".BASE64", result);
            }
        }
        // An existing file wins; its base64 cache is built only when nothing was cached.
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
                // The cached value must be a data URL with a comma before the payload. Otherwise
                // rows[1] throws, and the exception is swallowed.
                String[] rows = result.split(",");
                byte[] binaryData = Base64.decode(rows[1], Base64.DEFAULT);
                FileOutputStream output = new FileOutputStream(new File(filePath));
                output.write(binaryData);
                output.close();
                return filePath;
            } catch (Exception e) {
                // falls back to the encrypted cache below
            }
        }
        // The flag is cleared before the asynchronous decode or the missing-image record. The
        // original value is returned so the caller still has a key.
        String aesFilePath = base64AesDir + key + ".BASE64";
        putBoolState(key + ".BASE64", false);
        if (FileUtils.isFileExists(aesFilePath)) {
            decodeImageAsync(aesFilePath, key + ".BASE64");
        } else {
            recordMissingImage(key + ".BASE64");
        }
        return value;
    }

    /**
     * Unlike saveSlideJson, this writes cachedBean without changing its version and posts no
     * event. The stored position comes from the bean's prev and pos.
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
        if (loadingPopup != null && loadingPopup.C()) {
            loadingPopup.o();
        }
    }

    public final void dismissPopup() {
        if (popupView != null && popupView.C()) {
            popupView.o();
        }
    }

    /**
     * Uploads only when the map holds a non-empty value and the cached file exists. Only the part
     * after the first comma is encrypted; the data URL prefix stays readable. A value without a
     * comma is silently ignored; any other miss shows the image error.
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
        showToast(getString(R.string.recycle_load_err));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * When dismissible is false, a compressed copy is cached as well.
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
     * Runs on a new thread. Without a token, the sync status is forwarded and nothing is uploaded.
     * Otherwise the key's flag is cleared before the upload starts.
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
                    forwardSyncStatus(BaseExtSlideActivity.this);
                    return;
                }
                applyNamedFlag(BaseExtSlideActivity.this, key, false);
                uploadWithToken(BaseExtSlideActivity.this, key, value, token);
            }
        }).start();
    }

    public void showDataLoadError() {
        showToast("数据加载错误!");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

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

    public final void onUploadSuccess(PutObjectRequest request) {
        if (request == null) {
            return;
        }
        if (!TextUtils.isEmpty(request.getObjectKey())) {
            String key = stripImagePrefix(request.getObjectKey());
            // The key is marked uploaded before its download is scheduled 100 ms later.
            updateUploadFlag(key, true);
            scheduleDownload(key, 100);
        }
    }

    public final void showNetworkError() {
        // currentIndex is set before message 40004 is handled.
        currentIndex = 4;
        handler.sendEmptyMessageDelayed(40004, 50);
        showAlertDialog("网络提示", "请检查您的网络是否畅通", "", "返回", Color.parseColor("#282828"), true);
    }

    /**
     * Writes a compressed base64 copy into base64PdfDir and registers it as a local URL.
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

    public final void showImageError() {
        // The replace-failure text is used only when replacing an image element with positive
        // width and height.
        if (replaceMode && selectedElement != null && !TextUtils.isEmpty(selectedElement.getType()) && selectedElement.getType().equals("image") && selectedElement.getWidth() > 0 && selectedElement.getHeight() > 0) {
            showToast(getString(R.string.image_replace_fail));
            return;
        }
        showToast(getString(R.string.image_add_fail));
    }

    @Override
    public void onPdfExported(String data) {
        if (!exportingPdf) {
            return;
        }
        // Ignored unless an export is in progress and the payload has at least 5 characters.
        if (TextUtils.isEmpty(data) || data.length() < 5) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] binaryData = Base64.decode(data, Base64.DEFAULT);
                    // Each export gets its own generated folder, so files named after the same
                    // title do not overwrite each other.
                    String fileName = KeyUtils.generateKey("PDF");
                    if (!FileUtils.isDirExists(getExportDir(BaseExtSlideActivity.this) + fileName + "/")) {
                        FileUtils.createDir(getExportDir(BaseExtSlideActivity.this) + fileName + "/");
                    }
                    String filePath = getExportDir(BaseExtSlideActivity.this) + fileName + "/" + currentDoc.getTitle() + ".PDF";
                    FileOutputStream output = new FileOutputStream(new File(filePath));
                    output.write(binaryData);
                    output.close();
                    long docId = DaoManager.getInstance(BaseExtSlideActivity.this).insertDoc(fileName, currentDoc.getTitle(), 5, currentDoc.getFolderId());
                    // A negative id from insertDoc is treated as failure.
                    if (docId >= 0) {
                        DaoManager.getInstance(BaseExtSlideActivity.this).updateDocSuffix(docId, "PDF");
                        DaoManager.getInstance(BaseExtSlideActivity.this).updateDocSyncFlag(docId, true);
                        DaoManager.getInstance(BaseExtSlideActivity.this).updateDocSaved(docId, true);
                        forwardSetText(BaseExtSlideActivity.this, fileName);
                        forwardShowToast(BaseExtSlideActivity.this, getString(R.string.slide_export_success));
                    } else {
                        forwardShowToast(BaseExtSlideActivity.this, getString(R.string.slide_export_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
