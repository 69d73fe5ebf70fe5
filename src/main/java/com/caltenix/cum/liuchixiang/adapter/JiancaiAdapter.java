/*
 * Lists Jiancai_Wujin.DataBean entries in rows inflated from life_act_item, each with a rounded
 * title image, a title and a type label. Each row has two buttons that start intents. One opens
 * the dialer with the entry's mobile number, and the other opens MapLocActivity with the entry's
 * coordinates, title and address. Both handlers read the entry at the position captured when the
 * row was bound.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.MyActActivity.MapLocActivity;
import com.caltenix.cum.liuchixiang.model.Jiancai_Wujin;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.util.List;

public class JiancaiAdapter extends RecyclerView.Adapter<JiancaiAdapter.MyViewHolder> {

    private List<Jiancai_Wujin.DataBean> list;

    public JiancaiAdapter(List<Jiancai_Wujin.DataBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.life_act_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int p) {
       // The title image goes through the round-corner loader from Utils.
       Utils.loadImgRound2(list.get(p).getTitle_img(), myViewHolder.head);
       myViewHolder.title.setText(list.get(p).getTitle());
       myViewHolder.tag.setText(list.get(p).getType_details());
       myViewHolder.phoneCall.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // ACTION_DIAL with a tel: URI fills the number into the dialer, and the user still
               // places the call.
               Intent intent = new Intent(Intent.ACTION_DIAL,
                       Uri.parse("tel:" +list.get(p).getMobile()));
               myViewHolder.phoneCall.getContext().startActivity(intent);
           }
       });
       myViewHolder.position.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent=new Intent(myViewHolder.position.getContext(),MapLocActivity.class);
               // The lat extra carries getLag_lat unchanged. The map screen receives the title as
               // address and the street address as address_details.
               intent.putExtra("lat", list.get(p).getLag_lat());
               intent.putExtra("address", list.get(p).getTitle());
               intent.putExtra("address_details", list.get(p).getAddress());
               myViewHolder.position.getContext().startActivity(intent);
           }
       });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the row's views once when it is inflated. Head, title and tag are filled on each bind,
     * and phoneCall and position get click handlers.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView head;
        private TextView title;
        private TextView tag;
        private LinearLayout phoneCall;
        private LinearLayout position;
        private FrameLayout fullView;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.head);
            title= itemView.findViewById(R.id.title);
            tag = itemView.findViewById(R.id.tag);
            fullView=itemView.findViewById(R.id.fullView);
            phoneCall=itemView.findViewById(R.id.phoneCall);
            position=itemView.findViewById(R.id.position);
        }
    }
}
