/*
 * Loads the vip catalogue by running the given Retrofit call synchronously, which blocks the
 * calling thread. Only a body with stateCode 0 and non-null data replaces UserConfig.vips and,
 * when a context is given, is saved as JSON through SharedUtils.setVips. Any other result, or an
 * IOException, leaves the earlier values in place.
 */
package cc.norsavio.lib.utils;

import android.content.Context;

import cc.norsavio.lib.bean.VipListsBean;
import cc.norsavio.lib.config.UserConfig;

import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class VipUtils {

    /**
     * 获取会员信息
     */
    public static void fetchVips(Context context, Call<VipListsBean> vipsCall) {
        if (vipsCall == null) {
            return;
        }
        try {
            Response<VipListsBean> vipsResponse = vipsCall.execute();
            VipListsBean vipLists = vipsResponse.body();
            if (vipLists != null
                    && vipLists.getStateCode() == 0
                    && vipLists.getData() != null) {
                UserConfig.vips = vipLists.getData();
                if (context != null) {
                    SharedUtils.setVips(context, new Gson().toJson(vipLists.getData()));
                }
            }
        } catch (IOException ignored) {
        }
    }
}
