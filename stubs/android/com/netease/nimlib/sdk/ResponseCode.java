// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk;

public class ResponseCode {
    public static final short RES_SUCCESS = 200;
    /** Not logged in, wrong account or token. */
    static final short RES_UNAUTHORIZED = 401;
    /** No such team, friend or session. */
    static final short RES_NOT_FOUND = 404;
    static final short RES_EXCEPTION = 1000;
}
