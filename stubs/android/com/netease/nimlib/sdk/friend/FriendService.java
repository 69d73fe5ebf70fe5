// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.Friend;
import java.util.List;
import java.util.Map;

public interface FriendService {
    /** A fresh list of the friends' accounts. */
    List<String> getFriendAccounts();

    /** Null if the account is no friend. */
    Friend getFriendByAccount(String account);

    InvocationFuture<Void> addFriend(AddFriendData data);

    InvocationFuture<Void> updateFriendFields(String account, Map<FriendFieldEnum, Object> fields);

    /** Accounts whose messages do not notify. */
    List<String> getMuteList();

    InvocationFuture<Void> setMessageNotify(String account, boolean notify);
}
