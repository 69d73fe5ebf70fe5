package com.caltenix.cum.liuchixiang.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.TalkDetailActivity;
import com.caltenix.cum.liuchixiang.activity.TalkTeamDetailActivity;
import com.caltenix.cum.liuchixiang.others.CircleImageView;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.drop.DropFake;
import com.caltenix.cum.liuchixiang.others.drop.DropManager;
import com.caltenix.cum.liuchixiang.view.TalkFrgView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Recent-session list. Name and avatar are filled only for P2P and Team sessions; any other
 * session type still gets its content, unread badge and time.
 */
public class ChatRcyAdapter extends RecyclerView.Adapter<ChatRcyAdapter.MyViewHolder> {

    private List<RecentContact>list = new ArrayList<>();

    private TalkFrgView mView;

    /**
     * The adapter holds the caller's list itself, not a copy, so the caller's edits show after a
     * notify call.
     */
    public ChatRcyAdapter(List<RecentContact> list,TalkFrgView view){
        this.list = list;
        this.mView = view;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        if (list.get(position).getSessionType()== SessionTypeEnum.P2P){
            // The local user cache is tried first. When it has no entry, the name and avatar are
            // fetched and set later in the callback, if the holder still shows this row.
            NimUserInfo info = NIMClient.getService(UserService.class).getUserInfo(list.get(position).getContactId());
            if (info == null){
                holder.name.setText("");
                final List<String>accounts = new ArrayList<>();
                accounts.add(list.get(position).getContactId());
                NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallback<List<NimUserInfo>>() {
                    @Override
                    public void onSuccess(List<NimUserInfo> param) {
                        if (!param.isEmpty() && holder.getAdapterPosition() == position) {

                            holder.name.setText(param.get(0).getName());
                            Utils.loadAva(param.get(0).getAvatar(),holder.icon);

                        }

                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
            }else {
                holder.name.setText(info.getName());
            }

            try {

                Utils.loadAva(info == null ? null : info.getAvatar(),holder.icon);
            }catch (Exception e){

            }
        }else if (list.get(position).getSessionType() == SessionTypeEnum.Team){


            // This is a blocking local lookup. When it returns null, queryTeam runs instead, and
            // the name and icon are set only when its result code is 200 and the holder still
            // shows this row.
            Team team= NIMClient.getService(TeamService.class).queryTeamBlock(list.get(position).getContactId());

            if (team == null){

                holder.name.setText("");
                NIMClient.getService(TeamService.class).queryTeam(list.get(position).getContactId())
                        .setCallback(new RequestCallbackWrapper<Team>() {

                            @Override
                            public void onResult(int code, Team result, Throwable exception) {
                                if(code==ResponseCode.RES_SUCCESS && holder.getAdapterPosition() == position){
                                    holder.name.setText(result.getName());
                                    Utils.loadAva(result.getIcon(),holder.icon);
                                }

                            }
                        });
            }else {
                holder.name.setText(team.getName());

            }

            try {
                Utils.loadAva(team == null ? null : team.getIcon(),holder.icon);
            }catch (Exception e){

            }
        }


        holder.content.setText(list.get(position).getContent());

        // The contact id goes in as "name", with type 1 for P2P and 2 for Team. nickName is
        // whatever the name view shows at click time.
        holder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (list.get(position).getSessionType() == SessionTypeEnum.P2P){
                    Intent intent = new Intent(holder.messNum.getContext(),TalkDetailActivity.class);
                    intent.putExtra("name",list.get(position).getContactId());
                    intent.putExtra("type",1);
                    intent.putExtra("nickName",holder.name.getText().toString());
                    holder.messNum.getContext().startActivity(intent);
                }else if (list.get(position).getSessionType() == SessionTypeEnum.Team){

                    Intent intent = new Intent(holder.messNum.getContext(),TalkTeamDetailActivity.class);
                    intent.putExtra("name",list.get(position).getContactId());
                    intent.putExtra("type",2);
                    intent.putExtra("nickName",holder.name.getText().toString());
                    holder.messNum.getContext().startActivity(intent);
                }

            }
        });

        // Holders are recycled, so the badge is hidden first. A row without unread messages would
        // otherwise keep the previous row's count.
        holder.messNum.setVisibility(View.GONE);
        // The badge shows only when this contact's unread count and the total unread count are
        // both nonzero.
        if (list.get(position).getUnreadCount() !=0
                && NIMClient.getService(MsgService.class).getTotalUnreadCount() !=0){
            holder.messNum.setVisibility(View.VISIBLE);
            holder.messNum.setText(list.get(position).getUnreadCount()+"");

        }

        holder.messNum.setTouchListener(new DropFake.ITouchListener() {
            @Override
            public void onDown() {

                // The contact is handed to DropManager before down() starts the drag. down() also
                // gets the badge view and its current text. Move and up pass raw screen
                // coordinates through.
                DropManager.getInstance().setCurrentId(list.get(position));
                DropManager.getInstance().down(holder.messNum, holder.messNum.getText());
            }

            @Override
            public void onMove(float rawX, float rawY) {

                DropManager.getInstance().move(rawX, rawY);
            }

            @Override
            public void onUp() {

                DropManager.getInstance().up();
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion is left to the view, which gets the position from this bind.
                mView.deleteP2PItem(position);
            }
        });

        // getTime is used directly as milliseconds. Same day shows "HH:mm", e.g. "09:05". The same
        // year otherwise shows "MM-dd", and other years "yyyy-MM-dd". getYear is offset from 1900,
        // but it is only compared for equality, so the offset cancels out.
        try {
            Date date = new Date(list.get(position).getTime());
            Date now = new Date();

            if (date.getYear()==now.getYear()){

                if (date.getMonth()==now.getMonth() && date.getDate()==now.getDate()){

                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    holder.time.setText(sdf.format(date));
                }else {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                    holder.time.setText(sdf.format(date));
                }
            }else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                holder.time.setText(sdf.format(date));
            }
        }catch (Exception e){

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The ids are as laid out in chat_list: main is R.id.test and delete is R.id.test2.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        private CircleImageView icon;
        private TextView name;
        private TextView content;
        private TextView time;
        private DropFake messNum;
        LinearLayout delete;
        private RelativeLayout main;

        MyViewHolder(View itemView) {
            super(itemView);

            delete = itemView.findViewById(R.id.test2);
            main = itemView.findViewById(R.id.test);
            name = itemView.findViewById(R.id.name);
            messNum = itemView.findViewById(R.id.messNum);
            icon = itemView.findViewById(R.id.icon);
            content = itemView.findViewById(R.id.content);
            time = itemView.findViewById(R.id.time);
        }
    }
}
