/*
 * Adapts the shared base fragment to this app: it supplies the auth token, builds the API service
 * against a base URL from SharedUtils, and checks each response for a login-expired code. Expiry
 * is reported through EventBus rather than handled here.
 */
package cc.norsavio.lib.fragment;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import cc.norsavio.baselib.event.ExpiredEventMsg;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Response;

public abstract class BaseFragment<T> extends cc.norsavio.baselib.fragment.BaseFragment {
    public LinearLayoutManager layoutManager;

    @Override
    public String getToken() {
        // If the fallback finds nothing usable, this starting value is returned. It is empty when
        // no user is held and null if the user's token is null.
        String token = UserConfig.userBean != null ? UserConfig.userBean.getToken() : "";
        if (UserConfig.userBean == null || TextUtils.isEmpty(UserConfig.userBean.getToken())) {
            // Fall back to the stored user info when no logged-in user is held in memory
            String userJson = SharedUtils.getUserInfo(getActivity());
            if (!TextUtils.isEmpty(userJson)) {
                try {
                    JSONObject userInfo = new JSONObject(userJson);
                    // The stored token counts only when both keys exist and isQuit is false, so a
                    // logged-out record, or one lacking isQuit, yields no token.
                    if (userInfo.has("token") && userInfo.has("isQuit") && !userInfo.getBoolean("isQuit")) {
                        token = userInfo.getString("token");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return token;
    }

    @Override
    public void initApiService() {
        // The base URL is re-read each time this runs, so it reflects the currently stored value.
        apiService = createService(SharedUtils.getBaseUrl(getActivity()), ApiAskService.class, true);
    }

    @Override
    public void checkResponse(Response response) {
        // Runs on a new thread for each response, so default-mode EventBus subscribers receive the
        // event on that thread, not the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Gson turns the body into JSON, which is parsed back to read stateCode
                    // generically. A null body becomes the text null, whose parse throws and is
                    // caught.
                    JSONObject result = new JSONObject(new Gson().toJson(response.body()));
                    // 60009: the user's login has expired
                    if (result.has("stateCode") && result.getInt("stateCode") == 60009) {
                        ExpiredEventMsg expiredEventMsg = new ExpiredEventMsg();
                        expiredEventMsg.setType(ExpiredEventMsg.Type.USER);
                        EventBus.getDefault().post(expiredEventMsg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
}
