/*
 * Ends a login on the server while the app keeps its token, by calling exit through the API with
 * that same token, and then makes the app send a request that the server answers with 60009. Both
 * tests expect UserConfig.userBean cleared and the stored user JSON kept but flagged as quit. The
 * first test reaches the 60009 through Home's folder list. The second reaches it through the
 * settings log out.
 */
package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cn.zallevan.mobile.word.ApiServerTestBase;
import cn.zallevan.mobile.word.R;

/**
 * A login the server no longer knows (60009) logs the app out, as log out does, and asks to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExpiryTest extends ApiServerTestBase {

    @Test
    public void expiredLoginLogsOutAndAsksToLogIn() throws Exception {
        storeUser(registerAndLogIn("13700137000", "secret123", "小王"));
        HomeActivity home = launchHome();
        assertNotNull(UserConfig.userBean);
        // the login ends on the server (here: logged out elsewhere), the app still holds its token
        assertEquals(0, api(UserConfig.userBean.getToken()).exit().execute().body().getStateCode());

        openDocsTab(home);
        home.findViewById(R.id.ivFolders).performClick();
        openNext(home, FolderManagerActivity.class); // its folder list answers 60009
        // The logout can finish after the click has returned, so the test waits for the user to be
        // gone before it checks that the login screen was started.
        assertTrue(waitFor(() -> UserConfig.userBean == null));
        startedIntent(home, QuickLoginActivity.class);
        // The stored JSON is not erased but flagged as quit. That is the state LaunchHandshakeTest
        // shows is not sent again at the next start.
        assertTrue(new Gson().fromJson(SharedUtils.getUserInfo(ctx), UserBean.class).isQuit());
    }

    @Test
    public void logOutAfterExpiredLoginEndsLoggedOut() throws Exception {
        storeUser(registerAndLogIn("13700137001", "secret123", "小李"));
        HomeActivity home = launchHome();
        assertEquals(0, api(UserConfig.userBean.getToken()).exit().execute().body().getStateCode());

        home.findViewById(R.id.btnMy).performClick();
        home.findViewById(R.id.ivSetting).performClick();
        SettingActivity setting = openNext(home, SettingActivity.class);
        setting.findViewById(R.id.tvExitAccount).performClick();
        confirmDialog(); // the server answers 60009
        // The settings screen closes even though the server refused the log out, and the app still
        // ends logged out.
        assertTrue(waitFor(setting::isFinishing));
        assertNull(UserConfig.userBean);
        assertTrue(new Gson().fromJson(SharedUtils.getUserInfo(ctx), UserBean.class).isQuit());
    }
}
