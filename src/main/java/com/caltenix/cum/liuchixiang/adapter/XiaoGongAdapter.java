package com.caltenix.cum.liuchixiang.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.MyActActivity.MapLocActivity;
import com.caltenix.cum.liuchixiang.model.Xiaogong;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.util.List;

/**
 * Handymen (小工) in the life_act_item rows, like JiancaiAdapter: picture, title, details, a dial
 * button and a map button. bind is shared with ZhuangxiuAdapter.
 */
public class XiaoGongAdapter extends RecyclerView.Adapter<XiaoGongAdapter.MyViewHolder> {
    private List<Xiaogong.DataBean> list;

    public XiaoGongAdapter(List<Xiaogong.DataBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.life_act_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int p) {
        Xiaogong.DataBean bean = list.get(p);
        bind(holder, bean.getTitle_img(), bean.getTitle(), bean.getType_details(),
                bean.getMobile(), bean.getLag_lat(), bean.getAddress());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Fills a row. The dial button only opens the dialer with the number (ACTION_DIAL); the map
     * button opens MapLocActivity with "lat", "address" (the title) and "address_details".
     */
    static void bind(final MyViewHolder holder, String img, final String title, String details,
                     final String mobile, final String lat, final String address) {
        Utils.loadImgRound2(img, holder.head);
        holder.title.setText(title);
        holder.tag.setText(details);
        holder.phoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
            }
        });
        holder.position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MapLocActivity.class);
                intent.putExtra("lat", lat);
                intent.putExtra("address", title);
                intent.putExtra("address_details", address);
                v.getContext().startActivity(intent);
            }
        });
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView head;
        private TextView title;
        private TextView tag;
        private View phoneCall;
        private View position;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.head);
            title = itemView.findViewById(R.id.title);
            tag = itemView.findViewById(R.id.tag);
            phoneCall = itemView.findViewById(R.id.phoneCall);
            position = itemView.findViewById(R.id.position);
        }
    }
}
