/*
 * Binds a list of AddressBean.DataBean entries to rows inflated from hong_man_item. Each row shows
 * an avatar, a nickname, a follow count and an address string built from the entry's name,
 * building, unit, floor and room. Tapping a row opens OtherInfoActivity with that entry's id
 * passed as a string extra. The adapter uses the list given to its constructor as is, so the item
 * count follows that list's size.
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
import com.caltenix.cum.liuchixiang.activity.OtherInfoActivity;
import com.caltenix.cum.liuchixiang.model.AddressBean;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.util.ArrayList;
import java.util.List;

public class HongManAdapter extends RecyclerView.Adapter<HongManAdapter.MyViewHolder> {

    private List<AddressBean.DataBean> list = new ArrayList<>();

    public HongManAdapter(List<AddressBean.DataBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hong_man_item,
                viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int i) {
        Utils.loadAva(list.get(i).getUser_img(), holder.icon);
        holder.name.setText(list.get(i).getNickname());
        holder.followNum.setVisibility(View.VISIBLE);
        holder.followNum.setText("被关注  " + list.get(i).getFollow());
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(holder.icon.getContext(), OtherInfoActivity.class);
                // The position is read from the holder when the row is tapped, not taken from the
                // bound i. The id is joined with an empty string so the extra is a String.
                intent.putExtra("id", list.get(holder.getAdapterPosition()).getId() + "");
                holder.mainView.getContext().startActivity(intent);
            }
        });
        AddressBean.DataBean d = list.get(i);
        // Floor and room each go through twoDigits and are joined with no separator. For example,
        // name A, building 3, unit 2, layer 5 and room 12 give A3栋2单元0512室.
        holder.address.setText(d.getName() + d.getBuilding() + "栋" + d.getUnit() +
                "单元" + twoDigits(d.getLayer()) + twoDigits(d.getRoom()) + "室");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // Pads a single digit to two digits; missing values become "00"
    private String twoDigits(String s) {
        // For example, "7" gives "07", "12" stays "12", and null or an empty string gives "00".
        if (s != null && s.length() == 1) {
            return "0" + s;
        } else if (s != null && s.length() > 1) {
            return s;
        } else {
            return "00";
        }
    }

    /**
     * Holds the row's views, which are looked up once when the row is inflated.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView address;
        TextView followNum;
        RelativeLayout mainView;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            address = itemView.findViewById(R.id.address);
            followNum = itemView.findViewById(R.id.followNum);
            mainView = itemView.findViewById(R.id.mainView);
        }
    }
}
