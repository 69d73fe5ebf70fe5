// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;

public interface Team {
    String getId();

    String getName();

    String getIcon();

    String getIntroduce();

    String getCreator();

    long getCreateTime();

    int getMemberCount();

    /** The logged-in member's notify setting for this team. */
    TeamMessageNotifyTypeEnum getMessageNotifyType();
}
