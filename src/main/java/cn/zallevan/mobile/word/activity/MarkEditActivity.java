/*
 * Drives the editor's cloud document sync, member-only gating and image preparation on top of the
 * inherited editor screen. Retrofit responses arrive in onResponse, are wrapped with their request
 * tag in a map and posted to the handler, which dispatches on the body type. A created document
 * gets its server id recorded and the pending save finished; a loaded document's position and mkey
 * go to loadDocContent. Failures step down one fallback chain (unionid-keyed details request, then
 * the request by server id, then the default document), whether they come as error responses or as
 * bodies that report failure. Member-only features open a tips popup for users without an active
 * membership, and replaceLocalImages rewrites compressed local images into base64 references.
 */
package cn.zallevan.mobile.word.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.doc.base.enums.SaveTypeEnum;
import cc.norsavio.lib.R;
import cc.norsavio.lib.bean.CreateDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.MarkUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.lib.utils.UserUtils;
import cc.norsavio.markextlib.utils.MarkDataHandleUtils;
import cc.norsavio.markextlib.utils.SharedExtMarkUtils;
import cc.norsavio.marklib.view.MarkBaseView;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;

import cn.zallevan.mobile.word.view.VipTipsView;

import com.lxj.xpopup.XPopup;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import top.zibin.luban.OnNewCompressListener;

public class MarkEditActivity extends BaseMarkEditActivity implements VipTipsView.OnVipListener {
    /**
     * When false, replaceLocalImages returns content untouched; set from the "isExtSquire" intent
     * extra in initExtras.
     */
    public Boolean isExtSquire = false;

    // vip
    public String vipTipTitle = "非会员提醒";
    /**
     * The four tip texts are public and mutable; onVipFeatureClick restores these defaults before
     * every popup.
     */
    public String vipTipContent = "此功能会员用户独享使用";
    public String vipTipExtra = "";
    public String vipJoinButton = "加入会员";
    /**
     * Created in initTopMenu, so showVipPopup can only be used after initTopMenu has run.
     */
    public VipTipsView vipTipsView;

    // 文档创建 OK
    public final static int MSG_CREATE_DOC = 20001;
    // 文档 OK
    public final static int MSG_DOC = 20002;
    // oss对应文档 OK
    public final static int MSG_DOC_DETAILS = 20003;

    // 创建云端文档bean
    public CreateDocBean createDocBean;
    // 文档bean
    public DocBean docBean;
    // 对应文档bean
    public DocDetailsBean docDetailsBean;

    // 创建文档的key
    public final static String KEY_CREATE_DOC = "CREATEDOC";
    // oss文件信息key
    public final static String KEY_OSS_DOC_INFO = "OSSDOCINFO";
    // 文档信息key
    public final static String KEY_DOC_INFO = "DOCINFO";

    // message对象
    public Message message;
    // handler
    public Handler handler = new Handler(Looper.myLooper()) {
        // Bound to Looper.myLooper() of the thread that constructs the activity, so results are
        // handled on that thread whatever thread onResponse is called from.
        @Override
        public void handleMessage(@NonNull Message msg) {
            // msg.obj is the map built in onResponse: "body" holds the response body and "tag" the
            // request's tag map. A what value of 0, left by an unrecognized body type, matches no
            // case and is ignored.
            switch (msg.what) {
                // 创建私有云相关
                case MSG_CREATE_DOC:
                    boolean created = false;
                    Map createResult = (Map) msg.obj;

                    if (createResult != null) {
                        // 用于保存云端文档内容
                        if (createResult.containsKey("body")) {
                            createDocBean = (CreateDocBean) createResult.get("body");

                            // Success means stateCode 0 with non-null data; only then is the
                            // returned server id written to the local record of currentDoc.
                            if (createDocBean != null && createDocBean.getStateCode() == 0 && createDocBean.getData() != null) {
                                created = true;

                                DaoManager.getInstance(MarkEditActivity.this).updateServerId(currentDoc.getId(), createDocBean.getData().getId());
                            }
                        }

                        // 使用默认的保存逻辑保存数据
                        if (currentDoc.getServerId() != null && currentDoc.getServerId() > 0L) {
                            // This save does not depend on created: it runs whenever currentDoc
                            // holds a positive server id, with the SaveTypeEnum taken from the
                            // "value" entry of the tag that createDoc sent.
                            if (createResult.containsKey("tag")) {
                                Map mapTag = (Map) createResult.get("tag");

                                if (mapTag != null) {
                                    if (mapTag.containsKey("value")) {
                                        MarkEditActivity.this.saveDoc((SaveTypeEnum) (mapTag.get("value")));
                                    }
                                }
                            }
                        }
                    }

                    // Covers a missing body, a non-zero stateCode and null data alike.
                    if (!created) {
                        onCreateDocFailed();
                    }
                    break;

                // 获取文档相关
                case MSG_DOC:
                    Map docResult = (Map) msg.obj;
                    boolean docLoaded = false;

                    if (docResult != null) {
                        if (docResult.containsKey("body")) {
                            docBean = (DocBean) docResult.get("body");

                            if (docBean != null) {
                                docLoaded = true;

                                // A non-null DocBean is enough here; unlike the other two cases no
                                // stateCode is checked.
                                loadDocContent(docBean.getPosition(), docBean.getMkey());
                            }
                        }
                    }

                    // Steps down to the request by server id.
                    if (!docLoaded) {
                        loadDocDetails();
                    }
                    break;

                // 获取对应云端文档
                case MSG_DOC_DETAILS:
                    Map detailsResult = (Map) msg.obj;
                    boolean detailsLoaded = false;

                    if (detailsResult != null) {
                        if (detailsResult.containsKey("body")) {
                            docDetailsBean = (DocDetailsBean) detailsResult.get("body");

                            if (docDetailsBean != null && docDetailsBean.getStateCode() == 0 && docDetailsBean.getData() != null) {
                                detailsLoaded = true;

                                loadDocContent(docDetailsBean.getData().getPosition(), docDetailsBean.getData().getMkey());
                            }
                        }
                    }

                    if (!detailsLoaded) {
                        // Last step of the fallback chain.
                        loadDefaultDoc();
                    }
                    break;
            }
        }
    };

    @Override
    public void initExtras() {
        this.isExtSquire = getIntent().getBooleanExtra("isExtSquire", false);

        setLoginActivity(QuickLoginActivity.class);
        setExtConfig(SharedUtils.getExtConfig(MarkEditActivity.this));

        // 加载文档
        loadUnionDocs();
    }

    @Override
    public void onExtraHook() {
        // hook
    }

    @Override
    public void onLoadSuccess() {
        // hook
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeats the unionid lookup on every resume, so the document list is requested again each
        // time the screen returns to the foreground.
        loadUnionDocs();
    }

    // 加载对应文档
    private void loadUnionDocs() {
        // Nothing is requested unless a userBean with a non-empty unionid is present.
        if (UserConfig.userBean != null && !TextUtils.isEmpty(UserConfig.userBean.getUnionid())) {
            loadDocsByUnionId(UserConfig.userBean.getUnionid());
        }
    }

    // 加载对应的OSS文档
    private void loadDocDetails() {
        // Without a user the server-id request is skipped and the default document loads directly;
        // with one, a failed request is routed by KEY_DOC_INFO to loadDefaultDoc.
        if (UserConfig.userBean == null) {
            loadDefaultDoc();
        } else {
            sendRequest(primaryApiService.getDocDetails(currentDoc.getServerId()), "", 0, createParamMap(KEY_DOC_INFO, ""));
        }
    }

    @Override
    public void onCleared() {
        // hook
    }

    @Override
    public void createDoc(SaveTypeEnum saveTypeEnum) {
        // A fresh map per call, so headers from an earlier request never carry into this one.
        headerMap = new HashMap<>();
        headerMap.put("k", currentDoc.getDocKey());
        // Empty titles get a generated one; longer titles are cut to 35 characters, e.g. a
        // 50-character title is sent as its first 35.
        headerMap.put("name", TextUtils.isEmpty(currentDoc.getTitle()) ? KeyUtils.createTitle("文档") : ((currentDoc.getTitle().length() > 35) ? currentDoc.getTitle().substring(0, 35) : currentDoc.getTitle()));
        headerMap.put("type", currentDoc.getType() + "");

        NorsavioFolder folder = DaoManager.getInstance(MarkEditActivity.this).getFolder(currentDoc.getFolderId());
        // Uses the folder's server id only when the local folder exists and has a positive one;
        // otherwise "1" is sent, e.g. a folder with server id 0 yields "1".
        headerMap.put("folderId", ((folder != null && folder.getServerId() != null && folder.getServerId() > 0L) ? folder.getServerId() : 1L) + "");

        // The tag carries saveTypeEnum so the MSG_CREATE_DOC branch can finish the save once the
        // server id is stored.
        sendRequest(primaryApiService.createDoc(headerMap), "保存中...", 3, createParamMap(KEY_CREATE_DOC, saveTypeEnum));
    }

    @Override
    public void refreshDocDetails() {
        if (UserConfig.userBean != null && !TextUtils.isEmpty(UserConfig.userBean.getUnionid())) {
            // currentTimeMillis is passed as an extra argument, giving every request a distinct
            // value; a failure is routed by KEY_OSS_DOC_INFO to loadDocDetails.
            sendRequest(secondaryApiService.getDocDetails(UserConfig.userBean.getUnionid(), currentDoc.getDocKey(), System.currentTimeMillis()), "", 0, createParamMap(KEY_OSS_DOC_INFO, ""));
        }
    }

    @Override
    public void onPrepareDoc() {
        // hook
    }

    private void showVipPopup() {
        vipTipsView.reset();
        vipTipsView.setTips(vipTipTitle, vipTipContent, vipTipExtra, vipJoinButton);
        vipTipsView.setBuyVisibility(View.GONE);

        // A new popup is built around the same vipTipsView instance on every call.
        new XPopup.Builder(this).asCustom(vipTipsView).show();
    }

    @Override
    public void initTopMenu() {
        super.initTopMenu();

        findViewById(cc.norsavio.marklib.R.id.llTopMenu).setBackgroundColor(ContextCompat.getColor(this, R.color.barBackground));

        // 隐藏扫描/手写
        markView.setHide(MarkBaseView.Type.SCAN);
        markView.setHide(MarkBaseView.Type.DRAW);

        // 弹出升级条
        vipTipsView = new VipTipsView(this);
        // This activity is the listener, so the popup's callbacks reach the OnVipListener methods
        // overridden here.
        vipTipsView.setOnVipListener(this);
    }

    @Override
    public void onRequestError(Throwable t, int requestType, Object tag) {
        // tag must be null or a Map, otherwise the cast fails; missing or empty keys are ignored.
        Map map = (tag == null) ? null : (Map) tag;

        if (map != null) {
            if (map.containsKey("key")) {
                String key = (String) map.get("key");

                if (!TextUtils.isEmpty(key)) {
                    // Each key leads to the same next step the handler takes when a body reports
                    // failure: creation failure, the server-id request, or the default document.
                    if (key.equals(KEY_CREATE_DOC)) {
                        onCreateDocFailed();
                    } else if (key.equals(KEY_OSS_DOC_INFO)) {
                        loadDocDetails();
                    } else if (key.equals(KEY_DOC_INFO)) {
                        loadDefaultDoc();
                    }
                }
            }
        }
    }

    @Override
    public void onResponse(Response response, int requestType, Object tag) {
        // Base handling runs first; a non-2xx response or null body is then treated like an error
        // with a null Throwable.
        super.onResponse(response, requestType, tag);

        if (response.isSuccessful() && response.body() != null) {
            message = new Message();

            Map responseMap = new HashMap();
            responseMap.put("body", response.body());
            responseMap.put("tag", tag);

            message.obj = responseMap;

            // The body's type picks the handler case; any other type leaves what at 0.
            if (response.body() instanceof CreateDocBean) {
                message.what = MSG_CREATE_DOC;
            } else if (response.body() instanceof DocBean) {
                message.what = MSG_DOC;
            } else if (response.body() instanceof DocDetailsBean) {
                message.what = MSG_DOC_DETAILS;
            }

            handler.sendMessage(message);
        } else {
            onRequestError(null, requestType, tag);
        }
    }

    @Override
    public void onVipFeatureClick() {
        // 过滤会员
        if (UserUtils.getActiveUserVip() != null) {
            super.onVipFeatureClick();
        } else {
            // Defaults are restored on every click, overwriting any texts left in the public tip
            // fields.
            vipTipTitle = "非会员提醒";
            vipTipContent = "此功能会员用户独享使用";
            vipTipExtra = "";
            vipJoinButton = "加入会员";
            showVipPopup();
        }
    }

    @Override
    public void openVipRecharge() {
        jumpIntent = new Intent(this, RechargeVipActivity.class);
        // jumpIntent is an inherited field replaced on each call; the extra tags the recharge
        // screen with source "HR".
        jumpIntent.putExtra("source", "HR");
        startActivity(jumpIntent);
    }

    /**
     * 图片压缩结果回调
     */
    public class ResultCompressListener implements OnNewCompressListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String source, File compressFile) {
            // Only a non-null result is forwarded; onStart and onError do nothing.
            if (compressFile != null) {
                onImageCompressed(compressFile.getAbsolutePath());
            }
        }

        @Override
        public void onError(String source, Throwable e) {

        }
    }

    // 替换内容中所有压缩图片为base64存储
    @Override
    public String replaceLocalImages(String content) {
        if (!isExtSquire) {
            return content;
        }

        // 先获取文档中所有相关的图片进行处理
        String contentTrue = MarkUtils.cleanContent(content);

        // Empty cleaned content yields "" rather than the original text.
        if (TextUtils.isEmpty(contentTrue)) {
            return "";
        }

        // 获取内容中的图片
        List<Map<Integer, String>> imageList = MarkUtils.parseImages(contentTrue, true);

        if (imageList != null && imageList.size() > 0) {
            String localPath = "";
            String webPath = "";
            String filePath = "";

            Map<Integer, String> imageMap;

            // Only images under this directory are converted, e.g. with docRootPath "/data/doc" a
            // path containing "/data/doc/assets/doc/pic/compress/" qualifies.
            String localCompressHead = docRootPath + "/assets/doc/pic/compress/";
            // One listener serves every image in this call.
            ResultCompressListener listener = new ResultCompressListener();

            // 开始循环处理
            for (int i = 0, size = imageList.size(); i < size; i++) {
                imageMap = imageList.get(i);

                if (imageMap != null && imageMap.size() > 0) {
                    // In each parsed map, key 0 is the text replaced in the content, key 1 is read
                    // as localPath and key 2 as webPath.
                    if (imageMap.containsKey(2) && !TextUtils.isEmpty(imageMap.get(2))) {
                        if (imageMap.containsKey(1) && !TextUtils.isEmpty(imageMap.get(1))) {
                            localPath = imageMap.get(1);
                        } else {
                            // Reset each pass because localPath is shared across iterations;
                            // without it a previous image's value would skip this one.
                            localPath = "";
                        }

                        // Images that have a key-1 value, or whose webPath lies outside the
                        // compress directory, stay in the content unchanged.
                        webPath = imageMap.get(2);

                        // 仅处理未缓存且位于压缩目录下的文件
                        if (TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(webPath) && webPath.indexOf(localCompressHead) > -1) {
                            if (FileUtils.isFileExists(webPath)) {
                                // The returned path is used straight away; the listener, when
                                // called, forwards the compressed file to onImageCompressed.
                                filePath = MarkDataHandleUtils.compressImage(MarkEditActivity.this, webPath, listener);
                                addBase64Image(filePath + ".BASE64", false);
                                putImagePath(webPath, filePath);

                                // String.replace swaps every occurrence, so repeated references to
                                // one image are all rewritten into a link whose alt text is
                                // filePath plus ".BASE64" and whose target is the image URL from
                                // SharedExtMarkUtils.
                                contentTrue = contentTrue.replace(imageMap.get(0), "![" + (filePath + ".BASE64") + "](" + SharedExtMarkUtils.getImageUrl(MarkEditActivity.this) + ")");
                            } else {
                                // A missing file drops the image reference from the content.
                                contentTrue = contentTrue.replace(imageMap.get(0), "");
                            }
                        }
                    } else if (imageMap.containsKey(0) && !TextUtils.isEmpty(imageMap.get(0))) {
                        // Entries without a key-2 path are removed by their key-0 text.
                        contentTrue = contentTrue.replace(imageMap.get(0), "");
                    }
                }
            }
        }

        return contentTrue;
    }

    @Override
    public void onVipTipsDismissed() {

    }
}
