/*
 * Stand-in for OkGo's com.lzy.okgo.request.PostRequest (3.x API), which no registry serves: a
 * form POST with params and asynchronous execute, sent through OkHttp 3. Written from the
 * app's callers.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;

/**
 * 表单 POST：参数按加入顺序放进 FormBody，在 OkHttp 的 dispatcher 上异步执行，
 * 结果在主线程回调。
 */
public class PostRequest<T> {

    private final String url;
    /** 按加入顺序保存的参数，每项为 {key, value}。 */
    private final List<String[]> params = new ArrayList<>();

    public PostRequest(String url) {
        this.url = url;
    }

    /** 请求的 tag；没有按 tag 取消请求的调用，所以不保存。 */
    public PostRequest<T> tag(Object tag) {
        return this;
    }

    /**
     * 加一个参数。isReplace 为 true 时先去掉同名参数；不传或 false 时同名参数再加一次。
     * 值为 null 的参数不发送。
     */
    public PostRequest<T> params(String key, String value, boolean... isReplace) {
        // Only an explicit true replaces a same-named parameter here, while OkGo's HttpParams
        // replaces one by default when no flag is given.
        if (isReplace.length > 0 && isReplace[0]) {
            Iterator<String[]> it = params.iterator();
            while (it.hasNext()) {
                if (it.next()[0].equals(key)) {
                    it.remove();
                }
            }
        }
        if (value != null) {
            params.add(new String[]{key, value});
        }
        return this;
    }

    public PostRequest<T> params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    /** 异步发送，结果在主线程交给 callback。 */
    public void execute(final Callback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (String[] p : params) {
            form.add(p[0], p[1]);
        }
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(form.build())
                .build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, Response.<T>error(-1, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                int code = response.code();
                if (!response.isSuccessful()) {
                    response.close();
                    deliver(callback, Response.<T>error(code,
                            new IOException("HTTP " + code + " " + response.message())));
                    return;
                }
                Response<T> result;
                try {
                    result = Response.success(code, callback.convertResponse(response));
                } catch (Throwable t) {
                    result = Response.error(code, t);
                }
                deliver(callback, result);
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> result) {
        // Only onSuccess or onError is ever called here, whereas OkGo also calls onStart before
        // sending and onFinish after either result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result.getException() == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result);
                }
            }
        });
    }
}
