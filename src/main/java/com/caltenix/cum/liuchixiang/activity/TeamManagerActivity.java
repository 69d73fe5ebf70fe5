/*
 * Shows a team's details for the team id passed in the "id" extra: name, creator, creation date,
 * introduction, icon, member count, a member grid and a notification switch. initView binds the
 * views, sets the title from the "nickName" extra and attaches the switch listener. initData then
 * fills the screen from the local cache with queryTeamBlock when it can, and always asks the
 * server with queryTeam. Both paths end in showTeamInfo, which also resolves the creator's name
 * and reloads the member list that the grid adapter shares. The switch applies All or Mute through
 * muteTeam in setMessNotifyType.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.GirdGroupMemberAdapter;
import com.caltenix.cum.liuchixiang.others.CircleImageView;
import com.caltenix.cum.liuchixiang.others.SwitchView;
import com.caltenix.cum.liuchixiang.others.TeamInfoGridView;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 群详细信息类
 */
public class TeamManagerActivity extends AppCompatActivity {
    private TextView item_detail;
    /**
     * team_id is filled with the creator's name, not the team id, and teamName and team_name both
     * receive the team name.
     */
    private TextView teamName, team_id, team_create_time, introDetail, team_name;
    private CircleImageView team_head_image;
    private TeamInfoGridView mGridView;
    private GirdGroupMemberAdapter mGridAdapter;
    /**
     * Owned by the activity and shared with mGridAdapter. It is cleared and refilled in place, so
     * the adapter keeps the same reference.
     */
    private List<TeamMember> members = new ArrayList<>();
    private SwitchView notifySwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_manager);
        initView();
        initData();
    }

    public void initView() {
        mGridAdapter = new GirdGroupMemberAdapter(members, this);
        item_detail = findViewById(R.id.item_detail);
        team_head_image = findViewById(R.id.team_head_image);
        team_id = findViewById(R.id.team_id);
        team_create_time = findViewById(R.id.team_create_time);
        introDetail = findViewById(R.id.introDetail);
        mGridView = findViewById(R.id.team_member_grid_view);
        mGridView.setAdapter(mGridAdapter);
        notifySwitch = findViewById(R.id.notifySwitch);
        team_name = findViewById(R.id.team_name);
        teamName = findViewById(R.id.teamName);
        teamName.setText(getIntent().getStringExtra("nickName"));
        team_name.setText(getIntent().getStringExtra("nickName"));
        notifySwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                setMessNotifyType(TeamMessageNotifyTypeEnum.All);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                setMessNotifyType(TeamMessageNotifyTypeEnum.Mute);
            }
        });
    }

    public void initData() {
        Team team = NIMClient.getService(TeamService.class).queryTeamBlock(getIntent().getStringExtra("id"));
        if (team == null) {
            searchTeamDetail();
        } else {
            showTeamInfo(team);
            // Cached data shows at once and the server answer overwrites it, so showTeamInfo can
            // run twice for one screen.
            searchTeamDetail();
        }
    }

    public void searchTeamDetail() {    //查询群的详细信息
        NIMClient.getService(TeamService.class).queryTeam(getIntent().getStringExtra("id")).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team team, Throwable exception) {
                if (code == ResponseCode.RES_SUCCESS) {
                    showTeamInfo(team);
                }
                // Any exception is reported as the team having been disbanded. A non-success code
                // without an exception shows nothing.
                if (exception != null) {
                    Toast.makeText(TeamManagerActivity.this, "该群已被解散", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showTeamInfo(Team team) {
        teamName.setText(team.getName());
        team_name.setText(team.getName());
        if (team.getMessageNotifyType() == TeamMessageNotifyTypeEnum.All) {
            notifySwitch.setOpened(true);
        } else {
            notifySwitch.setOpened(false);
        }
        // Example: a member count of 12 gives "共12人".
        item_detail.setText("共" + team.getMemberCount() + "人");
        introDetail.setText(team.getIntroduce());
        Utils.loadImg(team.getIcon(), team_head_image);
        // The creation time is read as epoch milliseconds and shown as yyyy-MM-dd, and any
        // exception leaves the field as it was.
        try {
            Date date = new Date(team.getCreateTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            team_create_time.setText(sdf.format(date));
        } catch (Exception e) {
        }
        // The creator's name comes from the user cache. When it is missing, fetchUserInfo requests
        // only that account and sets the name asynchronously, while failures leave the field
        // unchanged.
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(team.getCreator());
        if (userInfo == null) {
            final List<String> accounts = new ArrayList<String>();
            accounts.add(team.getCreator());
            NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallback<List<NimUserInfo>>() {
                @Override
                public void onSuccess(List<NimUserInfo> param) {
                    if (!param.isEmpty()) {
                        team_id.setText(param.get(0).getName());
                    }
                }

                @Override
                public void onFailed(int code) {

                }

                @Override
                public void onException(Throwable exception) {

                }
            });
        } else {
            team_id.setText(userInfo.getName());
        }
        //--------------------------------设置群成员列表---------------------------------------------
        NIMClient.getService(TeamService.class).queryMemberList(getIntent().getStringExtra("id"))
                .setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
                    @Override
                    public void onResult(int code, List<TeamMember> result, Throwable exception) {
                        // Clearing first means a failed query with a null result empties the grid
                        // instead of keeping the old members.
                        members.clear();
                        if (result != null) {
                            members.addAll(result);
                        }
                        mGridAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * On success the switch is flipped from its current state with toggleSwitch, and on failure or
     * exception setOpened is called with the state it already shows.
     */
    public void setMessNotifyType(TeamMessageNotifyTypeEnum type) {
        NIMClient.getService(TeamService.class).muteTeam(getIntent().getStringExtra("id"), type)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        notifySwitch.toggleSwitch(!notifySwitch.isOpened());
                    }

                    @Override
                    public void onFailed(int code) {
                        notifySwitch.setOpened(notifySwitch.isOpened());
                    }

                    @Override
                    public void onException(Throwable exception) {
                        notifySwitch.setOpened(notifySwitch.isOpened());
                    }
                });
    }

    public void click(View view) {
        // Besides back, only reMembers is handled, and it passes the same team id on to
        // GroupMemberActivity as "id".
        switch (view.getId()) {
            case R.id.myFinish:
                finish();
                break;
            case R.id.reMembers:
                Intent intent = new Intent(this, GroupMemberActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("id"));
                startActivity(intent);
                break;
        }
    }
}
