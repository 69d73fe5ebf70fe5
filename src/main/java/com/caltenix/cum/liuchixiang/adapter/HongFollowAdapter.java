/*
 * Binds a list of users to RecyclerView rows with nickname, avatar, two counts and a follow button
 * whose state comes from each item's myisfollow and youisfollow. Tapping the avatar opens
 * OtherInfoActivity with the item id. Tapping the button shows a loading dialog and sends a follow
 * request on an io thread with the stored token. Back on the main thread it closes the dialog, and
 * on code 1 it flips the button and writes the new myisfollow into the item, so later rebinds
 * match the button.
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
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.model.XiaoHong;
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

public class HongFollowAdapter extends RecyclerView.Adapter<HongFollowAdapter.MyViewHolder>{
    /**
     * The constructor replaces this empty list with the caller's list by reference, so the
     * setMyisfollow calls below change the caller's items.
     */
    private List<XiaoHong.DataBean> list=new ArrayList<>();

    public HongFollowAdapter(List<XiaoHong.DataBean> list ) {
        this.list = list;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView funNum,followNum;
        TextView name;
        CircleImageView icon;
        Button followBtn;
        MyViewHolder(View view){
            super(view);
            name=view.findViewById(R.id.name);
            icon=view.findViewById(R.id.icon);
            followBtn=view.findViewById(R.id.followBtn);
            funNum=view.findViewById(R.id.funNum);
            followNum=view.findViewById(R.id.followNum);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.all_follow_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.name.setText(list.get(position).getNickname());
        Utils.loadAva(list.get(position).getUser_img(),holder.icon);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(holder.icon.getContext(),OtherInfoActivity.class);
                // The id goes as a string extra, taken at the position captured when the row was
                // bound.
                intent.putExtra("id",list.get(position).getId()+"");
                holder.icon.getContext().startActivity(intent);
            }
        });
        // Each count is concatenated with an empty string so setText gets text; an int passed
        // alone would be read as a string resource id.
        holder.funNum.setText(list.get(position).getMyfollow()+"");
        holder.followNum.setText(list.get(position).getFollow()+"");
        // The button has three states. myisfollow 1 with youisfollow 1 is selected with the mutual
        // label; myisfollow 1 with youisfollow 0 is selected with the followed label; any other
        // myisfollow is unselected with the add label.
        if(list.get(position).getMyisfollow()==1){
            holder.followBtn.setSelected(true);
            if(list.get(position).getYouisfollow()==1){
                holder.followBtn.setText("互相关注");
            }else{
                holder.followBtn.setText("已关注");
            }
        }else{
            holder.followBtn.setSelected(false);
            holder.followBtn.setText("+关注");
        }
        holder.followBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // The dialog is created before the request and closed by the subscriber on every
                // emission, including the fallback value.
                final Dialog loadingDialog=WeiboDialogUtils.createLoadingDialog(holder.followBtn.getContext(),"保存中...");

                Observable.create(new ObservableOnSubscribe<String>(){
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        OkHttp okHttp=new OkHttp();
                        Gson gson=new Gson();
                        try {
                            // The code is 1 while the button is selected and 2 otherwise, read
                            // before the request. The subscriber then flips the button, so the
                            // next tap sends the other code.
                            int action=holder.followBtn.isSelected()?1:2;
                            // The token is parsed from the stored UserToken JSON through
                            // LoginToken and its data. A null at any step throws, and the catch
                            // below handles it.
                            e.onNext(okHttp.follow(gson.fromJson(Utils.getAllInfo(holder.followBtn.getContext(),"UserToken"),LoginToken.class).getData().getToken(),list.get(position).getId()+"",action+"").body().string());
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
                            // The fallback value fails to parse, and the empty catch leaves both
                            // the button and the item as they were.
                            ValidateInfo validateInfo=gson.fromJson(responseObj,ValidateInfo.class);
                            if(validateInfo.getCode()==1){
                                // This branches on the button's state when the response arrives.
                                // Unfollowing sets myisfollow to 0, so a rebind shows the add
                                // label.
                                if(holder.followBtn.isSelected()){
                                    holder.followBtn.setSelected(false);
                                    holder.followBtn.setText("+关注");
                                    list.get(position).setMyisfollow(0);
                                }else{
                                    holder.followBtn.setSelected(true);
                                    // The item keeps the new state, so a rebind shows it. On
                                    // re-follow, the label depends on the item's youisfollow.
                                    list.get(position).setMyisfollow(1);
                                    if(list.get(position).getYouisfollow()==1){
                                        holder.followBtn.setText("互相关注");
                                    }else{
                                        holder.followBtn.setText("已关注");
                                    }
                                }

                            }
                        }catch (Exception e){

                        }
                    }
                });
            }
        });
    }



    @Override
    public int getItemCount() {
        return list.size();
    }
}
