package cn.zallevan.mobile.word.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.OrderCreateBean;
import cc.norsavio.lib.bean.VipBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.UserUtils;
import cc.norsavio.lib.utils.VipUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import java.util.HashMap;

import cn.zallevan.mobile.word.R;
import cn.zallevan.mobile.word.utils.HeaderUtils;
import retrofit2.Response;

/**
 * 开通会员(调用方传入的 source 不使用): 服务端的会员套餐(VipUtils.fetchVips)显示在网页中, 选择套餐后创建订单并打开订单支付
 */
public class RechargeVipActivity extends BaseActivity {
    // 套餐链接: vip://buy?id=套餐ID
    public static final String BUY_URL = "vip://buy?id=";
    public WebView webView;
    /**
     * Main-thread handler that brings the background fetch back to the UI.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_recharge_vip);
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.webRechargeVip);
    }

    @Override
    public void initTitle() {
        setTitleText(getString(R.string.my_vip));
    }

    @Override
    public void initListener() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Plan links are consumed here by returning true, so the WebView never tries to
                // load the custom scheme; other URLs keep the default handling.
                if (url != null && url.startsWith(BUY_URL)) {
                    createOrder(Uri.parse(url).getQueryParameter("id"));
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void initLogic() {
        // fetchVips 同步请求, 在子线程执行
        ApiAskService service = (ApiAskService) apiService;
        new Thread(() -> {
            VipUtils.fetchVips(this, service.getVipLists());
            // showVips is posted whether or not the fetch filled the plan list.
            handler.post(this::showVips);
        }).start();
    }

    /**
     * 会员套餐页面: 名称, 周期, 价格
     */
    public void showVips() {
        // The fetch can finish after the page has closed; a destroyed activity skips touching its
        // WebView.
        if (isDestroyed()) {
            return;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>");
        // Null or empty plans give a single failure line instead of links.
        if (UserConfig.vips == null || UserConfig.vips.isEmpty()) {
            html.append("<p>会员套餐加载失败，请稍后重试</p>");
        } else {
            for (VipBean vip : UserConfig.vips) {
                // Plan names are HTML-escaped before insertion; id, period name and price are
                // appended as they are.
                html.append("<p><a href=\"").append(BUY_URL).append(vip.getId()).append("\">")
                        .append(TextUtils.htmlEncode(vip.getName())).append("（").append(UserUtils.getVipPeriodName(vip))
                        .append("） ").append(price(vip.getPrice())).append("</a></p>");
            }
        }
        html.append("</body></html>");
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
    }

    /**
     * 价格文字: 整数不带小数
     */
    public static String price(float price) {
        // Math.round(price * 10) % 10 tests the first decimal: 12.5 gives 125 % 10 = 5 and shows
        // "¥12.5", while 30.0 gives 300 % 10 = 0 and shows "¥30"; 12.04 gives 120 % 10 = 0 and
        // shows "¥12".
        return "¥" + (Math.round(price * 10) % 10 > 0 ? String.valueOf(price) : String.valueOf(Math.round(price)));
    }

    public void createOrder(String vipId) {
        // Without a logged-in user no order is sent; the quick login page opens instead.
        if (UserConfig.userBean == null) {
            ToastUtils.show(this, "请先登录");
            openActivity(QuickLoginActivity.class);
            return;
        }
        params = new HashMap<>();
        params.put("project", getPackageName());
        // Order type "1" with the plan id as "id", and the app name plus "MI" as source.
        params.put("type", "1");
        params.put("id", vipId);
        params.put("source", getString(R.string.app_name) + "MI");
        sendRequest(((ApiAskService) apiService).orderCreate(params, HeaderUtils.getHeaders(this)), 1);
    }

    @Override
    public void onResponse(Response response, int requestCode, Object tag) {
        if (response.body() instanceof OrderCreateBean) {
            OrderCreateBean order = (OrderCreateBean) response.body();
            // Only state code 0 with data opens the pay page; other order replies show a failure
            // toast, and bodies of other types are ignored.
            if (order.getStateCode() == 0 && order.getData() != null) {
                intent = new Intent(this, OrderPayActivity.class);
                intent.putExtra("id", order.getData().getId());
                intent.putExtra("no", order.getData().getNo());
                openActivity(intent);
            } else {
                ToastUtils.show(this, "订单创建失败，请重试！");
            }
        }
    }

    @Override
    public void onRequestError(Throwable throwable, int requestCode, Object tag) {
        ToastUtils.show(this, "订单创建失败，请重试！");
    }
}
