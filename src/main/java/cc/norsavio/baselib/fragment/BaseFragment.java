/*
 * Base fragment that inflates the layout named by layoutId and then runs its init hooks. It calls
 * loadData the first time it becomes visible, either when resumed while not hidden or when shown
 * after being hidden, and every later show only calls refreshHeader. Requests go through request,
 * which drops results once the fragment is no longer added. It passes the rest through
 * checkResponse to onResponse, or to onRequestError.
 */
package cc.norsavio.baselib.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cc.norsavio.baselib.activity.BaseActivity;
import cc.norsavio.baselib.api.ServiceCreator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 页面片段基类: 布局 -> 控件 -> 数据 -> 监听; 第一次显示时加载内容
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public int layoutId;
    public View rootView;
    public Intent intent;
    public Object apiService;
    public boolean loaded = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setLayout must assign layoutId before inflation; the view is inflated without being
        // attached to the container.
        setLayout();
        rootView = inflater.inflate(layoutId, container, false);
        // Unlike BaseActivity, services are created here before the views.
        initApiService();
        initView();
        initData();
        setListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment resumed while hidden does not count as shown; onHiddenChanged calls onShow
        // when it is shown later.
        if (!isHidden()) {
            onShow();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHidden();
        } else {
            onShow();
        }
    }

    /**
     * 第一次显示时加载内容, 之后每次显示刷新头部
     */
    public void onShow() {
        // loaded is never reset here, so loadData runs once per fragment instance, even if its
        // view is created again.
        if (!loaded) {
            loaded = true;
            loadData();
        }
        refreshHeader();
    }

    public abstract void setLayout();

    public void initView() {
    }

    public void initData() {
    }

    public void setListeners() {
    }

    public void loadData() {
    }

    public void refreshHeader() {
    }

    public void onHidden() {
    }

    /**
     * 登录用户变化
     */
    public void onUserChanged() {
    }

    @Override
    public void onClick(View v) {
    }

    public void onDialogConfirm(int requestCode) {
    }

    public String getToken() {
        return "";
    }

    public void initApiService() {
    }

    public void checkResponse(Response response) {
    }

    public <T> T createService(String baseUrl, Class<T> service, boolean addToken) {
        return ServiceCreator.create(baseUrl, service, addToken ? this::getToken : null);
    }

    public void openActivity(Class<?> cls) {
        startIntent(new Intent(getActivity(), cls));
    }

    public void startIntent(Intent intent) {
        try {
            // A missing target activity is logged instead of crashing the app.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步请求, 响应回到 onResponse
     */
    public void request(Call call, int tag) {
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call c, Response response) {
                // Results that arrive after the fragment has left its activity are dropped, so the
                // hooks never run on a detached fragment.
                if (!isAdded()) {
                    return;
                }
                checkResponse(response);
                BaseFragment.this.onResponse(response, tag, c.request().tag());
            }

            @Override
            public void onFailure(Call c, Throwable t) {
                if (isAdded()) {
                    // No loading dialog is shown or closed here, and the error hook gets no
                    // request tag.
                    onRequestError(t, tag);
                }
            }
        });
    }

    public void onResponse(Response response, int tag, Object obj) {
    }

    public void onRequestError(Throwable throwable, int tag) {
    }

    public void showConfirmDialog(String title, String msg, String cancel, String confirm, int color, int requestCode) {
        // Uses the host activity as the dialog context and routes the confirm click to this
        // fragment's onDialogConfirm.
        BaseActivity.showConfirmDialog(getActivity(), title, msg, cancel, confirm, color, () -> onDialogConfirm(requestCode));
    }
}
