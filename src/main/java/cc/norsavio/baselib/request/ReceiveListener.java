package cc.norsavio.baselib.request;

import retrofit2.Response;

/**
 * 请求结果的接收方, 与 BaseActivity 的同名方法一致: 响应(包括非 2xx)和网络失败
 */
public interface ReceiveListener {
    void onResponse(Response response, int requestCode, Object tag);

    void onRequestError(Throwable throwable, int requestCode, Object tag);
}
