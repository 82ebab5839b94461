/*
 * Runs the VIP and purchase paths through real taps against the test server, with a user
 * registered in @Before and stored so that every launch starts logged in. The helpers run in a
 * fixed order: openVipPage waits until the plans page is rendered, openPay takes the pay screen a
 * purchase starts and waits for its order, and assertStillUnpaid resumes that screen to check the
 * result. No pay app is installed, so each payment ends at an ACTION_VIEW intent carrying the pay
 * link. After the return, the order must still read unpaid, the toast must say so and no VIP may
 * be active.
 */
package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.UserUtils;
import cn.zallevan.mobile.word.ApiServerTestBase;
import cn.zallevan.mobile.word.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * VIP and payment against the in-process server: the VIP page shows the server's plans, a plan or a
 * paid template makes an unpaid order, paying hands WeChat/Alipay a link (neither app is here) and
 * the order stays unpaid, the VIP locked.
 */
@RunWith(RobolectricTestRunner.class)
public class VipPayTest extends ApiServerTestBase {
    private UserBean user;

    @Before
    public void storeLoggedInUser() throws Exception {
        user = registerAndLogIn("13900139005", "secret123", "小赵");
        // Storing the user is what makes launchHome come up logged in, which the My tab and the
        // order both need.
        storeUser(user);
    }

    /** launch -> home -> My tab -> 我的会员, once the page shows the plans */
    private RechargeVipActivity openVipPage() throws Exception {
        HomeActivity home = launchHome();
        home.findViewById(R.id.btnMy).performClick();
        home.findViewById(R.id.rlMyVip).performClick();
        RechargeVipActivity vip = openNext(home, RechargeVipActivity.class);
        // The plans page counts as shown once the WebView has received data through
        // loadDataWithBaseURL; until then there is nothing to assert on.
        assertTrue("plans shown", waitFor(() -> shadowOf(vip.webView).getLastLoadDataWithBaseURL() != null));
        return vip;
    }

    /** The pay screen `from` starts once the order is made, showing the order. */
    private OrderPayActivity openPay(Activity from) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so openNext can still consume it to
        // build the pay screen.
        assertTrue("pay started", waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        OrderPayActivity pay = openNext(from, OrderPayActivity.class);
        assertTrue("order shown", waitFor(() -> pay.order != null));
        return pay;
    }

    /** Back from the pay app: the order is asked again, still unpaid, and the screen says so. */
    private void assertStillUnpaid(OrderPayActivity pay) throws Exception {
        // Clearing earlier toasts ensures the one awaited next comes from this resume and not from
        // an earlier step.
        ShadowToast.reset();
        resume(pay);
        assertTrue(waitFor(() -> "支付未完成，订单未支付".equals(ShadowToast.getTextOfLatestToast())));
        // Status 0 goes together with the unpaid label checked below.
        assertEquals(0, pay.order.getStatus());
        assertTrue(pay.noView.getText().toString().endsWith("未支付"));
        // No active VIP may be recorded locally either, even though the user left for the pay app.
        assertNull("no VIP", UserUtils.getActiveUserVip());
    }

    @Test
    public void vipPageShowsTheServersPlansAndAPlanMakesAnUnpaidOrder() throws Exception {
        RechargeVipActivity vip = openVipPage();
        String page = shadowOf(vip.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("月度会员（月度） ¥15") && page.contains("季度会员（季度） ¥38") && page.contains("年度会员（年度） ¥98"));
        // Loading the plans also stores the catalogue in UserConfig.vips, three entries for the
        // three plans.
        assertEquals("the catalogue is kept", 3, UserConfig.vips.size());

        // A true return means the page's client handles the buy URL itself; plan 3 is the one that
        // opens as the yearly plan at ¥98 below.
        assertTrue(vip.webView.getWebViewClient().shouldOverrideUrlLoading(vip.webView, RechargeVipActivity.BUY_URL + 3));
        OrderPayActivity pay = openPay(vip);
        assertEquals("年度会员", pay.titleView.getText().toString());
        assertEquals("¥98", pay.priceView.getText().toString());
        assertTrue(pay.noView.getText().toString().endsWith("未支付"));
    }

    @Test
    public void paidTemplateOrderStaysUnpaidAfterAlipay() throws Exception {
        // The details screen is opened directly instead of through launch, so the logged-in user
        // is set by hand.
        UserConfig.userBean = user;
        TemplateDetailsActivity details = open(TemplateDetailsActivity.class, new Intent(ctx, TemplateDetailsActivity.class).putExtra("id", 1003));
        assertTrue("details shown", waitFor(() -> details.titleView.getText().length() > 0));
        details.findViewById(R.id.btnUserApply).performClick();
        // The user has no VIP, so applying the paid template shows the VIP tips view, whose buy
        // button starts the order.
        assertTrue(waitFor(() -> details.vipTipsView.isShow()));
        details.vipTipsView.buyView.performClick(); // 购买使用
        OrderPayActivity pay = openPay(details);
        assertEquals("小学数学课件", pay.titleView.getText().toString());
        assertEquals("¥9.9", pay.priceView.getText().toString());

        pay.findViewById(R.id.rlAlipaySelect).performClick();
        pay.findViewById(R.id.btnPay).performClick();
        Intent alipay = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertTrue(alipay.getDataString(), alipay.getDataString().startsWith("alipays://"));
        assertStillUnpaid(pay);
        // The server's own view of template 1003 confirms the failed payment unlocked nothing.
        assertFalse("the template stays locked", api(user.getToken()).getTemplateDownAddr(1003).execute().body().getData().getApply().isApply());
    }

    @Test
    public void webCashierHandsWeixinToTheSystemAndClosesOnReturn() throws Exception {
        RechargeVipActivity vip = openVipPage();
        vip.webView.getWebViewClient().shouldOverrideUrlLoading(vip.webView, RechargeVipActivity.BUY_URL + 1);
        OrderPayActivity pay = openPay(vip);
        pay.findViewById(R.id.btnPay).performClick(); // WeChat, the web cashier (project configuration payWap 1)
        MyWebPayActivity cashier = openNext(pay, MyWebPayActivity.class);

        // the cashier page the server serves for the order, and its WeChat link
        ShadowWebView web = shadowOf(cashier.webView);
        // The shadow WebView only records the URL it was asked to load, so the test fetches the
        // cashier page itself with a fresh client.
        String page = new OkHttpClient().newCall(new Request.Builder().url(web.getLastLoadedUrl()).build()).execute().body().string();
        assertTrue(page, page.contains("月度会员") && page.contains(pay.order.getNo()));
        // The link runs up to the next double quote, that is, to the end of the attribute value
        // holding it.
        Matcher link = Pattern.compile("weixin://[^\"]+").matcher(page);
        assertTrue(page, link.find());
        assertTrue(cashier.webView.getWebViewClient().shouldOverrideUrlLoading(cashier.webView, link.group()));
        Intent weixin = shadowOf(cashier).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weixin.getAction());
        assertEquals(link.group(), weixin.getDataString());

        resume(cashier); // back from WeChat
        // Resuming the cashier after the hand-off makes it finish itself, leaving the pay screen
        // to check the order.
        assertTrue("cashier closed", waitFor(cashier::isFinishing));
        assertStillUnpaid(pay);
    }
}
