package cc.norsavio.obslib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.bean.TokenAnswerBean;

import retrofit2.Response;

/**
 * 华为云 OBS 令牌: 备份与历史的地址
 */
public class HuaweiObsUtils {
    public static final String TAG = "HuaweiObsUtils";

    /**
     * The token of a kind ("data"), fetched from the token server, or null when none can be had;
     * callers fall back to SharedObsUtils' base urls then.
     */
    public static HuaweiTokenBean getToken(Context context, String kind, boolean refresh, boolean wait) {
        if (TextUtils.isEmpty(kind)) {
            return null;
        }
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
            return token;
        } catch (Exception e) {
            Log.w(TAG, "no OBS token for " + kind, e);
            return null;
        }
    }
}
