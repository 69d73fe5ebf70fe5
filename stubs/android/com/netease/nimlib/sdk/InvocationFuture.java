// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk;

/** The outcome of a call; the callback is told on the main thread. */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
