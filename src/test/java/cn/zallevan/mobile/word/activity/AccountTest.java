package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cn.zallevan.mobile.word.AppTestBase;
import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.fragment.DocFragment;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubs.api.ApiServer;

/**
 * The account screens as a user reaches them: launch -> home -> My tab -> header -> quick login -> ...,
 * against the in-process API server (the SMS code is read from it, as from its log).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private ApiServer server;
    private ActivityController<HomeActivity> home;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(LocalServer.PROPERTY, server.baseUrl());
        SharedUtils.setPrivacy(ctx, true);
    }

    @After
    public void stop() {
        server.stop();
    }

    private ApiAskService api(String token) {
        okhttp3.OkHttpClient.Builder client = new okhttp3.OkHttpClient.Builder();
        if (token != null) {
            client.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("token", token).build()));
        }
        return new Retrofit.Builder().baseUrl(server.baseUrl()).client(client.build())
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiAskService.class);
    }

    /** A user the server knows (registered elsewhere); its token. */
    private String registered(String mobile, String pwd) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("pwd", MD5Utils.md5(pwd));
        api(null).register(params, new HashMap<>()).execute();
        params.put("way", "account");
        return api(null).login(params, new HashMap<>()).execute().body().getData().getToken();
    }

    private AccountLoginActivity openPasswordLogin() throws Exception {
        QuickLoginActivity quick = openQuickLogin();
        quick.findViewById(R.id.rlAccountLogin).performClick();
        return next(quick, AccountLoginActivity.class);
    }

    /** launch -> home -> My tab */
    private HomeActivity openMyTab() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue("home opened", waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null));
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(launch).getNextStartedActivity()).setup();
        home.get().findViewById(R.id.btnMy).performClick();
        return home.get();
    }

    /** The screen from that was started last, as Android starts it. */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Back on a screen: it pauses and resumes. */
    private void resume(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
        if (activity == home.get()) {
            home.pause().resume();
        }
    }

    /** (launch -> home ->) My tab -> header */
    private QuickLoginActivity openQuickLogin() throws Exception {
        if (home == null) {
            openMyTab();
        }
        home.get().findViewById(R.id.btnMy).performClick();
        home.get().findViewById(R.id.tvNickname).performClick();
        return next(home.get(), QuickLoginActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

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
        assertFalse(quick.sendCodeView.isEnabled());
        type(quick, R.id.etCode, server.smsCode(mobile));
        assertTrue(toast(quick, R.id.btnLogin, "登录成功"));
        assertTrue("closed", waitFor(quick::isFinishing));
        resume(home.get());
        return UserConfig.userBean;
    }

    private UserBean storedUser() {
        return new Gson().fromJson(SharedUtils.getUserInfo(ctx), UserBean.class);
    }

    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerThenPasswordLogin() throws Exception {
        QuickLoginActivity quick = openQuickLogin();
        quick.findViewById(R.id.rlAccountLogin).performClick();
        AccountLoginActivity login = next(quick, AccountLoginActivity.class);
        login.findViewById(R.id.tvRegister).performClick();
        AccountRegisterActivity register = next(login, AccountRegisterActivity.class);
        type(register, R.id.etNickname, "小王");
        type(register, R.id.etMobile, "13800138010");
        type(register, R.id.etPassword, "abc12345!");
        assertTrue(toast(register, R.id.btnRegister, "请先同意协议后注册"));
        register.findViewById(R.id.llAgreeProtocol).performClick();
        type(register, R.id.etPassword, "abcd1234");
        assertTrue(toast(register, R.id.btnRegister, "密码需包含字母、数字、符号"));
        type(register, R.id.etPassword, "abc12345!");
        assertTrue(toast(register, R.id.btnRegister, "注册成功"));
        assertTrue(waitFor(register::isFinishing));
        assertNull("registering does not log in", UserConfig.userBean);

        resume(login);
        type(login, R.id.etMobile, SharedUtils.getUserMobile(ctx));
        type(login, R.id.etPassword, "abc12345!");
        assertTrue(toast(login, R.id.btnLogin, "登录成功"));
        assertTrue(waitFor(login::isFinishing));
        assertEquals("小王", UserConfig.userBean.getNickname());
        assertEquals(UserConfig.userBean.getUnionid(), storedUser().getUnionid());
        assertNotNull(DaoManager.getInstance(ctx).getUserByUnionId(UserConfig.userBean.getUnionid()));
        resume(quick);
        assertTrue("quick login closes once logged in", quick.isFinishing());
        resume(home.get());
        assertEquals("小王", text(home.get(), R.id.tvNickname));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStaysLoggedOut() throws Exception {
        registered("13800138011", "abc12345!");
        AccountLoginActivity login = openPasswordLogin();
        type(login, R.id.etMobile, "13800138011");
        type(login, R.id.etPassword, "abc12345?");
        assertTrue(toast(login, R.id.btnLogin, "账号或密码错误"));
        assertFalse(login.isFinishing());
        assertNull(UserConfig.userBean);
        assertNull(storedUser());
    }

    @Test
    public void withdrawnAccountIsShownDisabledWithCustomerServiceEntry() throws Exception {
        api(registered("13800138019", "abc12345!")).withdraw().execute();
        AccountLoginActivity login = openPasswordLogin();
        type(login, R.id.etMobile, "13800138019");
        type(login, R.id.etPassword, "abc12345!");
        assertTrue(toast(login, R.id.btnLogin, "账户已被禁用"));
        assertNull(UserConfig.userBean);
        assertNull(storedUser());
        confirmDialog();
        assertEquals(ctx.getPackageName() + ".activity.CustomerOnlineActivity",
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordResetsWithSmsCodeAndNewPasswordLogsIn() throws Exception {
        registered("13800138012", "old12345!");
        AccountLoginActivity login = openPasswordLogin();
        login.findViewById(R.id.tvForget).performClick();
        AccountForgetActivity forget = next(login, AccountForgetActivity.class);
        type(forget, R.id.etMobile, "13800138012");
        assertTrue(toast(forget, R.id.tvSendCode, "验证码已发送"));
        String code = server.smsCode("13800138012");
        type(forget, R.id.etPassword, "new12345#");
        type(forget, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        assertTrue(toast(forget, R.id.btnSumbit, "验证码错误或已过期"));
        assertFalse(forget.isFinishing());
        type(forget, R.id.etCode, code);
        assertTrue(toast(forget, R.id.btnSumbit, "密码已重置"));
        assertTrue(waitFor(forget::isFinishing));

        resume(login);
        type(login, R.id.etMobile, SharedUtils.getUserMobile(ctx));
        type(login, R.id.etPassword, "old12345!");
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
        assertEquals("用户8013", text(home.get(), R.id.tvNickname));
    }

    @Test
    public void weChatAndQqLoginAreUnavailable() throws Exception {
        QuickLoginActivity quick = openQuickLogin();
        assertTrue(toast(quick, R.id.rlWxLogin, "微信登录暂不可用，请使用手机号登录"));
        assertTrue(toast(quick, R.id.ivQQLogin, "QQ登录暂不可用，请使用手机号登录"));
        assertFalse(quick.isFinishing());
    }

    @Test
    public void accountManagerSetsPasswordAndBindsMobile() throws Exception {
        UserBean user = quickLogin("13800138014");
        home.get().findViewById(R.id.tvNickname).performClick();
        AccontManagerActivity manager = next(home.get(), AccontManagerActivity.class);
        assertEquals(user.getNickname(), text(manager, R.id.tvNickName));
        assertEquals("13800138014", text(manager, R.id.tvMobile));
        assertEquals("未设置", text(manager, R.id.tvPwd));

        manager.findViewById(R.id.rlPwd).performClick();
        AccountSetPwdActivity setPwd = next(manager, AccountSetPwdActivity.class);
        assertEquals(View.GONE, setPwd.findViewById(R.id.llOrgPassword).getVisibility());
        type(setPwd, R.id.etPassword, "abc12345!");
        assertTrue(toast(setPwd, R.id.btnSumbit, "密码设置成功"));
        assertTrue(waitFor(setPwd::isFinishing));
        resume(manager);
        assertEquals("*******", text(manager, R.id.tvPwd));

        manager.findViewById(R.id.rlMobile).performClick();
        UserBindingActivity binding = next(manager, UserBindingActivity.class);
        type(binding, R.id.etMobile, "13800138015");
        assertTrue(toast(binding, R.id.btnSumbit, "绑定成功"));
        assertTrue(waitFor(binding::isFinishing));
        resume(manager);
        assertEquals("13800138015", text(manager, R.id.tvMobile));
        assertEquals("13800138015", storedUser().getBinding().getMobile());
    }

    @Test
    public void logOutKeepsStoredUserAsQuit() throws Exception {
        UserBean user = quickLogin("13800138016");
        home.get().findViewById(R.id.ivSetting).performClick();
        SettingActivity setting = next(home.get(), SettingActivity.class);
        setting.findViewById(R.id.tvProtocol).performClick();
        Intent page = shadowOf(setting).getNextStartedActivity();
        assertEquals(MyWebBrowseActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("/m/app/protocol.html"));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.llExitAccount).getVisibility());

        setting.findViewById(R.id.tvExitAccount).performClick();
        ShadowToast.reset();
        confirmDialog();
        assertTrue(waitFor(setting::isFinishing));
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertNull(UserConfig.userBean);
        assertEquals(user.getUnionid(), storedUser().getUnionid());
        assertTrue(storedUser().isQuit());
        resume(home.get());
        assertEquals("登录", text(home.get(), R.id.tvNickname));
    }

    private void logOut() throws Exception {
        home.get().findViewById(R.id.btnMy).performClick();
        home.get().findViewById(R.id.ivSetting).performClick();
        SettingActivity setting = next(home.get(), SettingActivity.class);
        setting.findViewById(R.id.tvExitAccount).performClick();
        confirmDialog();
        assertTrue(waitFor(setting::isFinishing));
        resume(home.get());
    }

    /** The titles the Docs tab lists: Local then Cloud. */
    private static List<String> titles(DocFragment docs) {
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
        home.get().findViewById(R.id.btnDoc).performClick();
        DocFragment docs = (DocFragment) home.get().fragments[1];
        assertTrue(waitFor(() -> docs.cloudFragment.loaded));
        docs.tabLayout.getTabAt(1).select();
        assertTrue(waitFor(() -> docs.localFragment.adapter != null));
        assertEquals(Arrays.asList("周报", "月报"), titles(docs));
        logOut();
        assertEquals(new ArrayList<>(), titles(docs));
        quickLogin("13800138018");
        assertEquals(Arrays.asList("周报", "月报"), titles(docs));
    }

    @Test
    public void withdrawClearsUserAndNextStartDoesNotLogIn() throws Exception {
        quickLogin("13800138017");
        home.get().findViewById(R.id.ivSetting).performClick();
        SettingActivity setting = next(home.get(), SettingActivity.class);
        setting.findViewById(R.id.tvWithdraw).performClick();
        confirmDialog();
        assertTrue(waitFor(setting::isFinishing));
        assertNull(UserConfig.userBean);
        assertEquals("", SharedUtils.getUserInfo(ctx));

        restartApp();
        home = null;
        System.setProperty(LocalServer.PROPERTY, server.baseUrl());
        openMyTab();
        assertNull(UserConfig.userBean);
        assertEquals("登录", text(home.get(), R.id.tvNickname));
    }
}
