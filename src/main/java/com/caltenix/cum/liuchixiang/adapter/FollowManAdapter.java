/*
 * Binds address-book entries to RecyclerView rows with avatar, nickname and a formatted address
 * line, and hides the follow-count view on every bind. Tapping a row opens OtherInfoActivity with
 * the entry's id. The id is read through the holder's adapter position at click time, not the
 * bound position. The address joins the entry name, building and unit, then floor and room, each
 * padded by twoDigits.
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

public class FollowManAdapter extends RecyclerView.Adapter<FollowManAdapter.MyViewHolder>{
    private List<AddressBean.DataBean> list=new ArrayList<>();

    public FollowManAdapter(List<AddressBean.DataBean> list) {
        this.list = list;

    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView followNum,address;
        ImageView icon;
        RelativeLayout mainView;

        MyViewHolder(View view){
            super(view);
            name=view.findViewById(R.id.name);
            icon=view.findViewById(R.id.icon);
            address=view.findViewById(R.id.address);
            followNum=view.findViewById(R.id.followNum);
            mainView=view.findViewById(R.id.mainView);

        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hong_man_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FollowManAdapter.MyViewHolder holder, final int position) {
        Utils.loadAva(list.get(position).getUser_img(),holder.icon);
        holder.name.setText(list.get(position).getNickname());
        holder.followNum.setVisibility(View.GONE);
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(holder.icon.getContext(),OtherInfoActivity.class);
                // getAdapterPosition is read at click time, so the id follows moves and removals
                // made after this row was bound.
                intent.putExtra("id",""+list.get(holder.getAdapterPosition()).getId());
                holder.mainView.getContext().startActivity(intent);
            }
        });

        AddressBean.DataBean dataBean=list.get(position);
        // For example, name "A", building "3", unit "2", layer "5" and room "12" give
        // "A3栋2单元0512室".
        holder.address.setText(dataBean.getName()+dataBean.getBuilding()+"栋"+dataBean.getUnit()+"单元"+twoDigits(dataBean.getLayer())+twoDigits(dataBean.getRoom())+"室");

    }

    // Pads a single digit to two digits; missing values become "00"
    private String twoDigits(String s){
        // A string of two or more characters is returned as it is, so "123" stays three characters
        // and the floor-and-room run is not a fixed width.
        if(s!=null&&!s.isEmpty()){
            if(s.length()==1){
                return "0"+s;
            }else{
                return s;
            }
        }else{
            return "00";
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }
}
