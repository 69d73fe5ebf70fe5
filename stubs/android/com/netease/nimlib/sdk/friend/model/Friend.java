// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk.friend.model;

import java.util.Map;

public interface Friend {
    String getAccount();

    /** Null until set with FriendFieldEnum.EXTENSION. */
    Map<String, Object> getExtension();
}
