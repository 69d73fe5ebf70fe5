/*
 * Binds a list of followed users to RecyclerView rows showing nickname, avatar, a shared-follow
 * count and a follow button that each bind resets to selected. Tapping the avatar opens
 * OtherInfoActivity with the item id as a string extra. Tapping the button shows a loading dialog
 * and sends a follow request on an io thread, using the token parsed from the stored UserToken
 * JSON. Back on the main thread it closes the dialog and flips the button's selected state and
 * label, but only when the response parses to code 1. The button's selected flag is the only place
 * the toggled state is kept; the list items are not written back.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.OtherInfoActivity;
import com.caltenix.cum.liuchixiang.model.FollowListModel;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.CircleImageView;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.WeiboDialogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.MyViewHolder>{
    /**
     * The initial empty list is replaced by the constructor argument, which is held by reference,
     * so later changes the caller makes to that list are what the adapter shows.
     */
    private List<FollowListModel.DataBean> list=new ArrayList<>();

    public FollowAdapter(List<FollowListModel.DataBean> list ) {
        this.list = list;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView name,allFollow;
        CircleImageView icon;
        Button followBtn;
        MyViewHolder(View view){
            super(view);
            name=view.findViewById(R.id.name);
            icon=view.findViewById(R.id.icon);
            followBtn=view.findViewById(R.id.followBtn);
            allFollow=view.findViewById(R.id.allFollow);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself when it lays it
        // out.
        return new FollowAdapter.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.name.setText(list.get(position).getNickname());
        Utils.loadAva(list.get(position).getUser_img(),holder.icon);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(holder.icon.getContext(),OtherInfoActivity.class);
                // The id is passed as a string by concatenating it with an empty string, and the
                // position is the one captured when this row was bound.
                intent.putExtra("id",list.get(position).getId()+"");
                holder.icon.getContext().startActivity(intent);
            }
        });
        // Each bind sets the selected state and label without consulting the item, so a recycled
        // holder whose button was toggled off shows as selected again.
        holder.followBtn.setSelected(true);
        holder.followBtn.setText("已关注");
        // The count is joined into the text directly, so a follow_num of 3 shows with 3 between
        // the two literal parts.
        holder.allFollow.setText("共有"+list.get(position).getFollow_num()+"位共同关注");
        holder.followBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // The dialog is created before the request starts and is closed by the subscriber
                // on every emission, including the fallback one.
                final Dialog loadingDialog=WeiboDialogUtils.createLoadingDialog(holder.allFollow.getContext(),"保存中...");

                Observable.create(new ObservableOnSubscribe<String>(){
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        OkHttp okHttp=new OkHttp();
                        Gson gson=new Gson();
                        try {
                            // The action code is read from the button before the request, 1 while
                            // selected and 2 otherwise. The subscriber then flips the same flag,
                            // so the next tap sends the other code.
                            int action=holder.followBtn.isSelected()?1:2;
                            // The token is reached through stored JSON, then LoginToken, then its
                            // data. A null at any link throws, and the catch below handles it.
                            e.onNext(okHttp.follow(gson.fromJson(Utils.getAllInfo(holder.allFollow.getContext(),"UserToken"),LoginToken.class).getData().getToken(),list.get(position).getId()+"",action+"").body().string());
                        } catch (Exception e1) {
                            // A network failure or a missing token emits a non-JSON value, so the
                            // subscriber still closes the loading dialog.
                            e.onNext("s");
                            e1.printStackTrace();
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String responseObj) throws Exception {
                        if(loadingDialog!=null){
                            WeiboDialogUtils.closeDialog(loadingDialog);
                        }
                        Gson gson=new Gson();
                        try {
                            // A non-JSON value such as the fallback fails to parse here, and the
                            // empty catch leaves the button unchanged.
                            ValidateInfo validateInfo=gson.fromJson(responseObj,ValidateInfo.class);
                            if(validateInfo.getCode()==1){
                                // The toggle reads the button's state when the response arrives
                                // rather than the action that was sent, so it reverses whatever
                                // state the button has at that moment.
                                if(holder.followBtn.isSelected()){
                                    holder.followBtn.setSelected(false);
                                    holder.followBtn.setText("+关注");
                                }else{
                                    holder.followBtn.setSelected(true);
                                    holder.followBtn.setText("已关注");
                                }

                            }
                        }catch (Exception e){

                        }
                    }
                });
            }
        });
    }
    @SuppressLint("CheckResult")
    public void follow(final int position){

    }


    @Override
    public int getItemCount() {
        return list.size();
    }
}
