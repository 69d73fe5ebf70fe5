/*
 * Shows a list of activities, one per row, and opens a detail screen when a row is tapped. Each
 * row shows the title, address, a fee label, a people limit, a date or time range and a cover
 * image with rounded corners. Start and end times arrive in seconds and are formatted with the
 * device's default time zone. The time text takes one of two forms depending on whether both ends
 * fall on the same month and day. A tap passes the whole item to ActListDetailActivity as the
 * "detail" extra.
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

public class MyOtherActAdapter extends RecyclerView.Adapter<MyOtherActAdapter.MyViewHolder> {


    private List<ActList.DataBean> list;

    public MyOtherActAdapter(List<ActList.DataBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.other_act_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {


        holder.title.setText(list.get(position).getTitle());

        holder.location.setText(list.get(position).getAddress_details());

        // A fee of 0 shows the free label. Any other value, positive or not, shows "AA".
        if (list.get(position).getFei() == 0) {
            holder.pay.setText("免费");
        } else {
            holder.pay.setText("AA");
        }


        // A man_num of 0 means no limit and shows the unlimited label; any other value is shown as
        // a number.
        if (list.get(position).getMan_num() != 0) {
            holder.people.setText(list.get(position).getMan_num() + "");
        } else {
            holder.people.setText("不限");
        }

        // Only month and day are compared, so the check below treats two timestamps with the same
        // month and day as one day.
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");

        // The seconds are multiplied by 1000L to get milliseconds, and the L makes the product
        // long so it cannot overflow int.
        String startDate = format.format(new Date(list.get(position).getTime_start() * 1000L));
        String endDate = format.format(new Date(list.get(position).getTime_end() * 1000L));

        // On the same day the text is the day followed by the hours, for example "14:00-16:30"
        // after the date. Otherwise it is the two dates joined by "-".
        if (startDate.equals(endDate)) {
            SimpleDateFormat startAndEndFormat = new SimpleDateFormat("HH:mm");

            holder.time.setText(startDate + " " + startAndEndFormat.format(new Date(list.get(position).getTime_start() * 1000L)) + "-" + startAndEndFormat.format(new Date(list.get(position).getTime_end() * 1000L)));

        } else {
            holder.time.setText(startDate + "-" + endDate);
        }


        Utils.loadImgRound5(list.get(position).getTitle_img(), holder.actImg);



        holder.fullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(holder.actImg.getContext(), ActListDetailActivity.class);

                // The whole item is passed, so the detail screen needs no second lookup. putExtra
                // accepts it only because DataBean is Serializable or Parcelable.
                intent.putExtra("detail", list.get(position));

                holder.fullView.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once per inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout fullView;

        private ImageView actImg;

        private TextView title;


        private TextView people;

        private TextView location;

        private TextView time;

        private TextView pay;

        MyViewHolder(@NonNull View itemView) {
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
