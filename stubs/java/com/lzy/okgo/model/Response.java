/*
 * Stand-in for OkGo's com.lzy.okgo.model.Response (3.x API), which no registry serves: the
 * result handed to onSuccess/onError. Written from the app's callers.
 */
package com.lzy.okgo.model;

/** 一次请求的结果：转换后的响应体、HTTP 状态码，失败时还有异常。 */
public final class Response<T> {

    private final T body;
    private final int code;
    private final Throwable exception;

    private Response(T body, int code, Throwable exception) {
        this.body = body;
        this.code = code;
        this.exception = exception;
    }

    public static <T> Response<T> success(int code, T body) {
        return new Response<>(body, code, null);
    }

    /** code 为 -1 表示没有拿到 HTTP 响应（网络失败）。 */
    public static <T> Response<T> error(int code, Throwable exception) {
        return new Response<>(null, code, exception);
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }
}
