/*
 * Stand-in for OkGo's com.lzy.okgo.callback.Callback (3.x API), which no registry serves:
 * what a request needs from its callback. Written from the app's callers.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * 请求回调。{@link #convertResponse} 在网络线程上把 OkHttp 的响应转成 T，
 * {@link #onSuccess}/{@link #onError} 在主线程上调用。
 */
public interface Callback<T> {

    /** 把 HTTP 响应体转成结果对象；抛出的异常会交给 {@link #onError}。 */
    T convertResponse(okhttp3.Response response) throws Throwable;

    /** HTTP 2xx 且转换成功。 */
    void onSuccess(Response<T> response);

    /** 网络失败、HTTP 非 2xx 或转换失败。 */
    void onError(Response<T> response);
}
