/*
 * Fetches the category list with a blocking call and, on a valid response, stores it in
 * UserConfig.categories and, given a context, as JSON through SharedUtils.
 */
package cc.norsavio.lib.utils;

import android.content.Context;

import cc.norsavio.lib.bean.CategoryListsBean;
import cc.norsavio.lib.config.UserConfig;

import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class CategoryUtils {

    public static void fetchAndCacheCategories(Context context, Call<CategoryListsBean> call) {
        if (call == null) {
            return;
        }

        try {
            // execute is synchronous, so this must run off the main thread.
            Response<CategoryListsBean> response = call.execute();
            CategoryListsBean body = response.body();
            // A null body, a nonzero stateCode or null data leaves both caches untouched, and so
            // does an IOException.
            if (body == null || body.getStateCode() != 0 || body.getData() == null) {
                return;
            }

            UserConfig.categories = body.getData();
            if (context != null) {
                SharedUtils.setCategorys(context, new Gson().toJson(body.getData()));
            }
        } catch (IOException ignored) {
        }
    }
}
