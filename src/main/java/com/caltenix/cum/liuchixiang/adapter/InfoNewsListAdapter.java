/*
 * Binds InfoNes.DataBean entries to rows inflated from info_news_list. Each row shows the poster's
 * nickname and avatar, a rounded picture, a time, and either the entry's text or a like marker.
 * The state field picks which of those last two is shown. Tapping a row opens FellDetailActivity
 * with the entry's xid under the "id" extra.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.FellDetailActivity;
import com.caltenix.cum.liuchixiang.model.InfoNes;
import com.caltenix.cum.liuchixiang.others.CircleImageView;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InfoNewsListAdapter extends RecyclerView.Adapter<InfoNewsListAdapter.MyViewHolder> {

    private List<InfoNes.DataBean> list;

    public InfoNewsListAdapter(List<InfoNes.DataBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.info_news_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int p) {
        myViewHolder.name.setText(list.get(p).getNickname());
        // The picture goes through a rounded loader and the avatar through the plain loader, both
        // from Utils.
        Utils.loadImageRound2InfoNews(list.get(p).getImg(), myViewHolder.picture);
        Utils.loadImg(list.get(p).getUser_img(), myViewHolder.icon);
        // State 1 hides the text and shows zanTag, and state 2 shows the text and hides zanTag.
        // Any other state changes neither view's visibility.
        if (list.get(p).getState() == 1) {
            myViewHolder.content.setVisibility(View.GONE);
            myViewHolder.zanTag.setVisibility(View.VISIBLE);
        } else if (list.get(p).getState() == 2) {
            myViewHolder.content.setVisibility(View.VISIBLE);
            myViewHolder.zanTag.setVisibility(View.GONE);
            myViewHolder.content.setText(list.get(p).getContent());
        }
        try {
            // The time is in seconds and becomes milliseconds for Date. The pattern shows month,
            // day, hour and minute, without the year.
            Date date = new Date(list.get(p).getTime()*1000L);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日    HH:mm");
            myViewHolder.time.setText(simpleDateFormat.format(date));
        } catch (Exception e) {

        }
        myViewHolder.fullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler uses the position p captured at bind time to choose the entry.
                Intent intent=new Intent(myViewHolder.fullView.getContext(),FellDetailActivity.class);
                intent.putExtra("id",list.get(p).getXid());
                myViewHolder.fullView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView icon;
        TextView name;
        ImageView picture;
        TextView content;
        TextView time;
        ImageView zanTag;
        FrameLayout fullView;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            icon=itemView.findViewById(R.id.icon);
            name=itemView.findViewById(R.id.name);
            // In this layout, the picture ImageView is the view with id title.
            picture=itemView.findViewById(R.id.title);
            content=itemView.findViewById(R.id.content);
            time=itemView.findViewById(R.id.time);
            zanTag=itemView.findViewById(R.id.zanTag);
            fullView=itemView.findViewById(R.id.fullView);
        }
    }
}
