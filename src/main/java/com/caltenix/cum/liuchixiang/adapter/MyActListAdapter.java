/*
 * Binds a list of activity records into RecyclerView rows, each showing a title, an address, a fee
 * label, a date range, a cover image and a status label. The type field is set through setType and
 * is read at bind time and again at click time. It switches the participant text, the arrow icon
 * and the screen a tapped row opens. Records in state 4 show a violation notice and a re-edit
 * control, and both are hidden again for other states when a holder is reused.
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
import com.caltenix.cum.liuchixiang.activity.MyActManagerActivity.MyCreateActActivity;
import com.caltenix.cum.liuchixiang.model.ActList;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyActListAdapter extends RecyclerView.Adapter<MyActListAdapter.MyViewHolder> {
    private List<ActList.DataBean> list;//装配数据的List

    /**
     * Read both in onBindViewHolder and inside the click listener. A setType call after binding
     * therefore changes the click target at once, but the people text and arrow icon change only
     * after a rebind.
     */
    private int type = 0;//0 是 已报名 1是已创建 //给参加的或创建的部署不同的布局

    private int state = 0;//已报名的活动 报名中 进行中 已结束


    public MyActListAdapter(List<ActList.DataBean> list) {
        this.list = list;
    }

    /* 加载布局 */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Each row inflates act_list_manager without attaching it to the parent, because
        // RecyclerView attaches it itself.
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.act_list_manager, viewGroup, false));
    }

    /* 加载数据 */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        holder.title.setText(list.get(position).getTitle());
        holder.location.setText(list.get(position).getAddress_details());

        // A fee of exactly 0 shows the free label, and any other value, negative included, shows
        // the paid label.
        if (list.get(position).getFei() == 0) {
            holder.pay.setText("免费");
        } else {
            holder.pay.setText("收费");
        }

        if (type == 0) {
            /* 展示已参加的 */
            holder.people.setText(list.get(position).getEnroll_num() + "人报名");
            holder.comeImg.setVisibility(View.GONE);
        } else {
            /* 展示已创建 */
            holder.people.setText("到这去");
            holder.comeImg.setVisibility(View.VISIBLE);
        }

        // Times are epoch seconds, cast to long before the multiplication by 1000 so the
        // millisecond value cannot overflow int. If both ends format to the same month-day text,
        // the row shows one date plus an hour range, such as 03月05日 09:00-11:30. Otherwise it
        // shows two dates, such as 03月05日-03月07日.
        SimpleDateFormat sf = new SimpleDateFormat("MM月dd日");
        String startTime = sf.format(new Date((long) list.get(position).getTime_start() * 1000));
        String endTime = sf.format(new Date((long) list.get(position).getTime_end() * 1000));
        if (startTime.equals(endTime)) {
            SimpleDateFormat sft = new SimpleDateFormat("HH:mm");
            String myStartTime = sft.format(new Date((long) list.get(position).getTime_start() * 1000));
            String myEndTime = sft.format(new Date((long) list.get(position).getTime_end() * 1000));
            holder.time.setText(startTime + " " + myStartTime + "-" + myEndTime);
        } else {
            holder.time.setText(startTime + "-" + endTime);
        }

        Utils.loadImgRound5(list.get(position).getTitle_img(), holder.actImg);

        /* 跳入活动详情界面 */
        holder.fullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens ActListDetailActivity and any other type opens MyCreateActActivity.
                // Both receive the bound record under the "detail" extra.
                if (type == 1) {
                    Intent intent = new Intent(holder.actImg.getContext(), ActListDetailActivity.class);
                    intent.putExtra("detail", list.get(position));
                    holder.fullView.getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(holder.actImg.getContext(), MyCreateActActivity.class);
                    intent.putExtra("detail", list.get(position));
                    holder.fullView.getContext().startActivity(intent);
                }
            }
        });

        // Both branches set the notice and re-edit views, so a reused holder does not keep the
        // previous row's visibility.
        if (list.get(position).getState() == 4) {
            /* 是否有问题 */
            holder.notTag.setVisibility(View.VISIBLE);
            holder.notTag.setText("违规原因：因活动封面或内容涉及政治、色情、低俗、暴力、售假及未成年人等不良信息！请编辑后重新发布，感谢支持早安邻居。\n" +
                    "共建文明社区，从我做起。【早安邻居】");
            holder.againEdit.setVisibility(View.VISIBLE);
        } else {
            holder.notTag.setVisibility(View.GONE);
            holder.againEdit.setVisibility(View.GONE);
        }


        /* 是否已经完成 */
        if (list.get(position).getState() == 1) {
            holder.stateText.setText("报名中");
        } else if (list.get(position).getState() == 2) {
            holder.stateText.setText("进行中..");
        } else if (list.get(position).getState() == 3) {
            holder.stateText.setText("已结束");
        }
    }

    /* Item条数 */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /* 资源列表 */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView notTag, againEdit, title, people, location, time, pay, stateText;
        private FrameLayout fullView;
        private ImageView actImg, comeImg;

        MyViewHolder(View itemView) {
            super(itemView);

            notTag = itemView.findViewById(R.id.notTag);
            againEdit = itemView.findViewById(R.id.againEdit);
            fullView = itemView.findViewById(R.id.fullView);
            actImg = itemView.findViewById(R.id.actImg);
            title = itemView.findViewById(R.id.title);
            people = itemView.findViewById(R.id.people);
            location = itemView.findViewById(R.id.location);
            time = itemView.findViewById(R.id.time);
            pay = itemView.findViewById(R.id.pay);
            comeImg = itemView.findViewById(R.id.comeImg);
            stateText = itemView.findViewById(R.id.stateText);
        }
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
