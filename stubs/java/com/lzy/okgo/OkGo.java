/*
 * Stand-in for OkGo (com.lzy.okgo.OkGo, 3.x API), which no registry serves: the members this app
 * calls, doing real work over OkHttp 3. Written from the app's callers, not from OkGo's source.
 */
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * 全局入口：保存 OkHttpClient，创建请求。
 * Application.onCreate 里调用 {@code OkGo.getInstance().init(this).setOkHttpClient(client)}。
 */
public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient = new OkHttpClient();

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /** 必须先在 Application 里调用，否则发请求时抛出 IllegalStateException。 */
    public OkGo init(Application app) {
        context = app;
        return this;
    }

    /** 换成调用方自己配置的 client（例如带拦截器的）。 */
    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        if (context == null) {
            throw new IllegalStateException("please call OkGo.getInstance().init() first in application!");
        }
        return okHttpClient;
    }

    /** 表单 POST 请求。 */
    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
