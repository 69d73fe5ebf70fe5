/*
 * Shows ActList.DataBean activities in rows inflated from act_list. Each row has a title, address,
 * fee label, head count, time span and a rounded cover image. The fee, participant limit, start
 * time and end time decide which labels are shown. Tapping a row opens ActListDetailActivity and
 * passes the whole entry under the detail extra, so the detail screen gets the bound entry itself
 * rather than an id.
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
import com.caltenix.cum.liuchixiang.activity.ActListDetailActivity;
import com.caltenix.cum.liuchixiang.model.ActList;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyActAdapter extends RecyclerView.Adapter<MyActAdapter.MyViewHolder> {

    private List<ActList.DataBean> list;

    public MyActAdapter(List<ActList.DataBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.act_list, viewGroup,
                false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int p) {
        myViewHolder.title.setText(list.get(p).getTitle());
        myViewHolder.location.setText(list.get(p).getAddress());
        // A fee of 0 shows the free label, and any other value, including a negative one, shows
        // AA.
        if (list.get(p).getFei() == 0) {
            myViewHolder.pay.setText("免费");
        } else {
            myViewHolder.pay.setText("AA");
        }
        // A man_num of 0 means no limit and shows the unlimited label. Otherwise the number itself
        // is shown.
        if (list.get(p).getMan_num() != 0) {
            myViewHolder.people.setText(list.get(p).getMan_num() + "");
        } else {
            myViewHolder.people.setText("不限");
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
        // Start and end are in seconds, turned into milliseconds and formatted to month and day
        // only, so the year is not part of these strings.
        String currentTimeStart = simpleDateFormat.format(new Date(list.get(p).getTime_start() * 1000L));
        String currentTimeEnd = simpleDateFormat.format(new Date(list.get(p).getTime_end() * 1000L));
        // Same day: show the date once with a time range
        if (currentTimeStart.equals(currentTimeEnd)) {
            // For a start of 09:00 and an end of 17:30 on one day, the text is the date, a space,
            // then 09:00-17:30. When the times span days, the text is start date-end date with no
            // times.
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm");
            String currentTime = simpleDateFormat2.format(new Date(list.get(p).getTime_start() * 1000L));
            String currentTime2 = simpleDateFormat2.format(new Date(list.get(p).getTime_end() * 1000L));
            myViewHolder.time.setText(currentTimeStart + " " + currentTime + "-" + currentTime2);
        } else {
            myViewHolder.time.setText(currentTimeStart + "-" + currentTimeEnd);
        }
        Utils.loadImgRound5(list.get(p).getTitle_img(), myViewHolder.actImg);
        myViewHolder.fullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myViewHolder.actImg.getContext(), ActListDetailActivity.class);
                // This putExtra overload requires the bean to be Serializable or Parcelable.
                intent.putExtra("detail", list.get(p));
                myViewHolder.fullView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views, found once when the row is inflated.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout fullView;
        private ImageView actImg;
        private TextView title;
        private TextView people;
        private TextView location;
        private TextView time;
        private TextView pay;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            fullView = itemView.findViewById(R.id.fullView);
            actImg = itemView.findViewById(R.id.actImg);
            title = itemView.findViewById(R.id.title);
            people = itemView.findViewById(R.id.people);
            location = itemView.findViewById(R.id.location);
            time = itemView.findViewById(R.id.time);
            pay = itemView.findViewById(R.id.pay);

        }
    }
}
