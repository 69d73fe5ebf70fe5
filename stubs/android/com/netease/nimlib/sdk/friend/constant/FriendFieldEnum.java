// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk.friend.constant;

public enum FriendFieldEnum {
    /** Value: a Map<String, Object>. */
    EXTENSION
}
