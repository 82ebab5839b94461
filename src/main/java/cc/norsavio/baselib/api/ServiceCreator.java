/*
 * Builds a Retrofit service with Gson conversion, 60 second timeouts and a new OkHttp client on
 * each call. The base URL first passes through LocalServer.url, and callbacks are posted to the
 * main looper.
 */
package cc.norsavio.baselib.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 接口服务: Gson 转换, 60 秒超时, 回调在主线程, token 不为 null 时每个请求带上 token 请求头
 */
public class ServiceCreator {

    public static <T> T create(String baseUrl, Class<T> service, Supplier<String> token) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        if (token != null) {
            builder.addInterceptor(chain -> {
                // The supplier is read per request, so a changed token applies to the next call; a
                // null token sends an empty header.
                String value = token.get();
                return chain.proceed(chain.request().newBuilder().header("token", value == null ? "" : value).build());
            });
        }
        // 回调在主线程, 与 Android 上的 Retrofit 一致
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The rewritten base URL is what Retrofit uses, so norsavio.server redirects every call of
        // this service.
        return new Retrofit.Builder().baseUrl(LocalServer.url(baseUrl))
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build()).build().create(service);
    }
}
