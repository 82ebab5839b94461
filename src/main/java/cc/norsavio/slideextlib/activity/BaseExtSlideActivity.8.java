package cc.norsavio.slideextlib.activity;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.slideextlib.R;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slideextlib.loader.FontDownLoader;
import cc.norsavio.slideextlib.pictureconfig.ImageCropEngine;
import cc.norsavio.slideextlib.pictureconfig.enums.PictureEnum;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.viewlib.view.PermissionView;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.yalantis.ucrop.UCrop;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseExtSlideActivity extends BaseSlideActivity implements OnPermissionDeniedListener {
    public JsonNode historyNode;

    public static final int MSG_BASE = 40000;
    public static final int MSG_SAVE_FINISHED = 40007;
    public static final int MSG_SHOW_ERROR = 40011;
    public static final int MSG_SHOW_POPUP = 40010;

    public static final int STATE_IDLE = 0;
    public static final int STATE_EDITING = 4;
    public static final int STATE_EXPORTING = 6;

    public static final Random RANDOM = new Random();

    public List<String> imageIds;

    public Map<String, List<String>> fileListByKey;

    public PermissionView permissionView;
    public Boolean autoOpen;

    public ImageEngine imageEngine;
    public OkHttpClient httpClient;
    public ObsAskService obsService;

    public long docId;
    public NorsavioDoc currentDoc;
    public String accountToken;
    public Handler handler;
    public DefaultLifecycleObserver lifecycleObserver;
    public UCrop.Options cropOptions;
    public ImageCropEngine cropEngine;
    public MeOnResultCallbackListener resultCallbackListener;
    public CompressFileEngine compressEngine;
    public UriToFileTransformEngine uriToFileEngine;

    public FileDownloadSampleListener downloadListener2;
    public FileDownloadSampleListener fontDownloadListener;

    public List<SlideOutlineBean> outlineList;
    public JsonNode contentJsonNode;
    public SlideDataBean historyData;
    public SlideDataBean baseData;
    public SlideDataBean cachedBean;
    public List<String> base64ImageIds;
    public boolean cloudMode;
    public boolean aiRemindPending;
    public SlideDataBean baseSlide;

    public int saveMode;
    public Boolean diffChanged;
    public Boolean edited;
    public Boolean downloadDone;
    public int currentIndex = -1;
    public Boolean autoSave;

    public String draftDir;
    public String exportDir;
    public String basePath;
    public String tempDir;
    public String imageCacheDir;

    public PictureSelectorStyle pictureSelectorStyle;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is added to the process lifecycle in initData. That lifecycle outlives the
        // activity, so without this removal the activity would stay referenced.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
    }


    @Override
    public void onPause() {
        super.onPause();
        dismissPopup();
    }

    // Walks back from the last entry, following each "p" to the earlier entry whose "pos" matches it
    public final List<Map<String, Object>> buildPositionChain(List<Map<String, Object>> mappList) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (mappList == null || mappList.size() == 0) return result;
        int i = mappList.size() - 1;
        Map<String, Object> lastMap = mappList.get(i);
        result.add(lastMap);
        while (i >= 0) {
            Map<String, Object> map = mappList.get(i);
            if (map != null && map.containsKey("p")) {
                // Gson parses map numbers as Double, and "pos" from parseSlideMaps is a Long, so
                // both are read through Double.valueOf and truncated to long before comparing.
                long bp = Double.valueOf(map.get("p").toString()).longValue();
                int j = i - 1;
                while (j >= 0) {
                    map = mappList.get(j);
                    if (map != null && map.containsKey("pos")) {
                        long pb = Double.valueOf(map.get("pos").toString()).longValue();
                        if (pb == bp) {
                            result.add(0, map);
                            // Set to j + 1 so the i-- below resumes the outer walk at the matched
                            // entry, which may carry its own "p".
                            i = j + 1;
                            break;
                        }
                    }
                    j--;
                }
                // No earlier entry holds the wanted "pos", so the chain ends here and what has
                // been linked so far is returned.
                if (j < 0) {
                    return result;
                }
            }
            i--;
        }
        return result;
    }

    public void handleSaveResult() {
        downloadDone = false;
        edited = false;
        handler.sendEmptyMessageDelayed(40003, 50);
        handler.sendEmptyMessageDelayed(40004, 50);
        // Without autoSave the failure shows as a toast. With autoSave the load-error display is
        // used.
        if (!autoSave) {
            showToast(BaseExtSlideActivity.this.getString(R.string.save_data_fail));
        } else {
            showDataLoadError();
        }
    }

    public final void postInsertEvent(String cp) {
        HandleEventMsg e = new HandleEventMsg();
        e.setType(HandleEventMsg.Type.INSERT);
        e.setWay(HandleEventMsg.Way.LOCAL);
        e.setData(cp);
        EventBus.getDefault().post(e);
    }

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
    public final String resolveJsonImages(String cu) {
        String ne = "";
        if (TextUtils.isEmpty(cu)) return ne;
        JSONArray ca;
        try {
            ca = new JSONArray(cu);
            StringBuilder sb = new StringBuilder("[");
            if (ca.length() > 0) {
                for (int i = 0, li = ca.length(); i < li; i ++) {
                    JSONObject co = ca.getJSONObject(i);
                    if (co != null && co.has("elements")) {
                        JSONArray cam = co.getJSONArray("elements");
                        if (cam != null && cam.length() > 0) {
                            for (int j = 0, lj = cam.length(); j < lj; j ++) {
                                JSONObject eo = cam.getJSONObject(j);
                                if (eo != null
                                && eo.has("type")
                                && !TextUtils.isEmpty(eo.getString("type"))
                                && eo.getString("type")
                                    .equals("image")) {
                                    String ui = "";
                                    String url = "";
                                    if (eo.has("id")) ui = eo.getString("id");
                                    if (eo.has("src")) url = eo.getString("src");
                                    Boolean needToRemove = false;
                                    if (!TextUtils.isEmpty(ui)) {
                                        // A ".BASE64" id still pointing at the loading placeholder
                                        // is dropped. Otherwise the src is resolved from the id,
                                        // and the resolver returning the id itself puts the exit
                                        // placeholder in its place.
                                        if (ui.endsWith(".BASE64")) {
                                            if (!TextUtils.isEmpty(url)
                                                    && url.equals("http://static.example/icon/loading_transparent.png")) {
                                                needToRemove = true;
                                            } else {
                                                String isUrl = resolveBase64Image(ui);
                                                if (!TextUtils.isEmpty(isUrl)) {
                                                    if (isUrl.equals(ui)) {
                                                        isUrl = "http://static.example/icon/loading_exit_transparent.png";
                                                    }
                                                    eo.put("src", isUrl);
                                                }
                                            }
                                        } else {
                                            if (!TextUtils.isEmpty(url)) {
                                                // Inline data URLs are kept only when they resolve
                                                // to a new src. The original URL is recorded against
                                                // the id.
                                                if (url.toLowerCase().trim().startsWith("data:image/")) {
                                                    String isUrl = resolveImageData(ui, url);
                                                    if (!TextUtils.isEmpty(isUrl)) {
                                                        addDataUrl(ui, url);
                                                        eo.put("src", isUrl);
                                                    } else {
                                                        needToRemove = true;
                                                    }
                                                } else if (url.toLowerCase().trim().startsWith("http://")
                                                        || url.toLowerCase().trim().startsWith("https://")) {
                                                    // An http(s) image is never removed here. If
                                                    // resolution yields the same URL, the src becomes
                                                    // the exit placeholder.
                                                    String isUrl = resolveLocalImage(ui, url);
                                                    if (!TextUtils.isEmpty(isUrl)) {
                                                        addDataUrl(ui, url);
                                                        if (isUrl.equals(url)) {
                                                            isUrl = "http://static.example/icon/loading_exit_transparent.png";
                                                        }
                                                        eo.put("src", isUrl);
                                                    }
                                                } else {
                                                    // A path under basePath is kept only if the file
                                                    // still exists. Any other scheme, blob: included, is
                                                    // removed.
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
                                        // Image elements without an id are always removed.
                                        needToRemove = true;
                                    }
                                    if (needToRemove) {
                                        // Stepping j and lj back after removal keeps the element
                                        // that shifts into slot j from being skipped.
                                        cam.remove(j);
                                        j --;
                                        lj--;
                                    }
                                }
                            }
                        }
                    }
                    sb.append(co.toString());
                    if (i < li - 1) sb.append(",");
                }
            }
            sb.append("]");
            ne = sb.toString();
        } catch (JSONException e) {
        }
        return ne;
    }

    public final void fetchBase64Image(String name) {
        if (TextUtils.isEmpty(name)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread because the token lookup and the enqueue happen off the
                // UI thread.
                AliOssStsTokenBean tokenBean = TokenUtils.getAliOssStsToken(BaseExtSlideActivity.this, "img.base64");
                // Without a token no download happens. The fixed inline PNG is applied as this
                // name's image, through the path or the URL pairing depending on getImageCached.
                if (tokenBean == null) {
                    if (getImageCached(BaseExtSlideActivity.this)) {
                        applyPathPair(BaseExtSlideActivity.this, name, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                    } else {
                        applyUrlPair(BaseExtSlideActivity.this, name, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                    }
                } else {
                    String baseUrl = tokenBean.getBaseUrl() + "img.base64/" + getDocName(BaseExtSlideActivity.this) + "/" + currentDoc.getDocKey() + "/" + name;
                    String pn = getBase64AesDir(BaseExtSlideActivity.this) + name;
                    FileDownloader.getImpl()
                            .create(baseUrl)
                            .addHeader("Accept-Encoding", "identity")
                            .setPath(pn)
                            .setTag(name)
                            .setListener(getDownloadListener(BaseExtSlideActivity.this)).start();
                }
            }
        }).start();
    }

    /**
     * Without a comma the whole string is taken as JPEG base64. ",xyz" becomes a JPEG data URL for
     * "xyz", "header,xyz" is returned as is, and more than one comma yields null. A trailing comma
     * such as "xyz," splits to one part and is prefixed whole.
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

    @Override
    public void onPptxData(String data) {
        // Data arriving while no export is active is ignored, and saveMode is left as it is.
        if (!exportActive) {
            return;
        }
        // A payload shorter than five characters is handled like a failed export, in the code
        // below the thread.
        if (!TextUtils.isEmpty(data) && data.length() >= 5) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Flag 0 is Base64.DEFAULT.
                        byte[] bytes = Base64.decode(data, 0);
                        String path = getPptxDir(BaseExtSlideActivity.this) + currentDoc.getTitle() + ".PPTX";
                        FileOutputStream stream = new FileOutputStream(new File(path));
                        stream.write(bytes);
                        stream.close();
                        DaoManager.getInstance(BaseExtSlideActivity.this)
                                .updatePptxState(getDocId(BaseExtSlideActivity.this), true);
                        setExportPending(BaseExtSlideActivity.this, false);
                        // Only save modes 1, 3, 4 and 5 report the outcome. On both paths the mode
                        // is reset to 0 afterwards.
                        if (getSaveMode(BaseExtSlideActivity.this) == 4
                                || getSaveMode(BaseExtSlideActivity.this) == 1
                                || getSaveMode(BaseExtSlideActivity.this) == 3
                                || getSaveMode(BaseExtSlideActivity.this) == 5) {
                            getHandler(BaseExtSlideActivity.this).sendEmptyMessageDelayed(40005, 50);
                        }
                    } catch (Exception e) {
                        if (getSaveMode(BaseExtSlideActivity.this) == 4
                                || getSaveMode(BaseExtSlideActivity.this) == 1
                                || getSaveMode(BaseExtSlideActivity.this) == 3
                                || getSaveMode(BaseExtSlideActivity.this) == 5) {
                            handleSaveResult();
                        }
                        getHandler(BaseExtSlideActivity.this).sendEmptyMessageDelayed(40003, 50);
                    }
                    setSaveMode(BaseExtSlideActivity.this, 0);
                }
            }).start();
            return;
        }
        int mode = this.saveMode;
        if (mode == 4 || mode == 1 || mode == 3 || mode == 5) {
            handleSaveResult();
        }
        this.saveMode = 0;
        handler.sendEmptyMessageDelayed(40003, 50);
    }

    @Override
    public void initData() {
        super.initData();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }

    public final void loadFonts(List<String> flnl) {
        FontDownLoader.download(flnl, this, fontDownloadListener);
    }

    public void scheduleRefreshPrimary() {
        // Delay is random, between 100 and 199 ms.
        handler.sendEmptyMessageDelayed(MSG_SHOW_POPUP, RANDOM.nextInt(100) + 100);
    }

    public void scheduleRefreshSecondary() {
        handler.sendEmptyMessageDelayed(40008, RANDOM.nextInt(100) + 100);
    }

    public void setCloudMode(boolean cloudMode) {
        // Passing false while a document is loaded does not force local mode. The mode follows
        // whether the document has a positive cloud id.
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

    public final void openPicker(PictureEnum pt) {
        // Without an account token the picker never opens, even when cloudMode is off and no login
        // prompt was shown.
        if (TextUtils.isEmpty(accountToken)) return;

        // When an image element with a positive size is selected, cropping is locked to its
        // width-to-height ratio. Otherwise -1, -1 leaves the ratio free.
        if (elementSelected && selectedElement != null && !TextUtils.isEmpty(selectedElement.getType())
                && selectedElement.getType().equals("image") && selectedElement.getWidth() > 0
                && selectedElement.getHeight() > 0) {
            cropOptions.withAspectRatio(selectedElement.getWidth(), selectedElement.getHeight());
        } else {
            cropOptions.withAspectRatio(-1, -1);
        }
        cropEngine.setOptions(cropOptions);
        if (pt == PictureEnum.CAMERA) {
            permissionView.setContent(
                    "相机权限」使用说明",
                    "用于拍摄照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。");
            autoOpen = true;
            // The permission explanation is shown only if permission is missing and autoOpen is
            // still true after 280 ms. The camera picker is started either way.
            if (ContextCompat.checkSelfPermission(BaseExtSlideActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getAutoOpen(BaseExtSlideActivity.this)) {
                            setPopupView(BaseExtSlideActivity.this, new XPopup.Builder(BaseExtSlideActivity.this)
                                    .a0(true)
                                    .popupAnimation(PopupAnimation.TranslateFromTop)
                                    .asCustom(getPermissionView(BaseExtSlideActivity.this))
                                    .K());
                        }
                    }
                }, 280);
            }
            PictureSelector.b(this)
                    .i(SelectMimeType.c())
                    .v(cropEngine)
                    .t(compressEngine)
                    .P(uriToFileEngine)
                    .H(this)
                    .forResult(resultCallbackListener);
        } else {
            PictureSelector.b(this)
                    .j(SelectMimeType.c())
                    .d1(pictureSelectorStyle)
                    .d0(cropEngine)
                    .o0(imageEngine)
                    .b0(compressEngine)
                    .T0(uriToFileEngine)
                    .E(true)
                    .c1(1)
                    .m(true)
                    .A(true)
                    .l(true)
                    .e1(PictureMimeType.x(), PictureMimeType.D())
                    .p(true)
                    .H(true)
                    .K(true)
                    .I(true)
                    .k(true)
                    .r(false)
                    .forResult(resultCallbackListener);
        }
    }

    /**
     * Counts type-3 entries and the type-4 entries since the last type-3 up to and including
     * index, then returns the matching count prefixed with "0". Types [3,4,4,3,4] give "02" at
     * index 2 and "02" at index 3. Other types give "". index must be a valid position in
     * outlineList.
     */
    public final String getSlideLabel(int index) {
        String al = "";
        int oli = 0;
        int sci = 0;
        for (int i = 0, l = outlineList.size(); i < l; i++) {
            if (outlineList.get(i).getType() == 3) {
                sci ++;
                oli = 0;
            } else if (outlineList.get(i).getType() == 4) {
                oli ++;
            }
            if (i == index) {
                break;
            }
        }
        if (outlineList.get(index).getType() == 3) {
            // The prefix is added as is, so a count of 12 gives "012".
            al = "0" + sci;
        } else if (outlineList.get(index).getType() == 4) {
            al = "0" + oli;
        }
        return al;
    }

    public final void resetDocumentState() {
        DaoManager.getInstance(BaseExtSlideActivity.this).updateDocSaved(docId, true);
        diffChanged = false;
        contentJsonNode = null;
        baseData = copySlideData(baseSlide);
        imageIds = copyStringList(base64ImageIds);
        saveDeletedImageIds();
        // History is rebuilt from the fresh baseline only when there were edits.
        if (edited) {
            historyData = copySlideData(baseData);
            addHistoryFiles(imageIds);
            historyNode = null;
        }
    }

    public final void resumeSaveTasks() {
        // Queued at 150 ms so it runs after 40004, which is queued at 50 ms.
        handler.sendEmptyMessageDelayed(40003, 150);
        handler.sendEmptyMessageDelayed(40004, 50);
        // After an edited save, the screen either reloads through slideHandler or closes,
        // depending on reloadOnSave.
        if (edited) {
            if (reloadOnSave) {
                slideHandler.sendEmptyMessageDelayed(30002, 50);
            } else {
                finish();
            }
            edited = false;
        }
        if (downloadDone) {
            showExportPopup();
            downloadDone = false;
        }
    }

    // Decrypts each comma-separated entry and tags it with its running position
    public final List<Map<String, Object>> parseSlideMaps(String nodeIdList) {
        List<Map<String, Object>> mapList = new ArrayList<>();
        // Offsets continue from the cached bean's position, or from 0 when there is none.
        long pb = cachedBean == null || cachedBean.getPos() == null
                ? 0 : cachedBean.getPos();
        String[] strArray = nodeIdList.split(",");
        if (strArray != null && strArray.length > 0) {
            for (String variable : strArray) {
                // Empty pieces, such as those between doubled commas, add nothing to the offset.
                if (TextUtils.isEmpty(variable)) continue;
                long vl = variable.length();
                Map<String, Object> m = null;
                try {
                    String sdp = AesUtils.decrypt(currentDoc.getDocKey(), variable);
                    m = new Gson().fromJson(sdp, Map.class);
                } catch (Exception e) {
                }
                // Running end offset of each entry in the comma-joined list, counting the
                // separator once an offset exists. Example: from 0, "abc" then "de" give 3, then 2
                // + 3 + 1 = 6.
                pb = vl + pb + (pb > 0 ? 1 : 0);
                // Entries that fail to decrypt or parse still advance the offset, so later entries
                // keep their positions, but they are not returned.
                if (m == null) continue;
                m.put("pos", pb);
                mapList.add(m);
            }
        }
        return mapList;
    }

    public final void queueImageDownload(String name, String url) {
        if (TextUtils.isEmpty(url)) return;
        String keyName = MD5Utils.md5(url);
        String pn = tempDir + keyName + ImgUtils.getSuffix(url);
        Boolean ex = false;
        // A download starts only if the MD5 key of the URL was not already listed before this
        // call. The name is registered against the key either way, so several names can share one
        // file.
        if (fileListByKey == null || !fileListByKey.containsKey(keyName)) {
            ex = true;
        }
        addPendingUrl(keyName, name);
        if (ex) {
            FileDownloader.getImpl()
                    .create(url)
                    .addHeader("Accept-Encoding", "identity")
                    .setPath(pn)
                    .setTag(name)
                    .setListener(downloadListener2).start();
        }
    }
}
