/*
 * Shows a list of Info_act.DataBean entries in rows inflated from info_act_list. Each row has a
 * labelled title, name and participant count plus a formatted time. The adapter keeps the caller's
 * list and reports its size as the item count, and rows get no click handling here.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.model.Info_act;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InfoActListAdapter extends RecyclerView.Adapter<InfoActListAdapter.MyViewHolder> {

    private List<Info_act.DataBean> list;

    public InfoActListAdapter(List<Info_act.DataBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.info_act_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        // Each label is a fixed prefix joined with the entry's value.
        myViewHolder.title.setText("活动名称：" + list.get(i).getTitle());
        myViewHolder.name.setText("姓名：" + list.get(i).getName());
        myViewHolder.people.setText("参与人数："+list.get(i).getNumber());
        try {
            // getTime is taken as seconds and multiplied by 1000 as a long to give the
            // milliseconds Date expects. The pattern shows month, day, hour and minute with no
            // year, in the device's default time zone.
            Date date = new Date(list.get(i).getTime() * 1000L);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日  HH:mm");
            myViewHolder.time.setText(simpleDateFormat.format(date));
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding only has to set their
     * content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView name;
        TextView people;
        TextView time;
        TextView detail;
        TextView typeText;
        FrameLayout fullView;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            title=itemView.findViewById(R.id.title);
            name=itemView.findViewById(R.id.name);
            people=itemView.findViewById(R.id.people);
            time=itemView.findViewById(R.id.time);
            detail=itemView.findViewById(R.id.detail);
            fullView=itemView.findViewById(R.id.fullView);
            typeText=itemView.findViewById(R.id.typeText);
        }
    }
}
