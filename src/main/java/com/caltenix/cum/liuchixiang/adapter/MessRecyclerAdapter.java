/*
 * Binds MessNoti.DataBean notices to rows inflated from mess_recyler_item, each with an image, a
 * title, content and a time. The time's format depends on how recent it is. The time is compared
 * with the current moment at bind time, so a row bound again later may show a different format.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.model.MessNoti;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessRecyclerAdapter extends RecyclerView.Adapter<MessRecyclerAdapter.MyViewHolder> {

    private List<MessNoti.DataBean> list;

    public MessRecyclerAdapter(List<MessNoti.DataBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.mess_recyler_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        Utils.loadImg(list.get(i).getImg(), myViewHolder.bigImg);
        myViewHolder.title.setText(list.get(i).getTitle());
        myViewHolder.content.setText(list.get(i).getContent());
        try {
            // getTime is in seconds. Multiplying by 1000L gives milliseconds and keeps the product
            // in long arithmetic.
            Date date = new Date(list.get(i).getTime() * 1000L);
            Date d = new Date();
            // getYear, getMonth and getDate are the old Date accessors and use the default time
            // zone. The same year, month and day gives HH:mm, for example 14:05. The same year on
            // another day gives MM-dd, and any other year gives yyyy-MM-dd.
            if (date.getYear() == d.getYear()) {
                // Today: time only; otherwise month and day
                if (date.getMonth() == d.getMonth() && date.getDate() == d.getDate()) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    myViewHolder.time.setText(simpleDateFormat.format(date));
                } else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
                    myViewHolder.time.setText(simpleDateFormat.format(date));
                }
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                myViewHolder.time.setText(simpleDateFormat.format(date));
            }
        } catch (Exception e) {
            // A formatting failure is logged under the tag eDate, and the time text is not set.
            Log.e("eDate", e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Keeps the row's four views, found once when the row is inflated.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView bigImg;
        TextView title;
        TextView content;
        TextView time;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            bigImg = itemView.findViewById(R.id.bigImg);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            time = itemView.findViewById(R.id.time);
        }
    }
}
