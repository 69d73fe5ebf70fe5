/*
 * Lays out nearby topics two per row in a grid: row n shows entries 2n and 2n+1. Each entry gets
 * an icon and a name from Utils.setAroundsResources, plus a member count and a follow label, and
 * tapping either half opens AroundDetailActivity with that topic's id. When the count is odd, the
 * second half of the last row is left invisible.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.AroundDetailActivity;
import com.caltenix.cum.liuchixiang.model.Arounds;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.util.ArrayList;
import java.util.List;

public class AroundHotRecyclerAdapter extends RecyclerView.Adapter<AroundHotRecyclerAdapter.MyViewHolder> {
    private List<Arounds.DataBean> list = new ArrayList<>();

    public AroundHotRecyclerAdapter(List<Arounds.DataBean> list) {
        this.list = list;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.around_big_grid_item_hot, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // each row shows two entries: p1 and p2
        int p1 = 0, p2 = 1;
        // Row 0 keeps the defaults 0 and 1, which match the formula; row 2, for example, binds
        // entries 4 and 5.
        if (position != 0) {
            p1 = position * 2;
            p2 = position * 2 + 1;
        }
        Utils.setAroundsResources(holder.tagImg, holder.tagName, list.get(p1).getId(), null);
        holder.re1.setOnClickListener(openTopic(list.get(p1).getId()));
        // Counts of 9999 or more are capped as (9999+); smaller counts show in brackets, for
        // example (42).
        if (list.get(p1).getMan_count() >= 9999) {
            holder.tagNum.setText("(9999+)");
        } else {
            holder.tagNum.setText("(" + list.get(p1).getMan_count() + ")");
        }
        // is_follow 0 shows 立即关注 (follow now) in normalGreen; any other value shows 已关注 (followed)
        // in normal157.
        if (list.get(p1).getIs_follow() == 0) {
            holder.followBtn.setText("立即关注");
            holder.followBtn.setTextColor(holder.followBtn2.getResources().getColor(R.color.normalGreen));
        } else {
            holder.followBtn.setText("已关注");
            holder.followBtn.setTextColor(holder.followBtn2.getResources().getColor(R.color.normal157));
        }

        // The second half is filled only when entry p2 exists. With 5 entries, row 2 has p2 = 5 >
        // 4, so re2 becomes INVISIBLE, which keeps its space and leaves the first half in place.
        if (list.size() - 1 >= p2) {
            holder.re2.setVisibility(View.VISIBLE);
            Utils.setAroundsResources(holder.tagImg2, holder.tagName2, list.get(p2).getId(), null);
            holder.re2.setOnClickListener(openTopic(list.get(p2).getId()));
            if (list.get(p2).getMan_count() >= 9999) {
                holder.tagNum2.setText("(9999+)");
            } else {
                holder.tagNum2.setText("(" + list.get(p2).getMan_count() + ")");
            }
            if (list.get(p2).getIs_follow() == 0) {
                holder.followBtn2.setText("立即关注");
                holder.followBtn2.setTextColor(holder.followBtn2.getResources().getColor(R.color.normalGreen));
            } else {
                holder.followBtn2.setText("已关注");
                holder.followBtn2.setTextColor(holder.followBtn2.getResources().getColor(R.color.normal157));
            }
        } else {
            holder.re2.setVisibility(View.INVISIBLE);
        }
    }

    /** A tap on a cell opens its topic's page. */
    private static View.OnClickListener openTopic(final int id) {
        // Sends the topic id as the int extra "id".
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AroundDetailActivity.class);
                intent.putExtra("id", id);
                view.getContext().startActivity(intent);
            }
        };
    }

    @Override
    public int getItemCount() {
        // The row count is half the entries rounded up: 5 entries give 5/2 + 5%2 = 3 rows, and 4
        // give 2. Lists of 0 and 1 entries are handled first and give 0 and 1 rows.
        if (list.size() == 0) {
            return 0;
        } else if (list.size() == 1) {
            return 1;
        }
        return list.size() / 2 + list.size() % 2;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Fields ending in 2 belong to the right-hand half (re2); the others belong to re1.
         */
        private ImageView tagImg, tagImg2;
        private TextView tagName, tagNum, followBtn, tagName2, tagNum2, followBtn2;
        private RelativeLayout re1, re2;

        MyViewHolder(View v) {
            super(v);
            tagImg = v.findViewById(R.id.tagImg);
            tagName = v.findViewById(R.id.tagName);
            tagNum = v.findViewById(R.id.tagNum);
            followBtn = v.findViewById(R.id.followBtn);
            tagImg2 = v.findViewById(R.id.tagImg2);
            tagName2 = v.findViewById(R.id.tagName2);
            tagNum2 = v.findViewById(R.id.tagNum2);
            followBtn2 = v.findViewById(R.id.followBtn2);
            re1 = v.findViewById(R.id.re1);
            re2 = v.findViewById(R.id.re2);
        }
    }
}
