/*
 * Drives the Markdown edit page for one document and its WebView editor. The page reports LOADED,
 * each edit and the edit status through the shared JsCallbackReceiver, and the activity keeps the
 * latest text in markdown. Opening reads the local copy into localData and shows it.
 * refreshDocDetails in a subclass may then pass a cloud version to loadDocContent, which downloads
 * it only when its mkey differs and nothing was edited. Saving always writes locally first; with a
 * token it then creates the cloud document if needed and uploads, and saveType records whether an
 * export follows. Storage work runs on new threads and reports back on the main thread.
 */
package cc.norsavio.markextlib.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.doc.base.enums.SaveTypeEnum;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.MarkConfBean;
import cc.norsavio.lib.bean.UpdateDocBean;
import cc.norsavio.lib.utils.MarkUtils;
import cc.norsavio.marklib.R;
import cc.norsavio.marklib.view.MarkBaseView;
import cc.norsavio.marklib.view.OnMarkListener;
import cc.norsavio.marklib.web.JsCallbackReceiver;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.ToastUtils;

import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.LongConsumer;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Markdown 编辑页: 打开文档(docId), 编辑(页面每次编辑后报来全文), 保存, 导出.
 * 本地: DiskLruCache 中文档 key 下的 JSON {content, mkey, position} (与旧版文档迁移写入的格式相同).
 * 云端: 内容存为对象 mark/<key>/<内容 md5>.md (存储种类 data), 云端文档的 mkey 指向它, position 为其字节数.
 * 云端文档的请求由子类完成: refreshDocDetails 查找云端内容, createDoc 第一次保存时创建云端文档.
 */
public abstract class BaseExtMarkActivity extends BaseActivity implements OnMarkListener {
    /**
     * Storage kind used for download, upload and the STS token request.
     */
    public static final String KIND = "data";
    /**
     * Request code of the go-to-login dialog, checked in onDialogConfirm.
     */
    public static final int REQUEST_LOGIN = 10;

    /**
     * Loaded from the docId extra. The title, cache key, server id and export path all come from
     * it.
     */
    public NorsavioDoc currentDoc;
    // 应用文件目录(结尾无 /)
    public String docRootPath;
    // 从文档列表分享时打开: 导出后分享
    public boolean isShare;
    public MarkBaseView markView;
    public TextView titleView;
    public ShareDocView shareDocView;
    public Intent jumpIntent;
    public Class<?> loginActivity;
    public MarkConfBean extConfig;
    // 已查找过云端内容的用户
    public String unionId;
    // 页面已就绪(LOADED)
    public boolean pageReady;
    // 编辑器中的内容
    public String markdown = "";
    // 打开后编辑过(未保存)
    public boolean modified;
    // 本地保存的数据
    public Map<String, Object> localData;
    /**
     * Set at the start of each save and read when the async save ends, to decide whether to
     * export.
     */
    public SaveTypeEnum saveType;
    // 图片: 存储键 -> 是否已上传; 原路径 -> 压缩后的路径
    public Map<String, Boolean> base64Images = new HashMap<>();
    public Map<String, String> imagePaths = new HashMap<>();

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_mark_edit);
    }

    @Override
    public void initView() {
        markView = findViewById(R.id.markBaseView);
        titleView = findViewById(R.id.tvMarkTitle);
        shareDocView = new ShareDocView(this);
        initTopMenu();
    }

    @Override
    public void initData() {
        docRootPath = getFilesDir().getPath();
        // docId defaults to 0 when the extra is missing.
        currentDoc = DaoManager.getInstance(this).getDoc(getIntent().getLongExtra("docId", 0));
        isShare = getIntent().getBooleanExtra("isShare", false);
        // The receiver holds one listener, so registering here replaces the listener of any
        // earlier page.
        JsCallbackReceiver.getInstance().setOnMarkListener(this);
    }

    @Override
    public void initTitle() {
        // Reads currentDoc, so initData must have run first.
        titleView.setText(currentDoc.getTitle());
    }

    @Override
    public void initApiService() {
        // Runs the base setup before the initNetwork hook.
        super.initApiService();
        initNetwork();
    }

    @Override
    public void initLogic() {
        // The order matters: localData must be read before loadDefaultDoc shows it, and a share
        // export uses the markdown that this load has just set.
        onPrepareDoc();
        String cache = DiskLruCacheUtils.read(this, currentDoc.getDocKey());
        // A missing or empty cache gives an empty map, so a new document shows "".
        localData = TextUtils.isEmpty(cache) ? new HashMap<>() : MarkUtils.parseMarkData(cache);
        loadDefaultDoc();
        initExtras();
        onExtraHook();
        if (isShare) {
            exportDoc();
        }
    }

    public void initTopMenu() {
        findViewById(R.id.tvMarkBack).setOnClickListener(this);
        findViewById(R.id.tvMarkSave).setOnClickListener(this);
        findViewById(R.id.tvMarkExport).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvMarkBack) {
            finish();
        } else if (v.getId() == R.id.tvMarkSave) {
            saveDoc(SaveTypeEnum.SAVE);
        } else if (v.getId() == R.id.tvMarkExport) {
            // Export goes through a save of type EXPORT, so the file is written only after that
            // save ends.
            onVipFeatureClick();
        }
    }

    public void initNetwork() {
    }

    public void initExtras() {
    }

    public void onExtraHook() {
    }

    public void onPrepareDoc() {
    }

    public void onLoadSuccess() {
    }

    public void onCleared() {
    }

    // 按 union id 和文档 key 查找云端内容, 结果交给 loadDocContent 或 loadDefaultDoc
    public abstract void refreshDocDetails();

    // 创建云端文档, 之后再 saveDoc(type), 失败时 onCreateDocFailed
    public abstract void createDoc(SaveTypeEnum type);

    // 保存前处理内容中的本地图片
    public String replaceLocalImages(String content) {
        return content;
    }

    public void setLoginActivity(Class<?> loginActivity) {
        this.loginActivity = loginActivity;
    }

    public void setExtConfig(MarkConfBean extConfig) {
        this.extConfig = extConfig;
    }

    /**
     * 登录用户变化时(打开时, 登录回来后)查找云端内容
     */
    public void loadDocsByUnionId(String unionId) {
        // Only a change of user triggers a lookup. The field starts null, so the first call always
        // looks up. The argument must not be null.
        if (!unionId.equals(this.unionId)) {
            this.unionId = unionId;
            refreshDocDetails();
        }
    }

    /**
     * 没有更新的云端内容: 显示本地保存的内容(新文档为空); 编辑过的不覆盖
     */
    public void loadDefaultDoc() {
        // When the user has edited, the editor text is kept; onLoadSuccess runs either way.
        if (!modified) {
            Object content = localData.get("content");
            showContent(content == null ? "" : content.toString());
        }
        onLoadSuccess();
    }

    /**
     * 云端内容(mkey, 字节数 position): 与本地保存的同一版本或编辑过时不下载
     */
    public void loadDocContent(long position, String mkey) {
        // Skips the download when there is no mkey, when the local copy already holds that
        // version, or after edits. A failed download also falls back to the local copy.
        if (TextUtils.isEmpty(mkey) || mkey.equals(localData.get("mkey")) || modified) {
            loadDefaultDoc();
            return;
        }
        // The downloaded text replaces the local copy, together with its mkey and size, before it
        // is shown.
        downloadCloudContent(this, mkey, position, content -> {
            localData.put("content", content);
            localData.put("mkey", mkey);
            localData.put("position", position);
            storeLocal();
            loadDefaultDoc();
        }, this::loadDefaultDoc);
    }

    /**
     * 存储对象 mkey (种类 data) 的前 position 个字节的文本: 在主线程 onText, 失败时 onFailed
     */
    public static void downloadCloudContent(BaseActivity activity, String mkey, long position,
                                            Consumer<String> onText, Runnable onFailed) {
        // The byte range is inclusive, so 0 to position - 1 reads exactly position bytes; e.g.
        // 1200 gives bytes 0..1199.
        new Thread(() -> AliOssUtils.downRange(activity, KIND, TokenUtils.getAliOssStsToken(activity, KIND), mkey, 0, position - 1,
                new OSSResultHandleCallback() {
                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {
                        try {
                            String content = readText(((GetObjectResult) result).getObjectContent());
                            // The callback runs off the main thread, so the text is handed to the
                            // main thread.
                            activity.runOnUiThread(() -> onText.accept(content));
                        } catch (IOException e) {
                            // A read error takes the failure path, so onFailed still runs.
                            onUploadFailure(OSSResultHandleCallback.CODE_NETWORK, request, e);
                        }
                    }

                    @Override
                    public void onUploadFailure(int code, OSSRequest request, Exception e) {
                        super.onUploadFailure(code, request, e);
                        activity.runOnUiThread(onFailed);
                    }
                })).start();
    }

    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Bytes are collected first and decoded once, so a UTF-8 character split across two
        // buffers still decodes correctly.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // 页面未就绪时内容在页面报来 LOADED 时给出
    public void showContent(String content) {
        markdown = content;
        // markdown is kept even before the page is ready, so onLoaded can replay it.
        if (pageReady) {
            markView.webView.create(content, "markdown", 0);
        }
    }

    public void storeLocal() {
        // Writes the whole map as JSON, the same shape parseMarkData reads back.
        DiskLruCacheUtils.write(this, currentDoc.getDocKey(), new Gson().toJson(localData));
    }

    /**
     * 保存: 先存本地; 已登录时再存到云端, 还没有云端文档时先由 createDoc 创建(创建后回到这里)
     */
    public void saveDoc(SaveTypeEnum type) {
        // Remembered for onDocSaved or onCreateDocFailed, which run after the async save.
        saveType = type;
        String content = replaceLocalImages(markdown);
        // When images were rewritten, the editor gets the new text, so the editor and the saved
        // copy match.
        if (!content.equals(markdown)) {
            markdown = content;
            markView.webView.setMarkdown(content, 0);
        }
        localData.put("content", content);
        storeLocal();
        DaoManager.getInstance(this).updateDocSaved(currentDoc.getId(), true);
        // Clearing modified lets a later cloud result in loadDocContent replace the text again.
        modified = false;
        if (TextUtils.isEmpty(getToken())) {
            onDocSaved(false);
        } else if (currentDoc.getServerId() == null || currentDoc.getServerId() <= 0) {
            createDoc(type);
        } else {
            uploadDoc(content);
        }
    }

    public void uploadDoc(String content) {
        // The object key holds the md5 of the content, so each version gets its own key,
        // mark/<key>/<md5>.md. Unchanged text gives the same key, which loadDocContent compares.
        String mkey = "mark/" + currentDoc.getDocKey() + "/" + MD5Utils.md5(content) + ".md";
        // Storing mkey and size locally lets the next open skip downloading this version.
        uploadToCloudDoc(this, currentDoc, mkey, content, position -> {
            localData.put("mkey", mkey);
            localData.put("position", position);
            storeLocal();
            onDocSaved(true);
        }, this::onCreateDocFailed);
    }

    /**
     * 内容上传为存储对象 mkey (种类 data), 云端文档指向它(updateDoc: mkey, position 为字节数)并标为已同步;
     * 然后在主线程 onSaved(position), 失败时 onFailed
     */
    public static void uploadToCloudDoc(BaseActivity activity, NorsavioDoc doc, String mkey, String content,
                                        LongConsumer onSaved, Runnable onFailed) {
        // The progress shown here is closed in onDocSaved or onCreateDocFailed.
        activity.showProgress("保存中...");
        // position is a byte count, not a character count: "中" is 3 bytes in UTF-8.
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        new Thread(() -> AliOssUtils.upload(activity, KIND, TokenUtils.getAliOssStsToken(activity, KIND), mkey, data,
                new OSSResultHandleCallback() {
                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {
                        Map<String, String> params = new HashMap<>();
                        params.put("id", doc.getServerId() + "");
                        params.put("mkey", mkey);
                        params.put("position", data.length + "");
                        ((ApiAskService) activity.apiService).updateDoc(params).enqueue(new Callback<UpdateDocBean>() {
                            @Override
                            public void onResponse(Call<UpdateDocBean> call, Response<UpdateDocBean> response) {
                                activity.checkResponse(response);
                                activity.runOnUiThread(() -> {
                                    // A missing body or a non-zero state code counts as failure,
                                    // and the sync flag is left unchanged.
                                    if (response.body() == null || response.body().getStateCode() != 0) {
                                        onFailed.run();
                                        return;
                                    }
                                    // The sync flag is set only after the server has accepted the
                                    // new mkey.
                                    DaoManager.getInstance(activity).updateDocSyncFlag(doc.getId(), true);
                                    onSaved.accept(data.length);
                                });
                            }

                            @Override
                            public void onFailure(Call<UpdateDocBean> call, Throwable t) {
                                activity.runOnUiThread(onFailed);
                            }
                        });
                    }

                    @Override
                    public void onUploadFailure(int code, OSSRequest request, Exception e) {
                        super.onUploadFailure(code, request, e);
                        activity.runOnUiThread(onFailed);
                    }
                })).start();
    }

    public void onDocSaved(boolean cloud) {
        dismissProgress();
        // An export follows any save, local or cloud. Otherwise the user sees a toast, or a login
        // prompt when the save was local only.
        if (saveType == SaveTypeEnum.EXPORT) {
            exportDoc();
        } else if (cloud) {
            ToastUtils.show(this, "保存成功");
        } else {
            showConfirmDialog("保存成功", "已保存到本地，登录后可保存到云端", "取消", "去登录", Color.parseColor("#2F6BFF"), REQUEST_LOGIN);
        }
    }

    /**
     * 云端保存(创建云端文档, 上传内容)失败: 内容已存在本地, 导出照常进行
     */
    public void onCreateDocFailed() {
        dismissProgress();
        ToastUtils.show(this, "云端保存失败，已保存到本地");
        // The content is already saved locally, so the export still runs.
        if (saveType == SaveTypeEnum.EXPORT) {
            exportDoc();
        }
    }

    @Override
    public void onDialogConfirm(int requestCode) {
        if (requestCode == REQUEST_LOGIN) {
            openActivity(loginActivity);
        }
    }

    /**
     * 会员功能: 导出
     */
    public void onVipFeatureClick() {
        saveDoc(SaveTypeEnum.EXPORT);
    }

    /**
     * 导出为 Markdown 文件(文档目录/<key>/<标题>.md)并打开分享
     */
    public void exportDoc() {
        // The doc directory string is joined with no separator added, and the title is used as the
        // file name as it is.
        File file = new File(DocUtils.getDocDir(this, currentDoc.getType()) + currentDoc.getDocKey() + "/" + currentDoc.getTitle() + ".md");
        try {
            file.getParentFile().mkdirs();
            // Exports the editor's markdown field, which saveDoc has just stored.
            Files.write(file.toPath(), markdown.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            ToastUtils.show(this, "导出失败");
            return;
        }
        shareDocView.setFilePath(file.getPath());
        new XPopup.Builder(this).asCustom(shareDocView).show();
    }

    public void addBase64Image(String key, boolean uploaded) {
        base64Images.put(key, uploaded);
    }

    public void putImagePath(String webPath, String filePath) {
        imagePaths.put(webPath, filePath);
    }

    /**
     * 图片压缩完成: 登记过的图片另存为 data URI 文本(<路径>.BASE64)
     */
    public void onImageCompressed(String path) {
        // Only images registered under "<path>.BASE64" are converted. For example, a compressed
        // /d/a.jpg needs the key /d/a.jpg.BASE64, the same suffix parseImages reads from alt text.
        if (!base64Images.containsKey(path + ".BASE64")) {
            return;
        }
        try {
            // NO_WRAP keeps the base64 text on one line, and the jpeg prefix matches the .jpg
            // files compressImage writes. Errors are only printed.
            String data = "data:image/jpeg;base64," + Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
            Files.write(new File(path + ".BASE64").toPath(), data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 页面消息在页面的线程上到达, 交给主线程

    @Override
    public void onLoaded(boolean loaded) {
        runOnUiThread(() -> {
            // Replays the latest text once the page reports that it is ready.
            pageReady = loaded;
            showContent(markdown);
        });
    }

    @Override
    public void onMarkData(JSONObject data) {
        // optString gives "" when the key is missing. The value is read on the page's thread and
        // stored on the main thread.
        String content = data.optString("markdown");
        runOnUiThread(() -> markdown = content);
    }

    @Override
    public void onMarkEditStatus(boolean edited) {
        runOnUiThread(() -> modified = edited);
    }

    /**
     * 页面进程已结束: 内容存到本地, 重建页面
     */
    @Override
    public void onRendererCrash(String reason) {
        // Saves the current text locally before recreate, so the rebuilt page loads it back from
        // the cache.
        runOnUiThread(() -> {
            localData.put("content", markdown);
            storeLocal();
            recreate();
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the receiver only if it still points here, so a newer page's listener is kept.
        if (JsCallbackReceiver.getInstance().listener == this) {
            JsCallbackReceiver.getInstance().setOnMarkListener(null);
        }
        // The WebView is destroyed before the onCleared hook and the base teardown run.
        markView.webView.destroy();
        onCleared();
        super.onDestroy();
    }
}
