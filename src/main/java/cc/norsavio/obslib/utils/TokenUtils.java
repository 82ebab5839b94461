package cc.norsavio.obslib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.baselib.api.ServiceCreator;
import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.bean.TokenAnswerBean;

import retrofit2.Response;

/**
 * 存储令牌: 从接口服务取得
 */
public class TokenUtils {
    public static final String TAG = "TokenUtils";
    /** Host of the token calls; LocalServer.url points it at the local server when the setting is given. */
    public static final String BASE_URL = "https://api.service.example/";

    public static ObsAskService createService() {
        return ServiceCreator.create(BASE_URL, ObsAskService.class, null);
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
            return token;
        } catch (Exception e) {
            Log.w(TAG, "no STS token for " + kind, e);
            return null;
        }
    }
}
