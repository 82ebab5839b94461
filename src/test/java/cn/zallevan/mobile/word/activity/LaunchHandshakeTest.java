package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cn.zallevan.mobile.word.AppTestBase;
import cn.zallevan.mobile.word.R;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubs.api.ApiServer;

/**
 * The start handshake and the project configuration, against the local API server.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchHandshakeTest extends AppTestBase {
    private ApiServer server;
    private ApiAskService api;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(LocalServer.PROPERTY, server.baseUrl());
        api = new Retrofit.Builder().baseUrl(server.baseUrl()).addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiAskService.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A user the server knows, logged in once before: its answer as the app stored it. */
    private UserBean knownUser(String mobile) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("pwd", MD5Utils.md5("secret123"));
        params.put("nickname", "小张");
        api.register(params, new HashMap<>()).execute();
        params.put("way", "account");
        UserBean user = api.login(params, new HashMap<>()).execute().body().getData();
        SharedUtils.setUserInfo(ctx, new Gson().toJson(user));
        return user;
    }

    /** Launches after consent and lets the app run until the home screen opens. */
    private void launchUntilHome() throws Exception {
        SharedUtils.setPrivacy(ctx, true);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue("home screen opened", waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
    }

    @Test
    public void agreeingStoresProjectConfiguration() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.findViewById(R.id.btnAgreeYes).performClick();
        assertTrue(waitFor(() -> SharedUtils.getBaseUrl(ctx).equals(server.baseUrl())));
        assertEquals(239, SharedUtils.getVerCode(ctx));
        assertTrue(ctx.getSharedPreferences(SharedObsUtils.FILE, Context.MODE_PRIVATE).getString("baseUrl", "")
                .startsWith(server.baseUrl()));
    }

    @Test
    public void storedUserIsLoggedInAgain() throws Exception {
        UserBean user = knownUser("13800138000");
        launchUntilHome();
        assertNotNull(UserConfig.userBean);
        assertEquals(user.getUnionid(), UserConfig.userBean.getUnionid());
        assertNotNull(DaoManager.getInstance(ctx).getUserByUnionId(user.getUnionid()));
    }

    @Test
    public void withdrawnUserIsCleared() throws Exception {
        UserBean user = knownUser("13800138001");
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(server.baseUrl()).addConverterFactory(GsonConverterFactory.create());
        builder.client(new okhttp3.OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("token", user.getToken()).build())).build());
        assertEquals(0, builder.build().create(ApiAskService.class).withdraw().execute().body().getStateCode());
        launchUntilHome();
        assertNull(UserConfig.userBean);
        assertEquals("", SharedUtils.getUserInfo(ctx));
        assertNull(DaoManager.getInstance(ctx).getUserByUnionId(user.getUnionid()));
    }

    @Test
    public void userWhoQuitIsNotSent() throws Exception {
        UserBean user = knownUser("13800138002");
        user.setQuit(true);
        String stored = new Gson().toJson(user);
        SharedUtils.setUserInfo(ctx, stored);
        launchUntilHome();
        assertNull(UserConfig.userBean);
        assertEquals(stored, SharedUtils.getUserInfo(ctx));
    }
}
