package cc.norsavio.obslib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.bean.TokenAnswerBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit2.Response;

/**
 * 华为云 OBS 令牌: 备份与历史的地址
 */
public class HuaweiObsUtils {
    public static final String TAG = "HuaweiObsUtils";
    /** Cached tokens, by token server and kind. */
    public static final Map<String, HuaweiTokenBean> tokens = new HashMap<>();
    /** Kinds being fetched in the background. */
    public static final Set<String> fetching = new HashSet<>();

    /**
     * The token of a kind ("data"): the cached one while it is fresh. With none, or with refresh,
     * a new one is fetched: this call waits for it when wait is true; otherwise the fetch runs in
     * the background and this call returns what is cached (maybe null), so the main thread never
     * waits. Callers fall back to SharedObsUtils' base urls when there is no token.
     */
    public static HuaweiTokenBean getToken(Context context, String kind, boolean refresh, boolean wait) {
        if (TextUtils.isEmpty(kind)) {
            return null;
        }
        final String cacheKey = LocalServer.url(TokenUtils.BASE_URL) + kind;
        HuaweiTokenBean cached;
        synchronized (tokens) {
            cached = tokens.get(cacheKey);
            if (!refresh && cached != null && TokenUtils.isFresh(cached.getExpiration())) {
                return cached;
            }
            if (!wait && !fetching.add(cacheKey)) {
                return cached;
            }
        }
        if (wait) {
            return fetch(cacheKey, kind);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(cacheKey, kind);
                synchronized (tokens) {
                    fetching.remove(cacheKey);
                }
            }
        }).start();
        return cached;
    }

    public static HuaweiTokenBean fetch(String cacheKey, String kind) {
        try {
            Response<TokenAnswerBean<HuaweiTokenBean>> response = TokenUtils.createService().getHuaweiToken(kind).execute();
            TokenAnswerBean<HuaweiTokenBean> answer = response.body();
            if (!response.isSuccessful() || answer == null || answer.getStateCode() != 0 || answer.getData() == null) {
                Log.w(TAG, "no OBS token for " + kind + ": " + response.code());
                return null;
            }
            HuaweiTokenBean token = answer.getData();
            for (HuaweiTokenBean.Bucket bucket : new HuaweiTokenBean.Bucket[]{token.getBackups(), token.getHistory()}) {
                if (bucket != null) {
                    bucket.setBaseUrl(LocalServer.url(bucket.getBaseUrl()));
                }
            }
            synchronized (tokens) {
                tokens.put(cacheKey, token);
            }
            return token;
        } catch (Exception e) {
            Log.w(TAG, "no OBS token for " + kind, e);
            return null;
        }
    }
}
