/*
 * Runs a Retrofit call asynchronously and hands its response or failure to one ReceiveListener on
 * the main thread. The requestCode and tag given at call time go with it.
 */
package cc.norsavio.baselib.request;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 异步请求: 结果在主线程交给接收方, 带上请求时的 requestCode 和 tag
 */
public class RequestPresenter<T> {
    public ReceiveListener listener;
    public Handler handler = new Handler(Looper.getMainLooper());

    public RequestPresenter(ReceiveListener listener) {
        this.listener = listener;
    }

    public void request(Call<T> call, int requestCode, Object tag) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                // Posting through the main-looper handler puts the listener on the main thread,
                // whatever thread the callback ran on.
                handler.post(() -> listener.onResponse(response, requestCode, tag));
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                handler.post(() -> listener.onRequestError(t, requestCode, tag));
            }
        });
    }
}
