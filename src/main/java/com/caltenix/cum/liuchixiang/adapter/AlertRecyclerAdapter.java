/*
 * Binds event reminders into rows that show a title, an address, a free or paid label, a date
 * range and a rounded cover image. Every field is read from each list item's nested getData()
 * object.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.model.AlertList;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlertRecyclerAdapter extends RecyclerView.Adapter<AlertRecyclerAdapter.MyViewHolder> {

    /**
     * The initial empty list is replaced by the constructor argument, and the rows follow that
     * list by reference.
     */
    private List<AlertList.DataBeanX> list = new ArrayList<>();

    public AlertRecyclerAdapter(List<AlertList.DataBeanX> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.title.setText(list.get(position).getData().getTitle());
        holder.location.setText(list.get(position).getData().getAddress_details());
        // A fee of 0 shows 免费 (free); any other value shows 收费 (paid).
        if (list.get(position).getData().getFei() == 0) {
            //是免费的
            holder.pay.setText("免费");
        } else {
            holder.pay.setText("收费");
        }

        // Every row gets the same fixed 到这去 text and a visible arrow image.
        holder.people.setText("到这去");
        holder.comeImg.setVisibility(View.VISIBLE);


        // Start and end are in seconds, so they are multiplied by 1000L. Only month and day are
        // compared. When they match, one date plus an hour range is shown, for example 03月05日
        // 10:00-12:00; otherwise just the two dates are shown, for example 03月05日-03月07日. Dates in
        // different years with the same month and day take the first form.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
        String stime = simpleDateFormat.format(new Date(list.get(position).getData().getTime_start() * 1000L));
        String etime = simpleDateFormat.format(new Date(list.get(position).getData().getTime_end() * 1000L));
        if (stime.equals(etime)) {
            SimpleDateFormat shourformat = new SimpleDateFormat("HH:mm");
            holder.time.setText(stime + " " + shourformat.format(new Date(list.get(position).getData().getTime_start() * 1000L)) + "-" + shourformat.format(new Date(list.get(position).getData().getTime_end() * 1000L)));
        } else {
            holder.time.setText(stime + "-" + etime);
        }
        Utils.loadImgRound5(list.get(position).getData().getTitle_img(), holder.actImg);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the looked-up row views, so binding only has to set values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout fullView;
        private ImageView actImg, comeImg;
        private TextView title, people, location, time, pay;

        MyViewHolder(View v) {
            super(v);
            fullView = v.findViewById(R.id.fullView);
            actImg = v.findViewById(R.id.actImg);
            title = v.findViewById(R.id.title);
            people = v.findViewById(R.id.people);
            location = v.findViewById(R.id.location);
            time = v.findViewById(R.id.time);
            pay = v.findViewById(R.id.pay);
            comeImg = v.findViewById(R.id.comeImg);
        }
    }
}
