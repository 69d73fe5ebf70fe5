// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk;

/** Folds the three outcomes into one call: (200, result, null), (code, null, null) or (1000, null, e). */
public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {
    public abstract void onResult(int code, T result, Throwable exception);

    @Override
    public void onSuccess(T param) {
        onResult(ResponseCode.RES_SUCCESS, param, null);
    }

    @Override
    public void onFailed(int code) {
        onResult(code, null, null);
    }

    @Override
    public void onException(Throwable exception) {
        onResult(ResponseCode.RES_EXCEPTION, null, exception);
    }
}
