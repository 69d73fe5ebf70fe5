/*
 * Shows the members of one team in a grid. onCreate sets the layout, then initView binds an
 * adapter to the members list, then initData asks the NIM TeamService for the member list of the
 * team whose id came in the intent. The asynchronous callback refills that same list and tells the
 * adapter to redraw.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.GirdGroupMemberAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberActivity extends AppCompatActivity{
    /**
     * The adapter is given this list object itself, so updates must change it in place; assigning
     * a new list here would leave the grid showing the old one.
     */
    private List<TeamMember> members = new ArrayList<>();
    private GirdGroupMemberAdapter mGridAdapter;
    private GridView mGridView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        initView();
        initData();
    }

    public void initView(){
        mGridAdapter = new GirdGroupMemberAdapter(members,this);
        mGridView = findViewById(R.id.mGridView);
        mGridView.setAdapter(mGridAdapter);
    }
    public void initData(){
        Intent intent = getIntent();
        // The "id" extra is the team id passed straight to queryMemberList; no check is made for a
        // missing extra.
        String id = intent.getStringExtra("id");
        NIMClient.getService(TeamService.class).queryMemberList(id)
                .setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
                    @Override
                    public void onResult(int code, List<TeamMember> result, Throwable exception) {
                        // A failed query brings no list: the grid keeps what it shows. Clearing
                        // before adding means a repeated load replaces the members instead of
                        // appending duplicates.
                        if (result == null) return;
                        members.clear();
                        members.addAll(result);
                        mGridAdapter.notifyDataSetChanged();
                    }
                });
    }
    /**
     * Only the view with id myFinish closes the screen; any other id is ignored.
     */
    public void click(View v){
        int id = v.getId();
        if(id== R.id.myFinish){
            finish();
        }
    }
}
