// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk;

/** Entry point: hands out the in-memory services (see NimServer) and the login status. */
public class NIMClient {
    /** AuthService, MsgService, MsgServiceObserve, SystemMessageObserver, TeamService, FriendService or UserService. */
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(NimServices.get(clazz));
    }

    public static StatusCode getStatus() {
        return NimServer.status;
    }
}
