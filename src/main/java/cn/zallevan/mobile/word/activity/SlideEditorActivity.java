/*
 * Adds cloud sync and template loading to the slide editor. For a user with a unionid, initData
 * binds the account, turns on cloud mode and registers for EventBus save events before the parent
 * setup runs. Each cloud change event either creates the server document and then updates it, or
 * updates its position directly, and the sync flag is set once an update succeeds. Every request
 * carries a tag map whose "key" tells onResponse which reply it is, and whose "value" carries the
 * position through creation. Template documents first fetch the template's pages and element JSON,
 * then go on to the parent's loadDocument.
 */
package cn.zallevan.mobile.word.activity;

import android.text.TextUtils;
import android.view.View;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.doc.base.event.SaveEventMsg;
import cc.norsavio.lib.bean.CreateDocBean;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.bean.ResultBean;
import cc.norsavio.lib.bean.UpdateDocBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slidelib.config.JsConfig;
import cn.zallevan.mobile.word.R;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 演示编辑页(docId, templateId). 登录用户的文档存到云端: 每次保存的差异追加到存储对象
 * data.diff/<unionid>/<文档 key>.DIFF, 云端文档(第一次保存时创建)记下对象的长度(position);
 * 打开云端文档时按云端文档的 position/mkey 加载(routeUpdate). 带模板(templateId)时先取模板的页:
 * 由大纲生成时大纲的每页用同类模板页, 新建的模板文档显示模板的各页; 页面元素 JSON 在存储中.
 */
public class SlideEditorActivity extends SlideBaseEditorActivity {
    /**
     * Values of the "key" entry in each request's tag map; onResponse and onRequestError branch on
     * them.
     */
    public static final String KEY_CREATE_DOC = "CREATEDOC";
    public static final String KEY_UPDATE_DOC = "UPDATEDOC";
    public static final String KEY_DOC_DETAILS = "DOCDETAILS";
    public static final String KEY_TEMPLATE_SLIDES = "TEMPLATESLIDES";
    // 已请求的页面元素 key
    public Set<String> requestedKeys = new HashSet<>();
    // "更多"弹窗
    public BasePopupView moreView;

    @Override
    public void initData() {
        setActivityClass(QuickLoginActivity.class);
        // Cloud mode needs a logged-in user with a non-empty unionid; otherwise no account is
        // bound.
        if (UserConfig.userBean != null && !TextUtils.isEmpty(UserConfig.userBean.getUnionid())) {
            bindAccount(UserConfig.userBean.getUnionid());
            setCloudMode(true);
        }
        // Registration comes before the parent setup; onDestroy unregisters before the parent's
        // teardown.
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
        // The request starts on the UI thread; its reply carries KEY_DOC_DETAILS and ends in
        // routeUpdate with the server position and mkey, or with 0 and null on failure.
        runOnUiThread(() -> sendRequest(apiAskService.getDocDetails(currentDoc.getServerId()), "", 0, buildKeyValueMap(KEY_DOC_DETAILS, "")));
    }

    /**
     * 差异已追加到存储: 云端文档记下新位置(没有云端文档时先创建)
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveEvent(SaveEventMsg msg) {
        // Only change events from cloud saves of this exact document go on; other types, local
        // saves and other documents are ignored.
        if (msg.getType() != SaveEventMsg.Type.CHANGE || !msg.isCloud() || !currentDoc.getId().equals(msg.getDocId())) {
            return;
        }
        // No server id yet (null or not positive): create the cloud document first, keeping the
        // position in the tag so the update can follow once the id exists.
        if (currentDoc.getServerId() == null || currentDoc.getServerId() <= 0) {
            headers = new HashMap<>();
            headers.put("k", currentDoc.getDocKey());
            // Titles longer than 35 characters are cut to their first 35 before sending.
            headers.put("name", currentDoc.getTitle().length() > 35 ? currentDoc.getTitle().substring(0, 35) : currentDoc.getTitle());
            headers.put("type", currentDoc.getType() + "");
            NorsavioFolder folder = DaoManager.getInstance(this).getFolder(currentDoc.getFolderId());
            // The folder's server id is used when positive; a missing folder or one without a
            // server id falls back to folder 1.
            headers.put("folderId", ((folder != null && folder.getServerId() != null && folder.getServerId() > 0L) ? folder.getServerId() : 1L) + "");
            sendRequest(apiAskService.createDoc(headers), "", 0, buildKeyValueMap(KEY_CREATE_DOC, msg.getPos()));
        } else {
            updateCloudDoc(msg.getPos());
        }
    }

    /**
     * Sends the new position for the server document; the reply is matched by KEY_UPDATE_DOC and,
     * on state 0, marks the local document synced.
     */
    public void updateCloudDoc(Long position) {
        Map<String, String> params = new HashMap<>();
        params.put("id", currentDoc.getServerId() + "");
        params.put("position", position + "");
        sendRequest(apiAskService.updateDoc(params), "", 0, buildKeyValueMap(KEY_UPDATE_DOC, position));
    }

    /**
     * 由大纲生成或新建的模板文档: 先取模板的页, 再打开编辑页面
     */
    @Override
    public void loadDocument() {
        // A template is fetched first when templateId is set and the document comes from an
        // outline or has never been saved; the element cache is emptied before that fetch.
        // Otherwise the parent loads directly.
        if (templateId > 0 && (outlineId > 0 || !currentDoc.isSaved())) {
            elementJsonCache = new HashMap<>();
            slideHandler.post(() -> sendRequest(apiAskService.getTemplateSlides(templateId), "", 0, buildKeyValueMap(KEY_TEMPLATE_SLIDES, "")));
        } else {
            super.loadDocument();
        }
    }

    @Override
    public void onResponse(Response response, int request, Object tag) {
        super.onResponse(response, request, tag);
        Map map = (Map) tag;
        Object body = response.body();
        if (KEY_TEMPLATE_SLIDES.equals(map.get("key"))) {
            // A null body gives null pages; then neither branch runs and the parent load still
            // follows.
            List<SlideOutlineBean> pages = body == null ? null : ((ResultBean<List<SlideOutlineBean>>) body).getData();
            if (pages != null && outlineId > 0 && outlineList != null) {
                // 大纲的每页取同类模板页的 key 和母版 key
                for (SlideOutlineBean outline : outlineList) {
                    // Each outline page takes key and master key from a template page of the same
                    // type; when several match, the last matching template page wins.
                    for (SlideOutlineBean page : pages) {
                        if (page.getType() == outline.getType()) {
                            outline.setK(page.getK());
                            outline.setMk(page.getMk());
                        }
                    }
                }
            } else if (pages != null && outlineId <= 0) {
                // 模板的各页, 元素都取到后合并显示
                outlineList = pages;
                for (SlideOutlineBean page : pages) {
                    // Each page key and master key starts a JSON fetch; empty or already requested
                    // keys are skipped inside handleText.
                    handleText(page.getK());
                    handleText(page.getMk());
                }
            }
            // The parent load runs after every template-slides reply, whatever it held.
            super.loadDocument();
        } else if (KEY_DOC_DETAILS.equals(map.get("key"))) {
            DocDetailsBean details = (DocDetailsBean) body;
            if (details != null && details.getStateCode() == 0 && details.getData() != null) {
                // A valid reply loads from the server's position and mkey; any other reply loads
                // from position 0 with no key.
                routeUpdate(details.getData().getPosition(), details.getData().getMkey());
            } else {
                routeUpdate(0, null);
            }
        } else if (KEY_CREATE_DOC.equals(map.get("key"))) {
            CreateDocBean created = (CreateDocBean) body;
            if (created != null && created.getStateCode() == 0 && created.getData() != null) {
                // The new server id is saved through DaoManager, then the position kept in the
                // tag's "value" is sent as the update.
                DaoManager.getInstance(this).updateServerId(currentDoc.getId(), created.getData().getId());
                updateCloudDoc((Long) map.get("value"));
            }
        } else if (KEY_UPDATE_DOC.equals(map.get("key"))) {
            UpdateDocBean updated = (UpdateDocBean) body;
            // Only state code 0 sets the sync flag; a failed update leaves it as it was.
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
        // A failed details request still loads from position 0 and a failed template request still
        // runs the parent load; other failures are dropped.
        if (KEY_DOC_DETAILS.equals(((Map) tag).get("key"))) {
            routeUpdate(0, null);
        } else if (KEY_TEMPLATE_SLIDES.equals(((Map) tag).get("key"))) {
            super.loadDocument();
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

    /**
     * 页面元素 JSON (存储中 template/<key>.JSON) 取到缓存: 由大纲生成时组装当前页, 否则都取到后合并模板的各页
     */
    @Override
    public void handleText(String key) {
        // requestedKeys.add returns false for a key already requested, so each key is fetched at
        // most once for the life of this activity.
        if (TextUtils.isEmpty(key) || !requestedKeys.add(key)) {
            return;
        }
        obsService.getFile(SharedObsUtils.getBaseUrl(this) + "template/" + key + ".JSON", new HashMap<>()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && !TextUtils.isEmpty(response.body())) {
                    // Each JSON is cached by key; outline documents then schedule the secondary
                    // refresh, template documents the primary one.
                    elementJsonCache.put(key, response.body());
                    if (outlineId > 0) {
                        scheduleRefreshSecondary();
                    } else {
                        scheduleRefreshPrimary();
                    }
                } else {
                    // An unsuccessful or empty reply counts as a load failure, the same as a
                    // network error.
                    showLoadFailed();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                showLoadFailed();
            }
        });
    }

    /**
     * 页面的"更多": 导出 PDF
     */
    @Override
    public void refreshPages() {
        // The popup is kept in moreView so onClick can dismiss it.
        moreView = new XPopup.Builder(this).asCustom(new BottomPopupView(this) {
            @Override
            protected int getImplLayoutId() {
                return cc.norsavio.slideextlib.R.layout.slide_more_view;
            }

            @Override
            protected void onCreate() {
                // Both rows use the activity as listener, so their taps arrive in onClick.
                findViewById(R.id.tvCreatePdf).setOnClickListener(SlideEditorActivity.this);
                findViewById(R.id.tvCancel).setOnClickListener(SlideEditorActivity.this);
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        // Every click first dismisses the popup; only the PDF row then exports, with JsConfig.PDF
        // and the current aigcBean.
        moreView.dismiss();
        if (v.getId() == R.id.tvCreatePdf) {
            exportDocument(JsConfig.PDF, null, aigcBean);
        }
    }
}
