package com.caltenix.cum.liuchixiang.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.OtherInfoActivity;
import com.caltenix.cum.liuchixiang.model.FellDetail;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.others.CircleImageView;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Comment list where each row has its own nested reply list. A click on the whole row reports its
 * position through the view tag.
 */
public class FellDetailGoodCumAdapter extends RecyclerView.Adapter<FellDetailGoodCumAdapter.MyViewHolder> implements View.OnClickListener{

    private List<FellDetail.DataBean.CommentBean> list = new ArrayList<>();

    private OnItemClickListener mItemClickListener;

    /**
     * Expanded flag per comment, kept at the same index as list. It is rebuilt as all false
     * whenever its size differs from list.
     */
    private List<Boolean>listLaunch = new ArrayList<>();

    public FellDetailGoodCumAdapter(List<FellDetail.DataBean.CommentBean> list){

        this.list = list;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fell_detail_com_item,parent,false);
        view.setOnClickListener(this);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        // The class-level onClick casts this tag back to int, so it must be set on every bind.
        holder.itemView.setTag(position);
        // This is a new list on every bind. launchSkill fills it before sonAdapter wraps it, and
        // both share this one object, so later launchSkill calls change what the reply list shows.
        final List<FellDetail.DataBean.CommentBean.SonBean> listSon = new ArrayList<>();

        launchSkill(listSon,position,holder.sonLaunch,holder.more);
        final FellDetailSonAdapter sonAdapter = new FellDetailSonAdapter(listSon,list.get(position).getUser_name());

        holder.name.setText(list.get(position).getUser_name()+ "");
        holder.goodNum.setText(list.get(position).getGood_number()+"");
        holder.content.setText(list.get(position).getContent()+"");

        Utils.loadImg(list.get(position).getUser_img(),holder.icon);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(holder.icon.getContext(), OtherInfoActivity.class);
                intent.putExtra("id",list.get(position).getUid()+"");
                holder.icon.getContext().startActivity(intent);
            }
        });

        try {
            // The time is in seconds. The L keeps the product in long, e.g. 1,500,000,000 s × 1000
            // = 1,500,000,000,000 ms, which is past the int range.
            Date date = new Date(list.get(position).getTime()*1000L);
            Date date1 = new Date();

            if (date.getYear()==date1.getYear()){

                if (date.getMonth()==date1.getMonth() && date.getDate()==date1.getDate()){

                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    holder.time.setText(sdf.format(date));
                }else {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                    holder.time.setText(sdf.format(date));
                }
            }else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                holder.time.setText(sdf.format(date));
            }
        }catch (Exception e){

        }
        // A non-empty notTime replaces the time with the current clock in "HH:mm". Any exception
        // here leaves the text set above.
        try {
            Date d= new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            if(!list.get(position).getNotTime().isEmpty()){
                holder.time.setText(sdf.format(d));
            }
        }catch (Exception e){

        }



        // With no replies, the arrow, the list and the "more" row are all hidden. Otherwise the
        // visibility of "more" is left to launchSkill.
        if (list.get(position).getSon().isEmpty()){
            holder.three.setVisibility(View.GONE);
            holder.sonList.setVisibility(View.GONE);
            holder.more.setVisibility(View.GONE);
        }else {

            holder.three.setVisibility(View.VISIBLE);
            holder.sonList.setVisibility(View.VISIBLE);

            LinearLayoutManager manager = new LinearLayoutManager(holder.content.getContext(),LinearLayoutManager.VERTICAL,false);
            holder.sonList.setLayoutManager(manager);
            holder.sonList.setAdapter(sonAdapter);
            sonAdapter.notifyDataSetChanged();
        }

        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The flag is flipped first, because launchSkill reads it to rebuild listSon. The
                // notify then redraws the shared list.
                listLaunch.set(position,!listLaunch.get(position));

                launchSkill(listSon,position,holder.sonLaunch,holder.more);

                sonAdapter.notifyDataSetChanged();
            }
        });

        if (list.get(position).getIszan()==0){
            holder.goodBtn.setSelected(false);
        }else {
            holder.goodBtn.setSelected(true);
        }

        holder.goodBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {

                // The selected state flips before the request is built. The request reads
                // isSelected to send state 1 (like) or 2 (unlike).
                holder.goodBtn.setSelected(!holder.goodBtn.isSelected());

                if (list.get(position).getIszan()==0){
                    list.get(position).setIszan(1);
                    int num = list.get(position).getGood_number();


                    list.get(position).setGood_number(num+1);

                    holder.goodNum.setText(num+1+"");

                }else {
                    list.get(position).setIszan(0);
                    int num1= list.get(position).getGood_number();
                    // The count never goes below 0. At 0 an unlike changes neither the model nor
                    // the text.
                    if (num1!=0){
                        list.get(position).setGood_number(num1-1);
                        holder.goodNum.setText(num1-1+"");
                    }

                }

                // The request runs on the io thread with the token parsed from the stored
                // "UserToken" JSON. "s" is emitted only if zan returns. A failure (no network, no
                // stored token) is printed and nothing is emitted, and the consumer does nothing
                // either way.
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {

                        OkHttp http = new OkHttp();
                        Gson gson = new Gson();

                        try {
                            int state = 1;  //1.赞 2.取消赞
                            if (holder.goodBtn.isSelected() == false){
                                state = 2;
                            }
                            http.zan(gson.fromJson(Utils.getAllInfo(holder.goodNum.getContext(),"UserToken"),
                                    LoginToken.class).getData().getToken(),"1",list.get(position).getId()+"",state+"");  //点赞
                            e.onNext("s");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {

                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // RecyclerView asks for the count before it binds. Calling initListLanuch here sizes
        // listLaunch before launchSkill indexes it.
        initListLanuch();
        return list.size();
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null){
            mItemClickListener.onItemClick((int)v.getTag());
        }
    }


    class MyViewHolder extends RecyclerView.ViewHolder{

        private CircleImageView icon;
        private TextView name;
        private TextView time;

        private TextView goodNum;
        private TextView content;

        private ImageView goodBtn;

        private TextView sonLaunch;
        private RecyclerView sonList;
        private ImageView three;

        private RelativeLayout more;

        MyViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            goodNum = itemView.findViewById(R.id.goodNum);
            content = itemView.findViewById(R.id.content);

            goodBtn = itemView.findViewById(R.id.goodBtn);
            icon = itemView.findViewById(R.id.icon);

            three = itemView.findViewById(R.id.three);
            sonList = itemView.findViewById(R.id.sonList);
            sonLaunch = itemView.findViewById(R.id.sonLaunch);

            more = itemView.findViewById(R.id.realMore);





        }
    }

    /**
     * This only resets when list is non-empty and the sizes differ. Any change in size collapses
     * every comment. An empty list leaves the flags as they are.
     */
    public void initListLanuch(){
        if (!list.isEmpty() && list.size()!= listLaunch.size()){
            listLaunch.clear();
            for (int i=0;i<list.size();i++){
                listLaunch.add(false);
            }
        }
    }

    /**
     * Collapsed with more than 2 replies, it shows the first two and counts the rest, e.g. 5
     * replies show 2 and "3 more". With 1 or 2 replies all are shown and "more" is hidden.
     * Expanded shows every reply and the collapse label.
     */
    public void launchSkill(List<FellDetail.DataBean.CommentBean.SonBean>listSon,int position,TextView sonLaunch,RelativeLayout more){

        boolean expanded = listLaunch.get(position);

        if (expanded==false){

            if (list.get(position).getSon().size()>2) {
                listSon.clear();
                listSon.add(list.get(position).getSon().get(0));
                listSon.add(list.get(position).getSon().get(1));
                more.setVisibility(View.VISIBLE);
                sonLaunch.setText("查看更多" + (list.get(position).getSon().size() - 2) + "条回复");
            }else {
                listSon.clear();

                if (list.get(position).getSon().size()>0){
                    listSon.add(list.get(position).getSon().get(0));
                }
                if (list.get(position).getSon().size()==2){
                    listSon.add(list.get(position).getSon().get(1));
                }

                more.setVisibility(View.GONE);
            }

        }else {
            listSon.clear();
            listSon.addAll(list.get(position).getSon());
            more.setVisibility(View.VISIBLE);
            sonLaunch.setText("收起回复");
        }
    }

    public void setItemClickListener(OnItemClickListener l){
        this.mItemClickListener = l;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
