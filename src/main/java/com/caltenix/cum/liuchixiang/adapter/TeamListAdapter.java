/*
 * RecyclerView adapter that binds the team list from the IM SDK into rows and starts
 * TalkTeamDetailActivity when one is tapped. Each bind sets the name, loads the icon and attaches
 * a fresh click listener that holds that row's team.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.TalkTeamDetailActivity;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.util.List;

/**
 * The user's teams: icon and name. A row opens the team chat with the extras the chat lists use
 * ("name" = team id, "type" = 2, "nickName" = team name).
 */
public class TeamListAdapter extends RecyclerView.Adapter<TeamListAdapter.MyViewHolder> {
    private List<Team> list;

    public TeamListAdapter(List<Team> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.team_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // Captured as final so the click listener keeps the team that was bound, not whatever the
        // position holds later.
        final Team team = list.get(position);
        holder.name.setText(team.getName());
        Utils.loadImg(team.getIcon(), holder.icon);
        // Set again on each bind, which replaces the listener a recycled row had for its previous
        // team.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's own context starts the chat, so the adapter keeps no Context of its
                // own.
                Intent intent = new Intent(v.getContext(), TalkTeamDetailActivity.class);
                intent.putExtra("name", team.getId());
                intent.putExtra("type", 2);
                intent.putExtra("nickName", team.getName());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the icon and name views once per row, so binds don't search the view tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
        }
    }
}
