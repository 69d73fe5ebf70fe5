// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk;

import java.io.Serializable;

/** Told of an event on the main thread. */
public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
