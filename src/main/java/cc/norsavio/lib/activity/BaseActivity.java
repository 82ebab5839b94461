/*
 * Specializes the base page class for this app. The API service is created against the address
 * from SharedUtils, the token comes from the in-memory user or from the stored user JSON, and any
 * response whose stateCode is 60009 posts a USER expiry event on the default EventBus.
 */
package cc.norsavio.lib.activity;

import android.text.TextUtils;

import cc.norsavio.baselib.event.ExpiredEventMsg;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * 应用页面基类: 接口服务指向 SharedUtils 的接口地址, 请求带用户 token
 */
public abstract class BaseActivity extends cc.norsavio.baselib.activity.BaseActivity {

    /**
     * 内存中没有登录用户时, 使用本地保存且未退出的用户的 token
     */
    @Override
    public String getToken() {
        // An in-memory user with an empty token falls through to the stored copy instead of
        // returning "".
        if (UserConfig.userBean != null && !TextUtils.isEmpty(UserConfig.userBean.getToken())) {
            return UserConfig.userBean.getToken();
        }
        String userJson = SharedUtils.getUserInfo(this);
        if (!TextUtils.isEmpty(userJson)) {
            UserBean stored = new Gson().fromJson(userJson, UserBean.class);
            // A stored user marked as quit gives "", so the token of a logged-out account is not
            // sent.
            if (stored != null && !stored.isQuit()) {
                return stored.getToken();
            }
        }
        return "";
    }

    @Override
    public void initApiService() {
        apiService = createService(SharedUtils.getBaseUrl(this), ApiAskService.class, true);
    }

    /**
     * 60009: 用户登录已过期
     */
    @Override
    public void checkResponse(Response response) {
        if (response.body() == null) {
            return;
        }
        // The body is turned into a Gson tree so that any response type can be checked for
        // stateCode. getAsJsonObject throws if the body does not serialize to a JSON object.
        JsonObject result = new Gson().toJsonTree(response.body()).getAsJsonObject();
        if (result.has("stateCode") && result.get("stateCode").getAsInt() == 60009) {
            ExpiredEventMsg expiredEventMsg = new ExpiredEventMsg();
            expiredEventMsg.setType(ExpiredEventMsg.Type.USER);
            EventBus.getDefault().post(expiredEventMsg);
        }
    }
}
