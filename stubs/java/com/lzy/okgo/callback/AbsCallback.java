/*
 * Stand-in for OkGo's com.lzy.okgo.callback.AbsCallback (3.x API), which no registry serves:
 * the default onError that the app's callbacks call through super.onError. Written from the
 * app's callers.
 */
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

/** 回调基类：默认的 onError 只记日志，界面上不做任何事。 */
public abstract class AbsCallback<T> implements Callback<T> {

    @Override
    public void onError(Response<T> response) {
        Log.w("OkGo", "request failed, code " + response.code(), response.getException());
    }
}
