/*
 * Drives the account screens with Robolectric by clicking views in the order a user would, then
 * asserting on toasts, on activities finishing and on the user that was saved. The navigation
 * helpers chain together: openQuickLogin creates the home screen through openMyTab on its first
 * call and reuses the `home` field after that, and openPasswordLogin continues on from quick
 * login. Login state is checked in three places: UserConfig.userBean in memory, the JSON that
 * storedUser reads back from SharedUtils, and the user row in DaoManager. Each test uses a
 * different mobile number.
 */
package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cn.zallevan.mobile.word.ApiServerTestBase;
import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.fragment.DocFragment;

/**
 * The account screens as a user reaches them: launch -> home -> My tab -> header -> quick login -> ...,
 * against the in-process API server (the SMS code is read from it, as from its log).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ApiServerTestBase {
    /**
     * Filled on the first openQuickLogin call of a test and reused afterwards, so quickLogin,
     * logOut and the tvNickname checks all act on one home instance.
     */
    private HomeActivity home;

    /**
     * Starts from quick login and taps the account-login row, so the password screen is reached
     * the way a user reaches it.
     */
    private AccountLoginActivity openPasswordLogin() throws Exception {
        QuickLoginActivity quick = openQuickLogin();
        quick.findViewById(R.id.rlAccountLogin).performClick();
        return openNext(quick, AccountLoginActivity.class);
    }

    /** launch -> home -> My tab */
    private HomeActivity openMyTab() throws Exception {
        // Called only when `home` is still null, so each test launches the home screen at most
        // once on this path.
        home = launchHome();
        home.findViewById(R.id.btnMy).performClick();
        return home;
    }

    /** (launch -> home ->) My tab -> header */
    private QuickLoginActivity openQuickLogin() throws Exception {
        if (home == null) {
            openMyTab();
        }
        // Selects the My tab on every call, not only the first one. For example,
        // docListsFollowTheUser opens the Docs tab and then calls quickLogin again, which needs
        // the header that the My tab shows.
        home.findViewById(R.id.btnMy).performClick();
        // While logged out, the nickname header opens quick login. The accountManager test taps
        // the same view while logged in and gets the account manager instead.
        home.findViewById(R.id.tvNickname).performClick();
        return openNext(home, QuickLoginActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns whether the expected text becomes the latest toast within waitFor. The shadow toast
     * is reset first so that an identical toast from an earlier step can't satisfy the check.
     */
    private static boolean toast(Activity activity, int id, String toast) throws InterruptedException {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        return waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Quick login from the start: an SMS code from the server, then login with it. */
    private UserBean quickLogin(String mobile) throws Exception {
        QuickLoginActivity quick = openQuickLogin();
        type(quick, R.id.etMobile, mobile);
        assertTrue(toast(quick, R.id.tvSendCode, "验证码已发送"));
        // The send-code view is disabled straight after a code is sent.
        assertFalse(quick.sendCodeView.isEnabled());
        // The code is the one the in-process server issued for this mobile number.
        type(quick, R.id.etCode, server.smsCode(mobile));
        assertTrue(toast(quick, R.id.btnLogin, "登录成功"));
        // After login succeeds, the quick-login screen closes itself. Resuming home afterwards
        // refreshes its header, and the method returns the in-memory user that the login set.
        assertTrue("closed", waitFor(quick::isFinishing));
        resume(home);
        return UserConfig.userBean;
    }

    private UserBean storedUser() {
        // Parses the user JSON kept by SharedUtils. The tests treat a null result as meaning no
        // user is stored.
        return new Gson().fromJson(SharedUtils.getUserInfo(ctx), UserBean.class);
    }

    @Test
    public void registerThenPasswordLogin() throws Exception {
        QuickLoginActivity quick = openQuickLogin();
        quick.findViewById(R.id.rlAccountLogin).performClick();
        AccountLoginActivity login = openNext(quick, AccountLoginActivity.class);
        login.findViewById(R.id.tvRegister).performClick();
        AccountRegisterActivity register = openNext(login, AccountRegisterActivity.class);
        type(register, R.id.etNickname, "小王");
        type(register, R.id.etMobile, "13800138010");
        type(register, R.id.etPassword, "abc12345!");
        // The first attempt has a valid password but the protocol is not yet agreed, so the
        // rejection here comes from the agreement check.
        assertTrue(toast(register, R.id.btnRegister, "请先同意协议后登录"));
        register.findViewById(R.id.llAgreeProtocol).performClick();
        // "abcd1234" has letters and digits but no symbol, so the password rule rejects it. The
        // valid password is restored on the next step.
        type(register, R.id.etPassword, "abcd1234");
        assertTrue(toast(register, R.id.btnRegister, "密码需包含字母、数字、符号"));
        type(register, R.id.etPassword, "abc12345!");
        assertTrue(toast(register, R.id.btnRegister, "注册成功"));
        assertTrue(waitFor(register::isFinishing));
        // Registering closes the screen but does not set UserConfig.userBean.
        assertNull("registering does not log in", UserConfig.userBean);

        resume(login);
        // The mobile number is read from SharedUtils after registering instead of being typed in
        // again.
        type(login, R.id.etMobile, SharedUtils.getUserMobile(ctx));
        type(login, R.id.etPassword, "abc12345!");
        assertTrue(toast(login, R.id.btnLogin, "登录成功"));
        assertTrue(waitFor(login::isFinishing));
        assertEquals("小王", UserConfig.userBean.getNickname());
        // A successful password login saves the user both to SharedUtils and to the DAO, under the
        // same unionid.
        assertEquals(UserConfig.userBean.getUnionid(), storedUser().getUnionid());
        assertNotNull(DaoManager.getInstance(ctx).getUserByUnionId(UserConfig.userBean.getUnionid()));
        resume(quick);
        // When quick login resumes and a user is logged in, it finishes itself.
        assertTrue("quick login closes once logged in", quick.isFinishing());
        resume(home);
        assertEquals("小王", text(home, R.id.tvNickname));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStaysLoggedOut() throws Exception {
        registerAndLogIn("13800138011", "abc12345!", null);
        AccountLoginActivity login = openPasswordLogin();
        type(login, R.id.etMobile, "13800138011");
        // The password differs from the registered one only in its last symbol, so the account
        // exists and only the password is wrong.
        type(login, R.id.etPassword, "abc12345?");
        assertTrue(toast(login, R.id.btnLogin, "账号或密码错误"));
        assertFalse(login.isFinishing());
        assertNull(UserConfig.userBean);
        assertNull(storedUser());
    }

    @Test
    public void withdrawnAccountIsShownDisabledWithCustomerServiceEntry() throws Exception {
        // The account is withdrawn through the API with its token before any login is attempted in
        // the UI.
        api(registerAndLogIn("13800138019", "abc12345!", null).getToken()).withdraw().execute();
        AccountLoginActivity login = openPasswordLogin();
        type(login, R.id.etMobile, "13800138019");
        type(login, R.id.etPassword, "abc12345!");
        assertTrue(toast(login, R.id.btnLogin, "账户已被禁用"));
        assertNull(UserConfig.userBean);
        assertNull(storedUser());
        // Confirming the dialog starts the online customer-service screen, which is matched by
        // class name under the app package, and the login screen stays open.
        confirmDialog();
        assertEquals(ctx.getPackageName() + ".activity.CustomerOnlineActivity",
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordResetsWithSmsCodeAndNewPasswordLogsIn() throws Exception {
        registerAndLogIn("13800138012", "old12345!", null);
        AccountLoginActivity login = openPasswordLogin();
        login.findViewById(R.id.tvForget).performClick();
        AccountForgetActivity forget = openNext(login, AccountForgetActivity.class);
        type(forget, R.id.etMobile, "13800138012");
        assertTrue(toast(forget, R.id.tvSendCode, "验证码已发送"));
        String code = server.smsCode("13800138012");
        type(forget, R.id.etPassword, "new12345#");
        // Picks a code that is certain to differ from the real one. If the server's code is
        // "000000" the test types "111111", and otherwise it types "000000".
        type(forget, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        assertTrue(toast(forget, R.id.btnSumbit, "验证码错误或已过期"));
        assertFalse(forget.isFinishing());
        type(forget, R.id.etCode, code);
        assertTrue(toast(forget, R.id.btnSumbit, "密码已重置"));
        assertTrue(waitFor(forget::isFinishing));

        resume(login);
        type(login, R.id.etMobile, SharedUtils.getUserMobile(ctx));
        type(login, R.id.etPassword, "old12345!");
        // After the reset, the old password is rejected and only the new one logs in.
        assertTrue(toast(login, R.id.btnLogin, "账号或密码错误"));
        type(login, R.id.etPassword, "new12345#");
        assertTrue(toast(login, R.id.btnLogin, "登录成功"));
        assertEquals("13800138012", UserConfig.userBean.getBinding().getMobile());
    }

    @Test
    public void quickSmsLogin() throws Exception {
        UserBean user = quickLogin("13800138013");
        assertNotNull(user);
        assertEquals(user.getUnionid(), storedUser().getUnionid());
        assertNotNull(DaoManager.getInstance(ctx).getUserByUnionId(user.getUnionid()));
        // A user created by SMS login gets a default nickname ending in the last four digits of
        // the number: 13800138013 gives 8013.
        assertEquals("用户8013", text(home, R.id.tvNickname));
    }

    @Test
    public void weChatAndQqLoginAreUnavailable() throws Exception {
        QuickLoginActivity quick = openQuickLogin();
        // Both social-login entries only show a toast and leave quick login open.
        assertTrue(toast(quick, R.id.rlWxLogin, "微信登录暂不可用，请使用手机号登录"));
        assertTrue(toast(quick, R.id.ivQQLogin, "QQ登录暂不可用，请使用手机号登录"));
        assertFalse(quick.isFinishing());
    }

    @Test
    public void accountManagerSetsPasswordAndBindsMobile() throws Exception {
        UserBean user = quickLogin("13800138014");
        home.findViewById(R.id.tvNickname).performClick();
        AccontManagerActivity manager = openNext(home, AccontManagerActivity.class);
        assertEquals(user.getNickname(), text(manager, R.id.tvNickName));
        assertEquals("13800138014", text(manager, R.id.tvMobile));
        // An account created by SMS login has no password yet. After one is set, the manager shows
        // it masked.
        assertEquals("未设置", text(manager, R.id.tvPwd));

        manager.findViewById(R.id.rlPwd).performClick();
        AccountSetPwdActivity setPwd = openNext(manager, AccountSetPwdActivity.class);
        // The original-password row is hidden because there is no existing password to confirm.
        assertEquals(View.GONE, setPwd.findViewById(R.id.llOrgPassword).getVisibility());
        type(setPwd, R.id.etPassword, "abc12345!");
        assertTrue(toast(setPwd, R.id.btnSumbit, "密码设置成功"));
        assertTrue(waitFor(setPwd::isFinishing));
        resume(manager);
        assertEquals("*******", text(manager, R.id.tvPwd));

        manager.findViewById(R.id.rlMobile).performClick();
        UserBindingActivity binding = openNext(manager, UserBindingActivity.class);
        type(binding, R.id.etMobile, "13800138015");
        assertTrue(toast(binding, R.id.btnSumbit, "绑定成功"));
        assertTrue(waitFor(binding::isFinishing));
        resume(manager);
        assertEquals("13800138015", text(manager, R.id.tvMobile));
        // Binding updates both the manager's display and the user saved in SharedUtils.
        assertEquals("13800138015", storedUser().getBinding().getMobile());
    }

    @Test
    public void logOutKeepsStoredUserAsQuit() throws Exception {
        UserBean user = quickLogin("13800138016");
        home.findViewById(R.id.ivSetting).performClick();
        SettingActivity setting = openNext(home, SettingActivity.class);
        setting.findViewById(R.id.tvProtocol).performClick();
        Intent page = shadowOf(setting).getNextStartedActivity();
        assertEquals(MyWebBrowseActivity.class.getName(), page.getComponent().getClassName());
        // The protocol link opens the in-app browser with the protocol page's url.
        assertTrue(page.getStringExtra("url").contains("/m/app/protocol.html"));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.llExitAccount).getVisibility());

        setting.findViewById(R.id.tvExitAccount).performClick();
        // The reset sits between the exit click and the confirmation, so the toast read below can
        // only come from confirming the dialog.
        ShadowToast.reset();
        confirmDialog();
        assertTrue(waitFor(setting::isFinishing));
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertNull(UserConfig.userBean);
        assertEquals(user.getUnionid(), storedUser().getUnionid());
        // Logging out clears the in-memory user but keeps the saved one with its quit flag set.
        assertTrue(storedUser().isQuit());
        resume(home);
        assertEquals("登录", text(home, R.id.tvNickname));
    }

    private void logOut() throws Exception {
        // Selects the My tab first, because the caller may have left home on another tab, such as
        // Docs.
        home.findViewById(R.id.btnMy).performClick();
        home.findViewById(R.id.ivSetting).performClick();
        SettingActivity setting = openNext(home, SettingActivity.class);
        setting.findViewById(R.id.tvExitAccount).performClick();
        confirmDialog();
        assertTrue(waitFor(setting::isFinishing));
        resume(home);
    }

    /** The titles the Docs tab lists: Local then Cloud. */
    private static List<String> titles(DocFragment docs) {
        // Local titles come before cloud titles, and the expected lists depend on this order.
        List<String> titles = new ArrayList<>();
        docs.localFragment.docs.forEach(doc -> titles.add(doc.getTitle()));
        docs.cloudFragment.docs.forEach(doc -> titles.add(doc.getTitle()));
        return titles;
    }

    @Test
    public void docListsFollowTheUser() throws Exception {
        quickLogin("13800138018");
        DaoManager dao = DaoManager.getInstance(ctx);
        dao.insertLocalDoc(KeyUtils.createKey("DOC"), "周报", 2, DaoManager.ROOT_FOLDER_ID);
        dao.insertDoc(KeyUtils.createKey("DOC"), "月报", 1, DaoManager.ROOT_FOLDER_ID);
        DocFragment docs = openDocsTab(home);
        // One local row and one cloud row are inserted while the user is logged in, and both are
        // listed.
        assertEquals(Arrays.asList("周报", "月报"), titles(docs));
        logOut();
        // The same fragment instance empties on logout without the tab being reopened, and it
        // lists both rows again after the same number logs back in.
        assertEquals(new ArrayList<>(), titles(docs));
        quickLogin("13800138018");
        assertEquals(Arrays.asList("周报", "月报"), titles(docs));
    }

    @Test
    public void withdrawClearsUser() throws Exception {
        quickLogin("13800138017");
        home.findViewById(R.id.ivSetting).performClick();
        SettingActivity setting = openNext(home, SettingActivity.class);
        setting.findViewById(R.id.tvWithdraw).performClick();
        confirmDialog();
        assertTrue(waitFor(setting::isFinishing));
        assertNull(UserConfig.userBean);
        // Withdrawing empties the saved user info, unlike logging out, which keeps the user marked
        // as quit.
        assertEquals("", SharedUtils.getUserInfo(ctx));
    }
}
