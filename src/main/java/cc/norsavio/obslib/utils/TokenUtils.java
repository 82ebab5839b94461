package cc.norsavio.obslib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.bean.TokenAnswerBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 存储令牌: 从接口服务取得, 按种类缓存到快过期
 */
public class TokenUtils {
    public static final String TAG = "TokenUtils";
    /** Host of the token calls; LocalServer.url points it at the local server when the setting is given. */
    public static final String BASE_URL = "https://api.service.example/";
    /** A cached token is used while at least this much of its life remains. */
    public static final long MIN_REMAINING_MILLIS = 60 * 1000L;
    public static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /** Cached STS tokens, by token server and kind. */
    public static final Map<String, AliOssStsTokenBean> aliOssTokens = new HashMap<>();

    public static ObsAskService createService() {
        return new Retrofit.Builder()
                .baseUrl(LocalServer.url(BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(ObsAskService.class);
    }

    /**
     * The STS token for a kind of object ("report", "data", "img.base64"), or null when none can
     * be had. Blocks while it is fetched: call it off the main thread. The token's endpoint and
     * base url go through LocalServer.url.
     */
    public static AliOssStsTokenBean getAliOssStsToken(Context context, String kind) {
        if (TextUtils.isEmpty(kind)) {
            return null;
        }
        String cacheKey = LocalServer.url(BASE_URL) + kind;
        synchronized (aliOssTokens) {
            AliOssStsTokenBean cached = aliOssTokens.get(cacheKey);
            if (cached != null && isFresh(cached.getExpiration())) {
                return cached;
            }
        }
        try {
            Response<TokenAnswerBean<AliOssStsTokenBean>> response = createService().getAliOssStsToken(kind).execute();
            TokenAnswerBean<AliOssStsTokenBean> answer = response.body();
            if (!response.isSuccessful() || answer == null || answer.getStateCode() != 0 || answer.getData() == null) {
                Log.w(TAG, "no STS token for " + kind + ": " + response.code() + (answer == null ? "" : " " + answer.getMsg()));
                return null;
            }
            AliOssStsTokenBean token = answer.getData();
            if (TextUtils.isEmpty(token.getEndpoint()) || TextUtils.isEmpty(token.getBucket())) {
                return null;
            }
            token.setEndpoint(LocalServer.url(token.getEndpoint()));
            token.setBaseUrl(LocalServer.url(token.getBaseUrl()));
            synchronized (aliOssTokens) {
                aliOssTokens.put(cacheKey, token);
            }
            return token;
        } catch (Exception e) {
            Log.w(TAG, "no STS token for " + kind, e);
            return null;
        }
    }

    /** Whether a token expiring then (ISO 8601, UTC) still has MIN_REMAINING_MILLIS to live. */
    public static boolean isFresh(String expiration) {
        return expiresAt(expiration) - System.currentTimeMillis() > MIN_REMAINING_MILLIS;
    }

    /** The time in millis of an ISO 8601 UTC time ("2026-01-01T08:00:00Z"); 0 when unreadable. */
    public static long expiresAt(String expiration) {
        if (TextUtils.isEmpty(expiration)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(expiration).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
