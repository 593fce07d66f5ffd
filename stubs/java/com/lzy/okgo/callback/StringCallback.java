/*
 * Stand-in for OkGo's com.lzy.okgo.callback.StringCallback (3.x API), which no registry serves:
 * a callback whose result is the response body as text. Written from the app's callers.
 */
package com.lzy.okgo.callback;

import okhttp3.ResponseBody;

/** 结果为响应体文本的回调。 */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        try {
            return body.string();
        } finally {
            response.close();
        }
    }
}
