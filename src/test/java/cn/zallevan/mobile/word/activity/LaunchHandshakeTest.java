/*
 * Drives LaunchActivity and the start handshake against the local API server, then checks what the
 * start leaves in shared preferences, UserConfig and the user database. knownUser registers and
 * logs in a user through the server and stores that answer as the app would, so a later
 * launchUntilHome begins with a stored login. The login tests differ only in the state of that
 * login before launch: still valid, withdrawn on the server, or flagged as quit in the stored
 * copy.
 */
package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cn.zallevan.mobile.word.ApiServerTestBase;
import cn.zallevan.mobile.word.R;

/**
 * The start handshake and the project configuration, against the local API server.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchHandshakeTest extends ApiServerTestBase {

    /** A user the server knows, logged in once before: its answer as the app stored it. */
    private UserBean knownUser(String mobile) throws Exception {
        // Each test passes its own mobile number to this helper.
        UserBean user = registerAndLogIn(mobile, "secret123", "小张");
        storeUser(user);
        return user;
    }

    @Test
    public void agreeingStoresProjectConfiguration() throws Exception {
        LaunchActivity activity = open(LaunchActivity.class, null);
        activity.findViewById(R.id.btnAgreeYes).performClick();
        // The base url is written after the agree click returns, so the test waits until it equals
        // the local server's url instead of asserting at once.
        assertTrue(waitFor(() -> SharedUtils.getBaseUrl(ctx).equals(server.baseUrl())));
        assertEquals(239, SharedUtils.getVerCode(ctx));
        // The obslib preferences file keeps its own base url, which only has to begin with the
        // server's url.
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
        // A state code of 0 means the withdraw went through, so the server no longer knows this
        // user when the app starts.
        assertEquals(0, api(user.getToken()).withdraw().execute().body().getStateCode());
        launchUntilHome();
        assertNull(UserConfig.userBean);
        assertEquals("", SharedUtils.getUserInfo(ctx));
        assertNull(DaoManager.getInstance(ctx).getUserByUnionId(user.getUnionid()));
    }

    @Test
    public void userWhoQuitIsNotSent() throws Exception {
        UserBean user = knownUser("13800138002");
        // The stored copy is flagged as quit and written back, so the start finds a user who
        // logged out.
        user.setQuit(true);
        String stored = new Gson().toJson(user);
        SharedUtils.setUserInfo(ctx, stored);
        launchUntilHome();
        assertNull(UserConfig.userBean);
        // The stored string stays exactly as written: the start neither logs this user in nor
        // clears it, unlike the withdrawn user.
        assertEquals(stored, SharedUtils.getUserInfo(ctx));
    }
}
