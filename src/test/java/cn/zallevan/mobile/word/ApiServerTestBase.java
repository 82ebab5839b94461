package cn.zallevan.mobile.word;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubs.api.ApiServer;

/**
 * A test against the in-process API server: started before each test with the app pointed at it
 * (LocalServer.PROPERTY), stopped after the test's screens are closed. The test's own calls to the
 * server (users it needs, what the server holds) go through api(token).
 */
public abstract class ApiServerTestBase extends AppTestBase {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = newServer();
        System.setProperty(LocalServer.PROPERTY, server.baseUrl());
    }

    /** ApiServer.start(0); a test that keeps the stored objects in a folder of its own starts it there. */
    protected ApiServer newServer() throws Exception {
        return ApiServer.start(0);
    }

    @After
    @Override
    public void closeScreens() {
        super.closeScreens();
        server.stop();
    }

    /** The next start of the app, as a new process, against the same server. */
    protected void restartAppWithServer() {
        restartApp();
        System.setProperty(LocalServer.PROPERTY, server.baseUrl());
    }

    /** A client of the server for the test's own calls; with the token header when token is not null. */
    protected ApiAskService api(String token) {
        okhttp3.OkHttpClient.Builder client = new okhttp3.OkHttpClient.Builder();
        if (token != null) {
            client.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("token", token).build()));
        }
        return new Retrofit.Builder().baseUrl(server.baseUrl()).client(client.build())
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiAskService.class);
    }

    /** A user the server knows (registered elsewhere; nickname null: the server's own), logged in: its answer. */
    protected UserBean registerAndLogIn(String mobile, String password, String nickname) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("pwd", MD5Utils.md5(password));
        if (nickname != null) {
            params.put("nickname", nickname);
        }
        api(null).register(params, new HashMap<>()).execute();
        params.put("way", "account");
        return api(null).login(params, new HashMap<>()).execute().body().getData();
    }

    /** The user stored as the app stores a login, so that the next start logs in again. */
    protected void storeUser(UserBean user) {
        SharedUtils.setUserInfo(ctx, new Gson().toJson(user));
    }

    /** The logged-in user gets a VIP for a day (only tests do this: billing stays unpaid). */
    protected static void giveVip() {
        JsonObject user = new Gson().toJsonTree(UserConfig.userBean).getAsJsonObject();
        JsonObject vip = new JsonObject();
        vip.addProperty("vipId", 1);
        vip.addProperty("endTime", System.currentTimeMillis() / 1000 + 86400);
        JsonArray vips = new JsonArray();
        vips.add(vip);
        user.add("vips", vips);
        UserConfig.userBean = new Gson().fromJson(user, UserBean.class);
    }
}
