// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** One conversation: its last message and unread count. */
public interface RecentContact {
    String getContactId();

    SessionTypeEnum getSessionType();

    int getUnreadCount();

    /** Content of the last message ("" for an imported session without messages). */
    String getContent();

    /** Time of the last message, 0 for an imported session without messages. */
    long getTime();

    void setTag(long tag);
}
