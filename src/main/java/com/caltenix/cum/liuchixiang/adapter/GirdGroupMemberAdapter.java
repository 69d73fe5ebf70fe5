/*
 * Fills a grid cell per team member, picking the name in three steps and loading the avatar from
 * the IM user record if one is cached. getView reuses the cell view and reads the member at that
 * position from the list the caller passed in.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.util.List;

/**
 * Grid of team members: avatar and name. The name is the member's team nickname, else the IM
 * user's name, else the account.
 */
public class GirdGroupMemberAdapter extends BaseAdapter {
    private List<TeamMember> list;
    private Context context;

    public GirdGroupMemberAdapter(List<TeamMember> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is given; a reused cell has both fields
            // overwritten below.
            convertView = LayoutInflater.from(context).inflate(R.layout.group_member_item, parent, false);
        }
        TeamMember member = list.get(position);
        // The lookup can give null, and both uses below check for it.
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(member.getAccount());
        String name = member.getTeamNick();
        if (TextUtils.isEmpty(name)) {
            // Example: an empty team nick with user name "Ann" gives "Ann"; with no user info, or
            // an empty name, the account string is shown.
            name = userInfo != null && !TextUtils.isEmpty(userInfo.getName()) ? userInfo.getName() : member.getAccount();
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(name);
        // An empty string is passed when there is no user info, so Utils.loadAva decides what to
        // draw then.
        Utils.loadAva(userInfo != null ? userInfo.getAvatar() : "", convertView.findViewById(R.id.icon));
        return convertView;
    }
}
