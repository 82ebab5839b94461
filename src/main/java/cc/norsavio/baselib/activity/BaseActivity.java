/*
 * Base screen for the app's activities. onCreate creates a hidden title bar and lets the subclass
 * set its layout through the overridden setContentView, which stacks the title bar above the page;
 * it then runs the empty init hooks in a fixed order. Requests on services built by createService
 * go through sendRequest. It may show a shared loading dialog, then routes each response through
 * checkResponse to onResponse and each failure to onRequestError. Results of screens opened with
 * openIntentForResult arrive in handleActivityResult. Confirm dialogs report back through
 * onDialogConfirm with the code they were opened with.
 */
package cc.norsavio.baselib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cc.norsavio.baselib.api.ServiceCreator;
import cc.norsavio.viewlib.view.TitleBar;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 页面基类: 布局 -> 控件 -> 数据 -> 标题 -> 监听 -> 接口 -> 逻辑
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public TitleBar titleBar;
    public Object apiService;
    public Object askService;
    public Map<String, String> params;
    public Intent intent;
    public AlertDialog loadingDialog;
    /**
     * Registered while the object is constructed, before the activity reaches STARTED, as
     * registerForActivityResult requires; every result is forwarded to handleActivityResult.
     */
    public ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> handleActivityResult(result));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before setContentLayout runs, because the overridden setContentView adds it
        // to the root layout; it stays hidden until setTitleText is called.
        titleBar = new TitleBar(this);
        titleBar.setVisibility(View.GONE);
        setContentLayout();
        initView();
        initData();
        initTitle();
        initListener();
        // initApiService runs just before initLogic, so services are in place when initLogic sends
        // its first request.
        initApiService();
        initLogic();
    }

    /**
     * 标题栏放在页面布局之上, 设置标题后才显示
     */
    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The title bar becomes child 0; inflating with attachToRoot true appends the page layout
        // as child 1, which the next lines rely on.
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getLayoutInflater().inflate(layoutResID, root, true);
        View content = root.getChildAt(1);
        // A height of 0 with weight 1 lets the page layout fill all the space the title bar
        // leaves.
        content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
    }

    public abstract void setContentLayout();

    public void initView() {
    }

    public void initData() {
    }

    public void initTitle() {
    }

    public void initListener() {
    }

    public void initApiService() {
    }

    public void initLogic() {
    }

    public void onResumeEvent() {
    }

    public void onPauseEvent() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeEvent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseEvent();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 标题栏右侧文字按钮
     */
    public void onAppMoreClick() {
    }

    public void onDialogConfirm(int requestCode) {
    }

    /**
     * The bar becomes visible even for an empty title, which WebBrowseActivity uses to show it
     * before a page title arrives.
     */
    public void setTitleText(String title) {
        titleBar.setTitle(title);
        titleBar.setVisibility(View.VISIBLE);
    }

    public void openActivity(Class<?> cls) {
        openActivity(new Intent(this, cls));
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * 打开页面并等待其结果, 结果回到 handleActivityResult
     */
    public void openIntentForResult(Intent intent) {
        resultLauncher.launch(intent);
    }

    public void handleActivityResult(ActivityResult result) {
    }

    /**
     * The default token is empty; subclasses override it, and because createService passes this
     * method itself, each request reads the token anew.
     */
    public String getToken() {
        return "";
    }

    /**
     * 每个接口响应都先经过这里(如登录过期检查)
     */
    public void checkResponse(Response response) {
    }

    /**
     * 接口服务, addToken 为 true 时每个请求带上 token 请求头
     */
    public <T> T createService(String baseUrl, Class<T> service, boolean addToken) {
        // With addToken false no supplier is passed, so ServiceCreator adds no token header.
        return ServiceCreator.create(baseUrl, service, addToken ? this::getToken : null);
    }

    /**
     * 异步请求; requestCode 为 1 或 3 时显示加载框, 响应回到 onResponse
     */
    public void sendRequest(Call call, int requestCode) {
        // Codes 1 and 3 show the loading dialog, 3 with its text and 1 as a bare spinner; any
        // other code, e.g. 2, shows none.
        if (requestCode == 1 || requestCode == 3) {
            showProgress(requestCode == 3 ? "加载中..." : "");
        }
        // For services from createService, ServiceCreator posts these callbacks to the main
        // thread, so the dialog and UI work below run there.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call c, Response response) {
                // The shared dialog is closed on every outcome, whether or not this request opened
                // it.
                dismissProgress();
                checkResponse(response);
                // The subclass gets back the code it passed in, plus the tag of the OkHttp
                // request.
                BaseActivity.this.onResponse(response, requestCode, c.request().tag());
            }

            @Override
            public void onFailure(Call c, Throwable t) {
                dismissProgress();
                onRequestError(t, requestCode, c.request().tag());
            }
        });
    }

    /**
     * 请求返回(包括非 2xx 的响应)
     */
    public void onResponse(Response response, int requestCode, Object tag) {
    }

    /**
     * 网络失败
     */
    public void onRequestError(Throwable throwable, int requestCode, Object tag) {
    }

    public void showProgress(String msg) {
        // Nothing is shown once the activity is finishing, since its window is going away.
        if (isFinishing()) {
            return;
        }
        // The dialog is built once and reused on later calls; it is not cancelable by the user, so
        // only dismissProgress closes it.
        if (loadingDialog == null) {
            LinearLayout layout = new LinearLayout(this);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(48, 48, 48, 48);
            layout.addView(new ProgressBar(this));
            TextView text = new TextView(this);
            // The id lets the text be found again from the dialog after it is shown.
            text.setId(android.R.id.message);
            text.setPadding(32, 0, 0, 0);
            layout.addView(text);
            loadingDialog = new AlertDialog.Builder(this).setView(layout).setCancelable(false).create();
        }
        loadingDialog.show();
        // Looked up after show, when the dialog's content view is in place; the null check skips
        // the text if the lookup finds nothing.
        TextView text = loadingDialog.findViewById(android.R.id.message);
        if (text != null) {
            text.setText(msg);
            // An empty message hides the text, leaving only the spinner.
            text.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        }
    }

    public void dismissProgress() {
        // Does nothing when no dialog was ever built or it is already hidden, so repeated calls
        // have no effect.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 请求结束: 关闭加载框(不关闭页面)
     */
    public void finishActivity() {
        dismissProgress();
    }

    public void showConfirmDialog(String title, String msg, String cancel, String confirm, int confirmColor, int requestCode) {
        // The request code is captured in the Runnable, so the confirm click reaches
        // onDialogConfirm with the code the dialog was opened with.
        showConfirmDialog(this, title, msg, cancel, confirm, confirmColor, () -> onDialogConfirm(requestCode));
    }

    /**
     * 确认框: 点击确认按钮时执行 onConfirm
     */
    public static void showConfirmDialog(Context context, String title, String msg, String cancel, String confirm, int confirmColor, Runnable onConfirm) {
        // The cancel button has no listener, so it only closes the dialog; the confirm button runs
        // onConfirm.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setNegativeButton(cancel, null)
                .setPositiveButton(confirm, (d, which) -> onConfirm.run())
                .create();
        dialog.show();
        // getButton returns the button only once the dialog is shown, so the color is applied
        // after show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(confirmColor);
    }
}
