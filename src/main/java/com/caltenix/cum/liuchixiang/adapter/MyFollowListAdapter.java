/*
 * Shows a list of users with a follow button for each, and lets the user follow or unfollow them
 * from the row. Each row shows a nickname, an avatar, a count of shared follows and the button.
 * Tapping the avatar opens OtherInfoActivity for that user. The button's selected state stands for
 * "following", and the type field can force every row to look followed. A button tap shows a
 * loading dialog, sends the follow request on an io thread, and parses a ValidateInfo on the main
 * thread; when the code is 1 it flips the button and writes isfollow back into the list this
 * adapter shares with its caller.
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
import android.widget.FrameLayout;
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

import java.util.List;

public class MyFollowListAdapter extends RecyclerView.Adapter<MyFollowListAdapter.MyViewHolder> {

    /**
     * Type 1 shows every row as followed whatever its item's isfollow is; any other value uses
     * isfollow. Rows already bound keep their look until they are bound again.
     */
    public int type=0;

    /**
     * Kept as the caller passed it, not copied: the follow handler writes isfollow into these
     * items, and getItemCount reads its size on every layout pass.
     */
    private List<FollowListModel.DataBean> list;

    public MyFollowListAdapter(List<FollowListModel.DataBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyFollowListAdapter.MyViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int i) {

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.follow_list_item, viewGroup, false);

        return new MyFollowListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder viewHolder, final int position) {

        // The handlers below capture this bind-time position and call list.get(position) only when
        // they are clicked.
        viewHolder.name.setText(list.get(position).getNickname());

        Utils.loadImg(list.get(position).getUser_img(),viewHolder.icon);

        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(viewHolder.icon.getContext(), OtherInfoActivity.class);
                intent.putExtra("id", list.get(position).getId() + "");

                viewHolder.icon.getContext().startActivity(intent);
            }
        });

        // For example, with type 0, an item with isfollow 1 gets a selected button with the
        // followed label, and an item with isfollow 0 gets an unselected "+关注" button. Both
        // branches always set the state, so a recycled holder never keeps the previous row's look.
        if(type==1){
            viewHolder.followBtn.setSelected(true);
            viewHolder.followBtn.setText("已关注");
        }else {
            if (list.get(position).getIsfollow() == 1) {
                viewHolder.followBtn.setSelected(true);
                viewHolder.followBtn.setText("已关注");
            } else {
                viewHolder.followBtn.setSelected(false);
                viewHolder.followBtn.setText("+关注");
            }
        }

        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(viewHolder.icon.getContext(), OtherInfoActivity.class);
                intent.putExtra("id", list.get(position).getId() + "");

                viewHolder.icon.getContext().startActivity(intent);
            }
        });

        // follow_num is put straight into the shared-follows sentence.
        viewHolder.allFollow.setText("你们有" + list.get(position).getFollow_num() + "位共同关注");


        viewHolder.followBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // The loading dialog is closed in the subscriber once a response string, or the
                // failure value "s", arrives.
                final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(viewHolder.allFollow.getContext(), "保存中...");

                // Exactly one value is emitted, either from the try or from the catch. The
                // subscriber therefore always runs once and closes the dialog.
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        Gson gson = new Gson();
                        OkHttp http = new OkHttp();

                        try {
                            // The action sent: 2 when the button is not yet
                            // selected and 1 when it is, read before the response flips the
                            // button.
                            int action = 0;

                            if (!viewHolder.followBtn.isSelected()) {
                                action = 2;
                            } else {
                                action = 1;
                            }

                            // Runs on the io scheduler. The token comes from the stored
                            // "UserToken" JSON, and the id and action are sent as strings.
                            e.onNext(http.follow(gson.fromJson(Utils.getAllInfo(viewHolder.allFollow.getContext(), "UserToken"), LoginToken.class).getData().getToken(), list.get(position).getId() + "", action + "").body().string());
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
                            public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                                // The dialog is closed before parsing, so it goes away even when
                                // the response is not valid JSON.
                                if (loadingDialog != null) {
                                    WeiboDialogUtils.closeDialog(loadingDialog);
                                }


                                Gson gson = new Gson();

                                try {
                                    // For the failure value "s", or any body that is not a
                                    // ValidateInfo, parsing throws. The empty catch then leaves
                                    // the button and the item unchanged.
                                    ValidateInfo info = gson.fromJson(s, ValidateInfo.class);

                                    // Any other code leaves the button as it was. The check reads
                                    // isSelected again on the main thread, so it flips whatever
                                    // state the button shows now.
                                    if (info.getCode() == 1) {
                                        // The item keeps the new state, so a rebind shows it.
                                        if (viewHolder.followBtn.isSelected()) {
                                            viewHolder.followBtn.setSelected(false);
                                            viewHolder.followBtn.setText("+关注");
                                            list.get(position).setIsfollow(0);
                                        } else {
                                            viewHolder.followBtn.setSelected(true);
                                            viewHolder.followBtn.setText("已关注");
                                            list.get(position).setIsfollow(1);
                                        }
                                    }
                                } catch (Exception e) {

                                }

                            }
                        });
            }
        });

    }

    /**
     * Read on each layout pass, so items added to the shared list show up after the caller
     * notifies the adapter.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up its views once per inflated row, so bind only sets content and listeners.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        FrameLayout fullView;

        TextView allFollow;

        TextView name;

        CircleImageView icon;

        Button followBtn;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);

            fullView = itemView.findViewById(R.id.fullView);

            allFollow = itemView.findViewById(R.id.allFollow);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            followBtn = itemView.findViewById(R.id.followBtn);
        }
    }
}
