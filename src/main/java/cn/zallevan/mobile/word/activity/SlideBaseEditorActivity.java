/*
 * Base for the slide editor; it builds the HTTP stack and routes requests. initApiService creates
 * one OkHttpClient carrying the token interceptor, plus two Retrofit services on that client: one
 * for the base URL and one for the OBS URL. sendRequest shows a loading dialog according to the
 * request code and passes the call to the RequestPresenter, whose replies come back to onResponse
 * for a token-expiry check.
 */
package cn.zallevan.mobile.word.activity;

import android.text.TextUtils;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.baselib.event.ExpiredEventMsg;
import cc.norsavio.baselib.request.ReceiveListener;
import cc.norsavio.baselib.request.RequestPresenter;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.slideextlib.activity.BaseExtSlideActivity;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class SlideBaseEditorActivity<T> extends BaseExtSlideActivity implements ReceiveListener {

    public ApiAskService apiAskService;
    public ApiAskService secondaryApiAskService;
    public RequestPresenter requestPresenter;
    public Map<String, String> headers;

    public OkHttpClient okHttpClient;
    public Retrofit retrofit2;

    /**
     * Adds a token header to every request. It uses the logged-in user's token, or else the token
     * from the stored user JSON when that JSON has both "token" and "isQuit" and isQuit is false.
     */
    public Interceptor tokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {

            String token = UserConfig.userBean != null ? UserConfig.userBean.getToken() : "";
            if (UserConfig.userBean == null || TextUtils.isEmpty(UserConfig.userBean.getToken())) {
                //缓存中是否存在token，如有返回
                final String json = SharedUtils.getUserInfo(SlideBaseEditorActivity.this);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject object = new JSONObject(json);
                        if (object.has("token") && object.has("isQuit")) {
                            if (!object.getBoolean("isQuit")) {
                                token = object.getString("token");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Request compressedRequest
                    = chain.request()
                    .newBuilder()
                    .addHeader("token", !TextUtils.isEmpty(token) ? token : "")
                    .build();
            return chain.proceed(compressedRequest);
        }
    };

    /**
     * Builds a request tag with the given key and value; subclasses read "key" to route failures
     * and "value" to resume work.
     */
    public Map<String, Object> buildKeyValueMap(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("value", value);
        return map;
    }

    /**
     * Runs on a new thread: the body is re-serialised with Gson and read as JSON, and a stateCode
     * of 60009 posts a user ExpiredEventMsg on the default EventBus. Bodies without stateCode, or
     * that fail to parse, are ignored.
     */
    public void checkTokenExpired(retrofit2.Response response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(new Gson().toJson(response.body()));
                    if (object.has("stateCode")) {
                        if (object.getInt("stateCode") == 60009) {
                            //用户token过期通知
                            ExpiredEventMsg msg = new ExpiredEventMsg();
                            msg.setType(ExpiredEventMsg.Type.USER);
                            EventBus.getDefault().post(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void initApiService() {
        // Both services share this client, so both get the token header and 60-second connect,
        // read and write timeouts.
        requestPresenter = new RequestPresenter<T>(this);
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(tokenInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        retrofit2
                = new Retrofit.Builder()
                .baseUrl(LocalServer.url(SharedUtils.getBaseUrl(this)))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();

        apiAskService = retrofit2.create(ApiAskService.class);

        // retrofit2 is reassigned here, so after this method it holds the OBS instance, not the
        // base-URL one.
        retrofit2
                = new Retrofit.Builder()
                .baseUrl(LocalServer.url(SharedUtils.getObsBaseUrl(this)))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();
        secondaryApiAskService = retrofit2.create(ApiAskService.class);
    }

    public void sendRequest(Call<T> requestCall,
                            String loadingMsg,
                            int request,
                            Object tag) {
        // Code 3 shows the given text, or "加载中..." when that text is empty; code 1 shows an empty
        // loading text; any other code, such as 0, shows none.
        if (request == 3) {
            showLoading(TextUtils.isEmpty(loadingMsg) ? "加载中..." : loadingMsg);
        } else if (request == 1) {
            showLoading("");
        }

        requestPresenter.request(requestCall, request, tag);
    }

    @Override
    public void onResponse(retrofit2.Response response, int request, Object tag) {
        // Only successful replies with a body are checked; failures are left to subclasses.
        if (response.isSuccessful() && response.body() != null) {
            checkTokenExpired(response);
        }
    }
}
