package cn.zallevan.mobile.word.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.OrderBean;
import cc.norsavio.lib.bean.OrderDetailsBean;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import cn.zallevan.mobile.word.R;
import retrofit2.Response;

/**
 * 订单支付: 订单(extra id, no)的内容和价格, 选择微信或支付宝支付; 从支付返回后重新查询订单状态
 */
public class OrderPayActivity extends BaseActivity {
    public RelativeLayout weixinLayout, alipayLayout;
    public ImageView weixinSelectView, alipaySelectView;
    public TextView titleView, noView, priceView;
    public Button payButton;
    public long orderId;
    public String orderNo;
    /**
     * Null until a details reply succeeds; pay() returns at once while it is null or already paid
     * (status 1).
     */
    public OrderBean order;
    // 1 微信, 2 支付宝
    public int payWay = 1;
    // 已交给微信/支付宝, 返回时查询订单
    public boolean paying = false;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_order_pay);
    }

    @Override
    public void initView() {
        weixinLayout = findViewById(R.id.rlWeixinSelect);
        alipayLayout = findViewById(R.id.rlAlipaySelect);
        weixinSelectView = findViewById(R.id.ivWeixinSelect);
        alipaySelectView = findViewById(R.id.ivalipaySelect);
        titleView = findViewById(R.id.tvOrderTitle);
        noView = findViewById(R.id.tvNo);
        priceView = findViewById(R.id.tvPrice);
        payButton = findViewById(R.id.btnPay);
    }

    @Override
    public void initData() {
        orderId = getIntent().getLongExtra("id", 0);
        orderNo = getIntent().getStringExtra("no");
    }

    @Override
    public void initTitle() {
        setTitleText(getString(R.string.order_pay));
    }

    @Override
    public void initListener() {
        weixinLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void initLogic() {
        sendRequest(((ApiAskService) apiService).getOrderDetails(orderNo), 3);
    }

    @Override
    public void onResumeEvent() {
        // Cleared before re-querying so later resumes without a new payment attempt do not query
        // again.
        if (paying) {
            paying = false;
            sendRequest(((ApiAskService) apiService).getOrderDetails(orderNo), 1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlWeixinSelect || v.getId() == R.id.rlAlipaySelect) {
            // The tapped row sets payWay, and both check icons are redrawn from it so exactly one
            // shows as selected.
            payWay = v.getId() == R.id.rlWeixinSelect ? 1 : 2;
            weixinSelectView.setImageResource(payWay == 1 ? R.mipmap.icon_pay_selected : R.mipmap.icon_pay_unselect);
            alipaySelectView.setImageResource(payWay == 2 ? R.mipmap.icon_pay_selected : R.mipmap.icon_pay_unselect);
        } else if (v.getId() == R.id.btnPay) {
            pay();
        }
    }

    /**
     * 微信: 网页收银台(payWap)或 weixin:// 链接; 支付宝: alipays:// 链接打开收银台
     */
    public void pay() {
        if (order == null || order.getStatus() == 1) {
            return;
        }
        // Example: base resolved by LocalServer.url, orderId 12 and orderNo "A1" give
        // "<base>?id=12&no=A1".
        String cashierUrl = LocalServer.url(SharedUtils.getBaseWxPayUrl(this)) + "?id=" + orderId + "&no=" + orderNo;
        // WeChat with the web cashier enabled: the redirect URL is saved through SharedUtils
        // first, then MyWebPayActivity loads the cashier page.
        if (payWay == 1 && SharedUtils.isPayWap(this)) {
            SharedUtils.setPayRedirectUrl(this, cashierUrl);
            intent = new Intent(this, MyWebPayActivity.class);
            intent.putExtra("url", cashierUrl);
        } else if (payWay == 1) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://wap/pay?no=" + orderNo));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?saId=10000007&qrcode=" + Uri.encode(cashierUrl)));
        }
        // paying is set only after startActivity returns; when no app handles the link,
        // ActivityNotFoundException leaves it false and a toast names the missing app.
        try {
            startActivity(intent);
            paying = true;
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(this, payWay == 1 ? "未安装微信，无法支付" : "未安装支付宝，无法支付");
        }
    }

    @Override
    public void onResponse(Response response, int requestCode, Object tag) {
        // A body that is not an OrderDetailsBean, including a null body, counts as a failed query.
        if (!(response.body() instanceof OrderDetailsBean)) {
            ToastUtils.show(this, "订单查询失败，请重试！");
            return;
        }
        OrderDetailsBean details = (OrderDetailsBean) response.body();
        // A nonzero state code or missing data shows the server message and leaves the earlier
        // order and views as they were.
        if (details.getStateCode() != 0 || details.getData() == null) {
            ToastUtils.show(this, details.getMsg());
            return;
        }
        order = details.getData();
        titleView.setText(order.getTitle());
        priceView.setText(RechargeVipActivity.price(order.getPrice()));
        // Status 1 reads as paid; any other value reads as unpaid.
        noView.setText("订单号：" + order.getNo() + "  " + (order.getStatus() == 1 ? "已支付" : "未支付"));
        if (order.getStatus() == 1) {
            // 已支付的订单不再打开(模板详情按订单号查看)
            DiskLruCacheUtils.write(this, order.getNo(), "1");
            // Disabling the button blocks further payment attempts on a paid order.
            payButton.setEnabled(false);
        } else if (requestCode == 1) {
            ToastUtils.show(this, "支付未完成，订单未支付");
        }
    }

    @Override
    public void onRequestError(Throwable throwable, int requestCode, Object tag) {
        // Network failures of both the first load and the re-query end here.
        ToastUtils.show(this, "订单查询失败，请重试！");
    }
}
