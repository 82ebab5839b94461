/*
 * Base for generation screens that builds its networking before the superclass's onCreate runs. It
 * sets up one OkHttp client that stamps every request with a token header, three ApiAskService
 * instances for different base addresses, and a separate client feeding a server-sent-events
 * factory. Subclasses receive each streamed event through onEventReceived; closing a stream sets
 * isGenerateFinished, and a failure calls onGenerateFailed. Ordinary calls go through sendRequest,
 * which may show a progress dialog before handing the call to the RequestPresenter.
 * checkTokenExpired turns an expired-session state code into an EventBus message.
 */
package cn.zallevan.mobile.word.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.baselib.event.ExpiredEventMsg;
import cc.norsavio.baselib.request.ReceiveListener;
import cc.norsavio.baselib.request.RequestPresenter;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseGenerateActivity<T> extends cc.norsavio.slideextlib.activity.BaseGenerateActivity implements ReceiveListener {
    /**
     * Reassigned by each builder in initNetwork; after it runs, it holds the instance behind
     * secondaryApiService.
     */
    public Retrofit retrofit;
    public OkHttpClient httpClient;
    public OkHttpClient eventClient;

    public ApiAskService defaultApiService;
    public ApiAskService primaryApiService;
    public ApiAskService secondaryApiService;

    public EventSource.Factory eventSourceFactory;
    /**
     * Relays stream callbacks into the activity: closing marks generation finished, each event
     * goes to onEventReceived, and failure goes to onGenerateFailed; onOpen adds nothing beyond
     * super.
     */
    public EventSourceListener eventSourceListener = new EventSourceListener() {
        @Override
        public void onClosed(@NonNull EventSource eventSource) {
            super.onClosed(eventSource);
            isGenerateFinished = true;
        }

        @Override
        public void onEvent(@NonNull EventSource eventSource, @Nullable String id, @Nullable String type, @NonNull String data) {
            super.onEvent(eventSource, id, type, data);
            onEventReceived(eventSource, id, type, data);
        }

        @Override
        public void onFailure(@NonNull EventSource eventSource, @Nullable Throwable t, @Nullable Response response) {
            super.onFailure(eventSource, t, response);
            onGenerateFailed();
        }

        @Override
        public void onOpen(@NonNull EventSource eventSource, @NonNull Response response) {
            super.onOpen(eventSource, response);

        }
    };

    public RequestPresenter requestPresenter;
    public Map<String, String> headerMap;

    /**
     * Looks up the token in memory first, then in the stored login record.
     */
    public Interceptor tokenInterceptor = new Interceptor() {
        @NonNull
        @Override
        public Response intercept(Chain chain) throws IOException {
            String token = "";
            if (UserConfig.userBean != null)
                token = UserConfig.userBean.getToken();
            // Fall back to the stored login record when no token is in memory
            if (UserConfig.userBean == null || TextUtils.isEmpty(UserConfig.userBean.getToken())) {
                String config = SharedUtils.getUserInfo(BaseGenerateActivity.this);
                if (!TextUtils.isEmpty(config)) {
                    try {
                        JSONObject jsonObject = new JSONObject(config);
                        // The stored token counts only when both keys exist and isQuit is false;
                        // for example, {"token":"x","isQuit":true} gives an empty token. A parse
                        // error leaves the in-memory value.
                        if (!jsonObject.has("token") || !jsonObject.has("isQuit") || jsonObject.getBoolean("isQuit"))
                            token = "";
                        else token = jsonObject.getString("token");
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
            // The header is always added, carrying an empty string when no token was found, so
            // every request from httpClient has it.
            Request request = chain.request().newBuilder().addHeader("token", !TextUtils.isEmpty(token) ? token : "").build();
            return chain.proceed(request);
        }
    };

    public abstract void onEventReceived(EventSource eventSource, String id, String type, String data);

    /**
     * Wraps one pair as a two-entry map under the literal keys "key" and "value"; for example,
     * ("size", 12) gives {key=size, value=12}.
     */
    public Map<String, Object> createParamMap(String key, Object value) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("key", key);
        hashMap.put("value", value);
        return hashMap;
    }

    public final void initNetwork() {
        this.requestPresenter = new RequestPresenter<T>(this);
        // All three API services share this client, its interceptor and its 60-second connect,
        // read and write limits.
        this.httpClient = new OkHttpClient.Builder()
                .addInterceptor(this.tokenInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // The default service uses a fixed base address, while primary and secondary read theirs
        // from SharedUtils; all three pass through LocalServer.url.
        this.retrofit = new Retrofit.Builder().baseUrl(LocalServer.url("https://api.assist-host.example/")).addConverterFactory(GsonConverterFactory.create()).client(this.httpClient).build();
        this.defaultApiService = this.retrofit.create(ApiAskService.class);

        this.retrofit = new Retrofit.Builder().baseUrl(LocalServer.url(SharedUtils.getBaseUrl(this))).addConverterFactory(GsonConverterFactory.create()).client(this.httpClient).build();
        this.primaryApiService = this.retrofit.create(ApiAskService.class);

        this.retrofit = new Retrofit.Builder().baseUrl(LocalServer.url(SharedUtils.getObsBaseUrl(this))).addConverterFactory(GsonConverterFactory.create()).client(this.httpClient).build();
        this.secondaryApiService = this.retrofit.create(ApiAskService.class);

        // A plain client, so streams opened through this factory carry no token header and use
        // OkHttp's default timeouts.
        this.eventClient = new OkHttpClient();
        this.eventSourceFactory = EventSources.createFactory(eventClient);
    }

    /**
     * Runs on a new thread. The body is serialized back to JSON with Gson so any bean type can be
     * checked for a stateCode field; 60009 posts a USER ExpiredEventMsg, and any parse problem is
     * only printed.
     */
    public void checkTokenExpired(retrofit2.Response response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                    if (jsonObject.has("stateCode") && jsonObject.getInt("stateCode") == 60009) {
                        ExpiredEventMsg eventMsg = new ExpiredEventMsg();
                        eventMsg.setType(ExpiredEventMsg.Type.USER);
                        EventBus.getDefault().post(eventMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Type 3 shows a progress dialog with progressText, or the default loading text when that is
     * empty; type 1 shows one with empty text; other types show none. The call, type and tag then
     * go to requestPresenter, which initNetwork must have created.
     */
    public void sendRequest(Call<T> call, String progressText, int type, @Nullable Object tag) {
        if (type == 3) {
            showProgress(TextUtils.isEmpty(progressText) ? "加载中..." : progressText);
        } else if (type == 1) {
            showProgress("");
        }
        this.requestPresenter.request(call, type, tag);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate, so the presenter, clients and services already exist when
        // the superclass's setup runs.
        initNetwork();

        super.onCreate(savedInstanceState);
    }
}
