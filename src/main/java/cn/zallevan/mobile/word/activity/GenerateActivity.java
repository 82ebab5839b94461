/*
 * Supplies the network side of AI generation to BaseGenerateActivity. openStream posts the
 * description, text and language as form fields to the outline model's server and opens a
 * server-sent event stream. The "content" of each event is appended to the outline until a
 * "[DONE]" event ends generation. openSlides then creates slides from the chosen template, or
 * first requests a one-item template list and uses its first entry. The event source is kept so
 * that onDestroy can cancel a stream that is still running.
 */
package cn.zallevan.mobile.word.activity;

import android.text.TextUtils;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.lib.bean.LlmBean;
import cc.norsavio.lib.bean.TemplateListsBean;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.sse.EventSource;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * AI 生成: 大纲由项目配置的 outline 大模型生成(SSE: 每个事件 {"content": 一段文字}, 最后 [DONE]);
 * 由大纲生成演示时没有模板(AI PPT)则用 AI 演示模板列表的第一个
 */
public class GenerateActivity extends BaseGenerateActivity<TemplateListsBean> {
    public EventSource eventSource;

    @Override
    public void openStream() {
        // The model name and the base URL both come from the LLM settings stored under the
        // "outline" key.
        LlmBean llm = SharedUtils.getLlmBean(this, "outline");
        FormBody.Builder body = new FormBody.Builder().add("model", "" + llm.getModel());
        // Optional fields are left out of the form when empty rather than sent as empty strings.
        if (!TextUtils.isEmpty(desc)) {
            body.add("desc", desc);
        }
        if (!TextUtils.isEmpty(text)) {
            body.add("text", text);
        }
        if (!TextUtils.isEmpty(language)) {
            body.add("language", language);
        }
        // The endpoint is the model's base URL passed through LocalServer.url, with "outline"
        // appended.
        Request request = new Request.Builder().url(LocalServer.url(llm.getBaseUrl()) + "outline").post(body.build()).build();
        eventSource = eventSourceFactory.newEventSource(request, eventSourceListener);
    }

    @Override
    public void onEventReceived(EventSource eventSource, String id, String type, String data) {
        // The sentinel is checked before JSON parsing because it is not a JSON object.
        if ("[DONE]".equals(data)) {
            finishGenerate();
            return;
        }
        // A malformed event is logged and skipped, so one bad chunk does not stop the outline from
        // growing.
        try {
            appendOutline(new JSONObject(data).getString("content"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openSlides() {
        // A positive templateId means a template was already chosen. Zero or a negative value
        // triggers the lookup below instead.
        if (templateId > 0) {
            createSlides(templateId);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Asks for page 1 holding a single item of category 1 and edit type 6, ordered by recTime,
        // for this app's package. That single result becomes the template.
        params.put("categoryId", "1");
        params.put("editType", "6");
        params.put("order", "recTime");
        params.put("page", "1");
        params.put("num", "1");
        params.put("project", getPackageName());
        sendRequest(primaryApiService.getTemplateLists(params), "", 1, null);
    }

    @Override
    public void onResponse(Response response, int requestCode, Object tag) {
        dismissProgress();
        checkTokenExpired(response);
        TemplateListsBean result = (TemplateListsBean) response.body();
        // A missing body, a non-zero state code or an empty list all count as having no template,
        // and each shows a toast instead of creating slides.
        if (result != null && result.getStateCode() == 0 && result.getData() != null && !result.getData().isEmpty()) {
            createSlides(result.getData().get(0).getId());
        } else {
            ToastUtils.show(this, "没有可用的演示模板");
        }
    }

    @Override
    public void onRequestError(Throwable throwable, int requestCode, Object tag) {
        dismissProgress();
        ToastUtils.show(this, "网络异常，请稍后重试");
    }

    @Override
    protected void onDestroy() {
        if (eventSource != null) {
            // Stops the stream so that no events arrive after the activity is gone.
            eventSource.cancel();
        }
        super.onDestroy();
    }
}
