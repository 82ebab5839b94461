/*
 * Spreadsheet editor screen that adds cloud save, cloud loading and a member gate to the base
 * sheet editor. Replies reach onResponse, are wrapped with their request tag and passed to the
 * handler, which switches on the body type. A created document gets its server id stored, and if a
 * save type came with the request, that save is resumed. Loading tries the OSS lookup first, falls
 * back to the server details lookup, and ends in onDocLoadFailed if that also fails. Failed
 * requests go to onRequestError, which uses the tag's "key" to pick the same fallback steps.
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
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.CreateDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.lib.utils.UserUtils;
import cc.norsavio.utilslib.utils.KeyUtils;

import cn.zallevan.mobile.word.view.VipTipsView;

import com.lxj.xpopup.XPopup;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class SheetEditActivity extends BaseSheetEditActivity implements VipTipsView.OnVipListener {

    /**
     * Created in initView; showVipPopup uses it, so onVipFeature depends on initView having run.
     */
    public VipTipsView vipTipsView;

    /**
     * These texts are passed to the popup; onVipFeature resets all four to these defaults before
     * each show.
     */
    public String tipsTitle = "非会员提醒";
    public String tipsContent = "此功能会员用户独享使用";
    public String tipsExtra = "";
    public String tipsButton = "加入会员";

    /**
     * These are stored under "key" in a request tag by buildKeyValueMap; onRequestError compares
     * against them to choose the failure path.
     */
    public static final String KEY_CREATE_DOC = "CREATEDOC";
    public static final String KEY_OSS_DOC_INFO = "OSSDOCINFO";
    public static final String KEY_DOC_INFO = "DOCINFO";

    public CreateDocBean createDocBean;
    public DocBean docBean;
    public DocDetailsBean docDetailsBean;

    public Message message;
    /**
     * onResponse sets the message code from the body's class; any other body leaves what at 0, and
     * the handler ignores it.
     */
    public static final int MSG_CREATE_DOC = 30001;
    public static final int MSG_DOC = 30002;
    public static final int MSG_DOC_DETAILS = 30003;
    /**
     * Bound to the looper of the thread that builds the activity. Every msg.obj here is the map
     * built in onResponse, with the response under "body" and the request tag under "tag".
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_CREATE_DOC:
                    //新建文档
                    Map<String, Object> createMap = (Map<String, Object>) msg.obj;
                    // Stays false unless the create reply has stateCode 0 and data; in that case
                    // the new server id is written for the local document.
                    Boolean isNext = false;
                    if (createMap != null) {
                        if (createMap.containsKey("body")) {
                            createDocBean = (CreateDocBean) createMap.get("body");
                            if (createDocBean != null && createDocBean.getStateCode() == 0 && createDocBean.getData() != null) {
                                isNext = true;
                                DaoManager.getInstance(SheetEditActivity.this).updateServerId(currentDoc.getId(), createDocBean.getData().getId());
                            }
                        }

                        // The pending save resumes only once the document has a positive server
                        // id; the tag's "value" is the SaveTypeEnum given to createCloudDoc.
                        if (currentDoc.getServerId() != null && currentDoc.getServerId() > 0L && createMap.containsKey("tag")) {
                            //有主动保存标记
                            Map<String, Object> map = (Map<String, Object>) createMap.get("tag");
                            if (map != null && map.containsKey("value")) {
                                saveDoc((SaveTypeEnum) map.get("value"));
                            }
                        }
                    }

                    // Any reply that gave no server id, including a null map, is reported as a
                    // failed create.
                    if (!isNext) {
                        onCreateDocFailed();
                    }
                    break;
                case MSG_DOC:
                    //云文档查询详情
                    Map<String, Object> docMap = (Map<String, Object>) msg.obj;
                    // A non-null DocBean from the OSS lookup opens the document from its position
                    // and mkey; otherwise the server details lookup is tried next.
                    boolean docLoaded = false;
                    if (docMap != null) {
                        if (docMap.containsKey("body")) {
                            docBean = (DocBean) docMap.get("body");
                            if (docBean != null) {
                                docLoaded = true;
                                openCloudDoc(docBean.getPosition(), docBean.getMkey());
                            }
                        }
                    }

                    if (!docLoaded) {
                        loadDocInfo();
                    }
                    break;
                case MSG_DOC_DETAILS:
                    //云文档查询详情
                    Map<String, Object> detailsMap = (Map<String, Object>) msg.obj;
                    // This is the last step of the load chain: the details reply must have
                    // stateCode 0 and data, or loading is reported as failed.
                    boolean detailsLoaded = false;
                    if (detailsMap != null) {
                        if (detailsMap.containsKey("body")) {
                            docDetailsBean = (DocDetailsBean) detailsMap.get("body");
                            if (docDetailsBean != null && docDetailsBean.getStateCode() == 0 && docDetailsBean.getData() != null) {
                                detailsLoaded = true;
                                openCloudDoc(docDetailsBean.getData().getPosition(), docDetailsBean.getData().getMkey());
                            }
                        }
                    }

                    if (!detailsLoaded) {
                        onDocLoadFailed();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initView() {
        super.initView();
        findViewById(cc.norsavio.sheetlib.R.id.llTopMenu).setBackgroundColor(ContextCompat.getColor(this, R.color.barBackground));
        vipTipsView = new VipTipsView(this);
        vipTipsView.setOnVipListener(this);
    }

    @Override
    public void onResponse(Response response, int request, Object tag) {
        // The parent call runs the token-expiry check before the reply is dispatched.
        super.onResponse(response, request, tag);
        if (response.isSuccessful() && response.body() != null) {
            //请求正常
            message = new Message();
            // The map pairs the body with the original tag, so the handler can read the save type
            // carried by a create request.
            Map<String, Object> map = new HashMap<>();
            map.put("body", response.body());
            map.put("tag", tag);
            message.obj = map;
            if (response.body() instanceof CreateDocBean) {
                message.what = MSG_CREATE_DOC;
            } else if (response.body() instanceof DocBean) {
                message.what = MSG_DOC;
            } else if (response.body() instanceof DocDetailsBean) {
                message.what = MSG_DOC_DETAILS;
            }
            handler.sendMessage(message);
        } else {
            // Unsuccessful or empty replies take the same path as transport errors, with no
            // throwable.
            onRequestError(null, request, tag);
        }
    }

    @Override
    public void onRequestError(Throwable t, int request, Object tag) {
        // Tags are expected to be maps from buildKeyValueMap; a null tag, a missing or empty key,
        // or an unknown key does nothing.
        if (tag != null) {
            Map<String, Object> danger = (Map<String, Object>) tag;
            if (danger.containsKey("key")) {
                String key = (String) danger.get("key");
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals(KEY_CREATE_DOC)) {
                        //创建文档失败
                        onCreateDocFailed();
                    } else if (key.equals(KEY_OSS_DOC_INFO)) {
                        //云文档加载失败
                        loadDocInfo();
                    } else if (key.equals(KEY_DOC_INFO)) {
                        //云文档详情加载失败
                        onDocLoadFailed();
                    }
                }
            }
        }
    }

    @Override
    public void openVipRecharge() {
        intent = new Intent(this, RechargeVipActivity.class);
        intent.putExtra("source", "HR");
        startActivity(intent);
    }

    @Override
    public void onVipFeature() {
        // An active member lets the base feature run; otherwise the four tip texts are reset to
        // their defaults and the member popup is shown.
        if (UserUtils.getActiveUserVip() != null) {
            super.onVipFeature();
        } else {
            tipsTitle = "非会员提醒";
            tipsContent = "此功能会员用户独享使用";
            tipsExtra = "";
            tipsButton = "加入会员";
            showVipPopup();
        }
    }

    @Override
    public void createCloudDoc(SaveTypeEnum taskType) {
        params = new HashMap<>();
        params.put("k", currentDoc.getDocKey());
        // Name rule: an empty title becomes KeyUtils.createTitle("表格"), and a title over 35
        // characters is cut, so a 50-character title sends its first 35; other titles go
        // unchanged.
        params.put("name", TextUtils.isEmpty(currentDoc.getTitle()) ? KeyUtils.createTitle("表格") : ((currentDoc.getTitle().length() > 35) ? currentDoc.getTitle().substring(0, 35) : currentDoc.getTitle()));
        params.put("type", "" + currentDoc.getType());

        NorsavioFolder folder = DaoManager.getInstance(this).getFolder(currentDoc.getFolderId());
        // Falls back to folder id 1 when the local folder is missing or has no positive server id;
        // a folder with server id 42 sends "42".
        params.put("folderId", ((folder == null || folder.getServerId() == null || folder.getServerId() <= 0L) ? 1L : folder.getServerId()) + "");
        // Request code 3 shows a loading dialog reading "保存中...". The SaveTypeEnum travels in the
        // tag and returns through handleMessage or onRequestError.
        sendRequest(((ApiAskService) apiService).createDoc(params),
                "保存中...", 3,
                buildKeyValueMap(
                        KEY_CREATE_DOC,
                        taskType));
    }

    /**
     * Asks the server for document details by server id with request code 0; with no logged-in
     * user, it reports the load as failed at once.
     */
    private void loadDocInfo() {
        if (UserConfig.userBean != null) {
            sendRequest(((ApiAskService) apiService).getDocDetails(currentDoc.getServerId().longValue()),
                    "", 0,
                    buildKeyValueMap(
                            KEY_DOC_INFO,
                            ""));
        } else {
            onDocLoadFailed();
        }
    }

    /**
     * Resets the popup, applies the current tip texts and hides its buy control before showing it
     * through XPopup.
     */
    private void showVipPopup() {
        vipTipsView.reset();
        vipTipsView.setTips(tipsTitle, tipsContent, tipsExtra, tipsButton);
        vipTipsView.setBuyVisibility(View.GONE);
        new XPopup.Builder(this)
                .asCustom(vipTipsView).show();
    }

    /**
     * Passes the logged-in user's union id to the editor only when one is present; otherwise the
     * previous value stays in place.
     */
    private void refreshUnionId() {
        if (UserConfig.userBean != null && !TextUtils.isEmpty(UserConfig.userBean.getUnionid())) {
            setUnionId(UserConfig.userBean.getUnionid());
        }
    }

    @Override
    public void onVipTipsDismissed() {
    }

    @Override
    public void initUserConfig() {
        setLoginActivity(QuickLoginActivity.class);
        setAppConfig(SharedUtils.getAppConfig(this));
        refreshUnionId();
    }

    @Override
    public void loadOssDocInfo() {
        // First step of cloud loading: it needs a user with a union id and sends nothing
        // otherwise; the current time is passed as the last argument on each call.
        if (UserConfig.userBean != null && !TextUtils.isEmpty(UserConfig.userBean.getUnionid())) {
            sendRequest(((ApiAskService) askService).getDocDetails(UserConfig.userBean.getUnionid(), currentDoc.getDocKey(), System.currentTimeMillis()),
                    "", 0,
                    buildKeyValueMap(
                            KEY_OSS_DOC_INFO,
                            ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the union id whenever the screen comes back, so a login made elsewhere takes
        // effect.
        refreshUnionId();
    }
}
