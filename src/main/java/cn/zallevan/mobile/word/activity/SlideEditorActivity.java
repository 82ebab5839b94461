package cn.zallevan.mobile.word.activity;

import android.text.TextUtils;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.doc.base.event.SaveEventMsg;
import cc.norsavio.lib.bean.CreateDocBean;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.bean.UpdateDocBean;
import cc.norsavio.lib.config.UserConfig;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * 演示编辑页(docId, templateId). 登录用户的文档存到云端: 每次保存的差异追加到存储对象
 * data.diff/<unionid>/<文档 key>.DIFF, 云端文档(第一次保存时创建)记下对象的长度(position);
 * 打开云端文档时按云端文档的 position/mkey 加载(routeUpdate).
 */
public class SlideEditorActivity extends SlideBaseEditorActivity {
    public static final String KEY_CREATE_DOC = "CREATEDOC";
    public static final String KEY_UPDATE_DOC = "UPDATEDOC";
    public static final String KEY_DOC_DETAILS = "DOCDETAILS";

    @Override
    public void initData() {
        setActivityClass(QuickLoginActivity.class);
        if (UserConfig.userBean != null && !TextUtils.isEmpty(UserConfig.userBean.getUnionid())) {
            bindAccount(UserConfig.userBean.getUnionid());
            setCloudMode(true);
        }
        EventBus.getDefault().register(this);
        super.initData();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 云端文档: 查它的位置, 再加载
     */
    @Override
    public void onSaveCompleted() {
        runOnUiThread(() -> sendRequest(apiAskService.getDocDetails(currentDoc.getServerId()), "", 0, buildKeyValueMap(KEY_DOC_DETAILS, "")));
    }

    /**
     * 差异已追加到存储: 云端文档记下新位置(没有云端文档时先创建)
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveEvent(SaveEventMsg msg) {
        if (msg.getType() != SaveEventMsg.Type.CHANGE || !msg.isCloud() || !currentDoc.getId().equals(msg.getDocId())) {
            return;
        }
        if (currentDoc.getServerId() == null || currentDoc.getServerId() <= 0) {
            headers = new HashMap<>();
            headers.put("k", currentDoc.getDocKey());
            headers.put("name", currentDoc.getTitle().length() > 35 ? currentDoc.getTitle().substring(0, 35) : currentDoc.getTitle());
            headers.put("type", currentDoc.getType() + "");
            NorsavioFolder folder = DaoManager.getInstance(this).getFolder(currentDoc.getFolderId());
            headers.put("folderId", ((folder != null && folder.getServerId() != null && folder.getServerId() > 0L) ? folder.getServerId() : 1L) + "");
            sendRequest(apiAskService.createDoc(headers), "", 0, buildKeyValueMap(KEY_CREATE_DOC, msg.getPos()));
        } else {
            updateCloudDoc(msg.getPos());
        }
    }

    public void updateCloudDoc(Long position) {
        Map<String, String> params = new HashMap<>();
        params.put("id", currentDoc.getServerId() + "");
        params.put("position", position + "");
        sendRequest(apiAskService.updateDoc(params), "", 0, buildKeyValueMap(KEY_UPDATE_DOC, position));
    }

    @Override
    public void onResponse(Response response, int request, Object tag) {
        super.onResponse(response, request, tag);
        Map map = (Map) tag;
        Object body = response.body();
        if (KEY_DOC_DETAILS.equals(map.get("key"))) {
            DocDetailsBean details = (DocDetailsBean) body;
            if (details != null && details.getStateCode() == 0 && details.getData() != null) {
                routeUpdate(details.getData().getPosition(), details.getData().getMkey());
            } else {
                routeUpdate(0, null);
            }
        } else if (KEY_CREATE_DOC.equals(map.get("key"))) {
            CreateDocBean created = (CreateDocBean) body;
            if (created != null && created.getStateCode() == 0 && created.getData() != null) {
                DaoManager.getInstance(this).updateServerId(currentDoc.getId(), created.getData().getId());
                updateCloudDoc((Long) map.get("value"));
            }
        } else if (KEY_UPDATE_DOC.equals(map.get("key"))) {
            UpdateDocBean updated = (UpdateDocBean) body;
            if (updated != null && updated.getStateCode() == 0) {
                DaoManager.getInstance(this).updateDocSyncFlag(currentDoc.getId(), true);
            }
        }
    }

    /**
     * 云端文档查不到时按存储中的差异加载
     */
    @Override
    public void onRequestError(Throwable throwable, int request, Object tag) {
        if (KEY_DOC_DETAILS.equals(((Map) tag).get("key"))) {
            routeUpdate(0, null);
        }
    }

    /**
     * 文档没有归属时(未登录时新建), 归到登录用户名下再保存
     */
    @Override
    public void exportAfterLogin(int saveMode) {
        DaoManager.getInstance(this).updateOwner(currentDoc.getId());
        saveOrExport(saveMode);
    }

    // 选图结束
    @Override
    public void refreshOutline() {
    }

    // AI 生成: 大纲页的页面元素(key); 没有提供它们的服务, 生成停在这里
    @Override
    public void handleText(String text) {
    }

    // 页面的"更多"
    @Override
    public void refreshPages() {
    }
}
