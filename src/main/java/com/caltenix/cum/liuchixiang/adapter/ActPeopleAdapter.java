/*
 * Binds a list of sign-up entries into rows that show a nickname, an avatar and a sign-up time.
 * The constructor keeps the given list by reference, and tapping a row opens PeopleDetailActivity
 * with that row's entry as the "bean" extra.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.MyActManagerActivity.PeopleDetailActivity;
import com.caltenix.cum.liuchixiang.model.PeopleList;
import com.caltenix.cum.liuchixiang.others.CircleImageView;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ActPeopleAdapter extends RecyclerView.Adapter<ActPeopleAdapter.MyViewHolder> {
    private List<PeopleList.DataBean> list;

    public ActPeopleAdapter(List<PeopleList.DataBean> list) {
        this.list = list;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.people_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder,final int position) {
        holder.name.setText(list.get(position).getNickname());
        // Times are stored in seconds, so they are multiplied by 1000L before formatting in the
        // device's default zone; for example, 1500000000 becomes 1500000000000 ms. A time of 0
        // shows 不限 (no limit) instead of the epoch date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
        if(list.get(position).getTime()!=0){
            String time = simpleDateFormat.format(new Date(list.get(position).getTime() * 1000L));
            holder.time.setText("报名时间："+time);
        }else{
            holder.time.setText("报名时间：不限");
        }
        Utils.loadImg(list.get(position).getUser_img(),holder.icon);

        holder.fullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(holder.fullView.getContext(), PeopleDetailActivity.class);
                // The position is the one captured when the row was bound.
                intent.putExtra("bean", list.get(position));
                holder.fullView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView icon;
        private TextView name, time;
        private FrameLayout fullView;

        /**
         * Looks up the avatar, name, time and whole-row click target once per holder, so binding
         * only has to set values.
         */
        MyViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
            name = v.findViewById(R.id.name);
            time = v.findViewById(R.id.time);
            fullView = v.findViewById(R.id.fullView);
        }
    }
}
