package cc.norsavio.slideextlib.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioDocInfo;
import cc.norsavio.dblib.dao.NorsavioHistoryDoc;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.slideextlib.R;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slideextlib.pictureconfig.GlideEngine;
import cc.norsavio.slideextlib.pictureconfig.ImageCompressEngine;
import cc.norsavio.slideextlib.pictureconfig.ImageCropEngine;
import cc.norsavio.slideextlib.utils.SharedExtSlideUtils;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.slidelib.bean.AIGCBean;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.viewlib.view.LoadingIndicatorView;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.config.PictureSelectorConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.MeSandboxFileEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseExtSlideActivity extends BaseSlideActivity implements OnPermissionDeniedListener {

    /**
     * MODE_READONLY is also matched as a dialog index in handleDialogAction.
     */
    public static final int MODE_DOWNLOAD = 3;
    public static final int MODE_READONLY = 4;
    public static final int MSG_INIT = 40000;
    public static final int MSG_PENDING = 40002;

    public LoadingIndicatorView loadingIndicator;

    public PictureSelectorStyle pictureSelectorStyle;

    //图片加载引擎
    public ImageEngine imageEngine;

    //图片选择后压缩引擎
    public CompressFileEngine compressEngine;

    //图片裁剪引擎
    public ImageCropEngine cropEngine;

    public String docDir;

    //URI到文件转换引擎
    public UriToFileTransformEngine uriToFileEngine;

    public String base64PdfDir;

    //图片选择 or 拍照、裁剪、压缩等回调
    public MeOnResultCallbackListener resultCallbackListener;

    public String base64CacheDir;

    public UCrop.Options cropOptions;

    public String accountToken;
    public Intent intent;
    public Class activityClass;
    public String exportName;

    //历史记录相关
    public long docId, historyDocId, outlineId;

    //Json工具
    public ObjectMapper jsonMapper;

    public int templateId;

    //临时数据
    public JsonNode contentJsonNode, historyNode;

    public NorsavioDoc currentDoc;
    public NorsavioDocInfo currentDocInfo;
    public NorsavioHistoryDoc historyDoc;
    public ObsAskService obsService;
    public NorsavioDoc outlineDoc;
    public AIGCBean aigcBean;
    public NorsavioUser contentUser;
    public List<SlideOutlineBean> outlineList;
    public String currentFileKey;
    public SlideDataBean currentSlideData;

    //对话框事件
    public int currentIndex = -1;

    public Boolean isShare;
    public boolean cloudMode;
    public Boolean autoSave;
    public int outlineIndex;
    public Handler handler;

    /**
     * 保存绘图数据
     */
    @Override
    public void saveDrawingImage(String base64Encode) {
        // Drawings that arrive before the page has loaded are dropped.
        if (!isPageLoaded) {
            return;
        }
        // Strings shorter than 5 characters are ignored.
        if (!TextUtils.isEmpty(base64Encode) && base64Encode.length() >= 5) {
            // A data URL such as "data:image/png;base64,AAAA" splits into header and payload, and
            // only the payload is decoded. Any other string is decoded whole.
            String[] pointImage = base64Encode.split(",");
            String extensionName = ImgUtils.getBase64Extension(base64Encode);
            String txtName = null;
            if (pointImage != null && pointImage.length == 2 && !TextUtils.isEmpty(pointImage[0])) {
                txtName = pointImage[1];
            } else {
                txtName = base64Encode;
            }
            String finalTxtName = txtName;
            // Decoding, file writing and database work all run off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] bytes = Base64.decode(finalTxtName, Base64.DEFAULT);
                        String picName = KeyUtils.generateKey("DRAW");
                        // Each drawing gets its own generated folder, so files named after the
                        // same document title never overwrite each other.
                        if (!FileUtils.isDirExists(getPicDir(BaseExtSlideActivity.this) + picName + "/")) {
                            FileUtils.createDir(getPicDir(BaseExtSlideActivity.this) + picName + "/");
                        }
                        String filePicName = getPicDir(BaseExtSlideActivity.this) + picName + "/" + currentDoc.getTitle() + extensionName;
                        FileOutputStream fos = new FileOutputStream(new File(filePicName));
                        fos.write(bytes);
                        fos.close();
                        //写入数据库
                        DaoManager daoManager = DaoManager.getInstance(BaseExtSlideActivity.this);
                        // Sheet ids below 0 are treated as a failed insert.
                        long newSheetId = daoManager.insertDoc(picName, currentDoc.getTitle(), 6, currentDoc.getFolderId());
                        if (newSheetId >= 0) {
                            // The first character of the extension is dropped before storing, so
                            // ".png" would be stored as "png".
                            daoManager.updateDocSuffix(newSheetId, extensionName.substring(1));
                            //创建成功设置为已经同步，说明当前图片可以直接使用，不用下载
                            DaoManager.getInstance(BaseExtSlideActivity.this).updateDocSyncFlag(newSheetId, true);
                            DaoManager.getInstance(BaseExtSlideActivity.this).updateDocSaved(newSheetId, true);
                            forwardSetText(BaseExtSlideActivity.this, picName);
                            //弹出文件创建成功
                            forwardShowToast(BaseExtSlideActivity.this, getString(R.string.slide_export_success));

                        } else {
                            //弹出文件保存失败
                            forwardShowToast(BaseExtSlideActivity.this, getString(R.string.slide_export_fail));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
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
        // A history base URL carried by the storage token overrides the stored default.
        if (huaweiTokenBean != null && huaweiTokenBean.getHistory() != null && !TextUtils.isEmpty(huaweiTokenBean.getHistory().getBaseUrl())) {
            historyUrl = huaweiTokenBean.getHistory().getBaseUrl();
        }
        String outlinePath = historyUrl + "data.mkey/" + accountToken + "/" + fileName + ".JSON";
        // The tag joins a fixed prefix with the file name, so each history file gets its own
        // request tag.
        enqueueMkeyRequest(obsService.getFile(outlinePath, new HashMap<>()), "HISTORYMKEYDATA:" + fileName);
    }

    /**
     * 发送幻灯片数据
     */
    public final void sendSlideData(String jsonval) {
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("title", currentDoc.getTitle());
        // The slide JSON is encrypted before it is posted to the web page as a "slide" message.
        jsonMap.put("data", encryptContent(jsonval));
        sendWebMessage("slide", jsonMap);
    }

    /**
     * 解密分段内容并记录每段结束位置
     */
    public final List<Map<String, Object>> decryptSegments(String content) {
        List<Map<String, Object>> result = new ArrayList<>();
        // Positions continue from the offset already stored on the current slide data, or from 0
        // when none is stored.
        long currentPos = currentSlideData != null && currentSlideData.getPos() != null ? currentSlideData.getPos() : 0;
        String[] itemArr = content.split(",");
        if (itemArr != null && itemArr.length > 0) {
            for (String e : itemArr) {
                if (!TextUtils.isEmpty(e)) {
                    long length = e.length();
                    Map<String, Object> segmentMap = null;
                    // A segment that fails to decrypt or parse still advances the position but is
                    // left out of the result, so later offsets stay aligned with the content.
                    try {
                        String json = AesUtils.decrypt(currentDoc.getDocKey(), e);
                        segmentMap = new Gson().fromJson(json, Map.class);
                    } catch (Exception ex) {
                        //异常捕获防止item页面崩溃
                    }
                    //分段完成移动地址
                    currentPos = length + currentPos + (currentPos > 0 ? 1 : 0);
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
        // The index is advanced before the bounds check, so a call starting from 0 loads index 1.
        ++outlineIndex;
        // After the last slide, MSG_INIT is posted with a 100 ms delay to end outline loading.
        if (outlineIndex < outlineList.size()) {
            loadOutlineWithIndex();
        } else {
            //加载到最后一张退出模板加载
            handler.sendEmptyMessageDelayed(MSG_INIT, 100);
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
                // Falls back to 0 when there is no slide data or no stored position, which
                // downloads the diff from its start.
                if (getCurrentSlideData(BaseExtSlideActivity.this) != null &&
                        getCurrentSlideData(BaseExtSlideActivity.this).getPos() != null) {
                    skipVal = getCurrentSlideData(BaseExtSlideActivity.this).getPos();
                } else {
                    skipVal = 0;
                }
                String path = "data.diff/" + getDocName(BaseExtSlideActivity.this) + "/" + currentDoc.getDocKey() + ".DIFF";
                // The range skips the separator comma that follows the stored offset and ends at
                // the last byte, since both ends are inclusive. A stored offset of 6 with a
                // history size of 20 fetches bytes 7 through 19. With no offset, the fetch starts
                // at byte 0.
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
                                            // An empty body counts as a failure, the same as a
                                            // thrown read error, so both paths end in the load
                                            // error.
                                            String diffContent = new String(bos.toByteArray());
                                            if (!TextUtils.isEmpty(diffContent)) {
                                                isSucess = true;
                                                forwardStatusText(BaseExtSlideActivity.this, diffContent);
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
        // Only dialog index 2 reacts here, and only to the "放弃" answer, which discards the
        // document and exits.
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
            // Reads from the PDF base64 cache directory. Returns null for an empty id or a missing
            // file.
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
        // Dialog codes: 1 opens the app settings page, 2 opens the login screen, MODE_READONLY
        // closes the page, and 6 restores the shown version.
        if (currentIndex == 1) {
            //转入应用设置页
            Intent appSetting = new Intent();
            appSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appSetting.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSetting.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(appSetting);
        } else if (currentIndex == 2) {
            try {
                // The login activity class is looked up by name once and then reused. If the
                // lookup throws, the exception is swallowed and nothing opens.
                if (activityClass == null) {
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
        // Turns a stored image path back into its file id, so
        // "img.base64/<token>/<uuid>/abc.BASE64" becomes "abc". Every occurrence is replaced, not
        // only a leading one.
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
        aigcBean = new AIGCBean();
        onInitLayout();
        onInitViews();
        docId = getIntent().getLongExtra("docId", 0L);
        historyDocId = getIntent().getLongExtra("historyDocId", 0L);
        outlineId = getIntent().getLongExtra("outlineId", 0L);
        templateId = getIntent().getIntExtra("templateId", 0);
        isShare = getIntent().getBooleanExtra("isShare", false);
        currentDoc = DaoManager.getInstance(this).getDoc(docId);
        currentDocInfo = DaoManager.getInstance(this).getDocInfo(docId);
        // Only documents of type 3 that have a uuid and doc info are opened here.
        if (currentDoc == null || currentDocInfo == null || TextUtils.isEmpty(currentDoc.getDocKey()) || currentDoc.getType() != 3) {
            showDataLoadError();
            return;
        }
        //云端文档需要对应的用户
        if (currentDoc.getServerId() != null && currentDoc.getServerId() > 0L) {
            contentUser = DaoManager.getInstance(this).getUser(currentDoc.getUserId() != null ? currentDoc.getUserId().longValue() : 0L);
            if (TextUtils.isEmpty(accountToken) || contentUser == null) {
                showDataLoadError();
                return;
            }
            cloudMode = true;
            outlineId = 0L;
            templateId = 0;
        }
        // A document without a folder stops here, before history, directories or outline are
        // touched.
        if (currentDoc.getFolderId() <= 0L) {
            onFolderInvalid();
            return;
        }
        if (historyDocId > 0L) {
            historyDoc = DaoManager.getInstance(this).getHistoryDoc(historyDocId);
            if (historyDoc == null) {
                showDataLoadError();
                return;
            }
        }
        // Directories are set up before any branch that loads or generates content.
        initDirs();
        if (outlineId > 0L) {
            outlineDoc = DaoManager.getInstance(this).getDoc(outlineId);
            // The outline must exist and be a type 7 document.
            if (outlineDoc == null || outlineDoc.getType() != 7) {
                onOutlineInvalid();
                return;
            }
        }
        // Java evaluates && before ||, so preview turns on for a share, for a complete
        // template-and-outline pair, or for any history document.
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
                onOutlineInvalid();
                return;
            }
            prepareOutline();
            showLoading(loadingIndicator, R.drawable.loading_generate_bg, getString(R.string.loading_generate),
                    cc.norsavio.slidelib.R.color.white);
            startLoading();
        } else {
            loadDocument();
        }
        aigcBean.setLabel(currentDocInfo.getOutlineId() != null && currentDocInfo.getOutlineId().longValue() > 0L ? 1 : 0);
        // Each AIGC field is filled only while it is still empty. The produce id comes from the
        // outline document when one was loaded, otherwise from the current document.
        if (TextUtils.isEmpty(aigcBean.getProduceID())) {
            aigcBean.setProduceID((outlineDoc == null ? currentDoc : outlineDoc).getDocKey());
        }
        if (TextUtils.isEmpty(aigcBean.getContentPropagator()) && !TextUtils.isEmpty(accountToken)) {
            aigcBean.setContentPropagator(accountToken);
        }
        if (TextUtils.isEmpty(aigcBean.getPropagateID())) {
            aigcBean.setPropagateID(currentDoc.getDocKey());
        }
        pictureSelectorStyle = PictureSelectorConfig.a(this);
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
        initWebClient();
        // Pending sync records take priority: autosave is turned on and synced data is loaded
        // instead of the local copy.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getSyncCount(BaseExtSlideActivity.this) > 0) {
                    setAutoSave(BaseExtSlideActivity.this, Boolean.TRUE);
                    loadSyncData();
                } else {
                    loadLocalData(BaseExtSlideActivity.this);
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
            // Same lookup as readMkeyBase64, but in the image base64 cache directory.
            String filePath = base64CacheDir + fileId + ".BASE64";
            if (FileUtils.isFileExists(filePath)) {
                return FileUtils.readFile(filePath, "UTF-8").toString();
            } else {
                return null;
            }
        }
    }

    public void showRestoreDialog() {
        // Index 6 routes the confirm button to the restore branch of handleDialogAction.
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
            // currentFileKey is parsed as a JSON array of pages. If parsing fails partway through,
            // the ids found so far are still returned.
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
                                    // Only images with both an id and a src are collected. Inline
                                    // data URLs, blob URLs and the loading placeholder image are
                                    // skipped, and ids stay unique in first-seen order.
                                    if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(imgId) &&
                                            !imgUrl.toLowerCase().trim().startsWith("data:image/") &&
                                            !imgUrl.toLowerCase().trim().startsWith("blob:") &&
                                            !imgUrl.equals("http://static.example/icon/loading_transparent.png") &&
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
                // The remote name carries the .BASE64 suffix while the local file under the
                // compress directory does not. The download runs on the handler's thread after the
                // given delay.
                BaseExtSlideActivity.this.downloadFile(fileName + ".BASE64", getCompressDir(BaseExtSlideActivity.this) + fileName);
            }
        }, delay);
    }
}
