/*
 * Binds the current user's own posts to rows of the my_feel_list layout, one per TalkFeel.DataBean
 * in a list shared with the caller. Each bind fills in the text, like and comment counts, an image
 * grid chosen by how many comma-separated URLs the post has, and a month and day label. Tapping
 * the like icon changes the model and the row at once, then sends the new like state to the server
 * on an IO thread. The "more" area passes the row's anchor view and position to
 * HomeTalkView.showPopup, and tapping the row opens FellDetailActivity with the whole item.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.FellDetailActivity;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.TalkFeel;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.view.HomeTalkView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyTalkListAdapter extends RecyclerView.Adapter<MyTalkListAdapter.MyViewHolder> {
    private HomeTalkView mView;
    /**
     * The constructor swaps this empty list for the caller's list, so likes toggled here change
     * the same DataBean objects the caller holds.
     */
    private List<TalkFeel.DataBean> list = new ArrayList<>();

    public MyTalkListAdapter(HomeTalkView view, List<TalkFeel.DataBean> l) {
        this.mView = view;
        this.list = l;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_feel_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.content.setText(list.get(position).getWords());
        holder.zanNum.setText(list.get(position).getGood_number() + "");
        holder.cumNum.setText(list.get(position).getComment_sum() + "");
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mView.showPopup(holder.tag, position);
            }
        });
        if (list.get(position).getZan() == 0) {
            holder.zanTag.setSelected(false);
        } else {
            holder.zanTag.setSelected(true);
        }
        // Each URL is split on commas and picked by count: "a" fills only bigImg, "a,b" fills img1
        // and img2, "a,b,c" fills all three small images.
        if (!TextUtils.isEmpty(list.get(position).getImgurl())) {
            String[] array = list.get(position).getImgurl().split(",");
            if (array.length == 1) {
                Utils.loadImg(array[0], holder.bigImg);
                holder.setVis(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
            } else if (array.length <= 3) {
                switch (array.length) {
                    case 2:
                        Utils.loadImg(array[0], holder.img1);
                        Utils.loadImg(array[1], holder.img2);
                        holder.setVis(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
                        break;
                    case 3:
                        Utils.loadImg(array[0], holder.img1);
                        Utils.loadImg(array[1], holder.img2);
                        Utils.loadImg(array[2], holder.img3);
                        holder.setVis(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
                        break;
                }
            } else {
                Utils.loadImg(array[0], holder.img1);
                Utils.loadImg(array[1], holder.img2);
                Utils.loadImg(array[2], holder.img3);
                // With more than three URLs only the first three load and the overlay counts the
                // rest; for example five URLs give "+2".
                holder.img3Top.setText("+" + (array.length - 3));
                holder.setVis(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
            }
        } else {
            // A recycled holder may still show the previous post's images, so every image view is
            // hidden when there are none.
            holder.setVis(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }
        // This repeats the earlier zan check with the test turned around, and because it runs last
        // it decides the result: only zan == 1 shows as liked, so a zan of 2 is selected above and
        // cleared here.
        if (list.get(position).getZan() == 1) {
            holder.zanTag.setSelected(true);
        } else {
            holder.zanTag.setSelected(false);
        }


        try {
            // getTime() is in seconds, so it is multiplied by 1000L as a long before the Date is
            // built; for example 1000 becomes 1000000 ms.
            Date date = new Date(list.get(position).getTime() * 1000L);
            // "MMMM" gives the full month name in the device's default locale, and "dd" below
            // gives a two-digit day such as "07".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM");
            String str = simpleDateFormat.format(date);
            holder.monthText.setText(str);
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd");
            String str1 = simpleDateFormat1.format(date);
            holder.dayText.setText(str1);

            // This listener is registered inside the same try, so it is set only if the date
            // formatting above did not throw.
            holder.zanTag.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("CheckResult")
                @Override
                public void onClick(View view) {
                    // The selected state is flipped first, and the model and count are then set
                    // from the new state.
                    holder.zanTag.setSelected(!holder.zanTag.isSelected());
                    if (holder.zanTag.isSelected()) {
                        list.get(position).setZan(1);
                        int l = list.get(position).getGood_number();
                        list.get(position).setGood_number(l + 1);
                        holder.zanNum.setText((l + 1) + "");
                    } else {
                        list.get(position).setZan(0);
                        int l = list.get(position).getGood_number();
                        // The count stops at zero: if it is already 0, un-liking only resets zan
                        // and leaves the number shown.
                        if (l != 0) {
                            list.get(position).setGood_number(l - 1);
                            holder.zanNum.setText((l - 1) + "");
                        }
                    }
                    Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                            OkHttp okHttp = new OkHttp();
                            Gson gson = new Gson();
                            try {
                                // Status code sent to the server: 1 when the icon is now liked, 2
                                // when it is not. It is read when the IO task runs.
                                int s = 2;
                                if (holder.zanTag.isSelected()) {
                                    s = 1;
                                }
                                // The token comes from the JSON stored under "UserToken", parsed
                                // as a LoginToken. The post id and the fixed "1" are sent as
                                // strings.
                                okHttp.zan(gson.fromJson(Utils.getAllInfo(holder.zanTag.getContext(), "UserToken"), LoginToken.class).getData().getToken()
                                        , "1", list.get(position).getId() + "", s + "");
                                // A value is emitted only after zan returns without an
                                // IOException. The subscriber ignores it, so failures show up only
                                // in the log.
                                emitter.onNext("s");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(@NonNull String s) throws Exception {

                                }
                            });
                }
            });
        } catch (Exception e) {
            Log.e("eTimeFormat", e.toString());
        }
        holder.fullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.bigImg.getContext(), FellDetailActivity.class);
                // The DataBean goes in as an extra, so it must be Serializable or Parcelable for
                // this overload to compile.
                intent.putExtra("detail", list.get(position));
                holder.cumNum.getContext().startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Each view is looked up once per holder and reused every time the holder is rebound.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cumNum, content, zanNum, dayText, monthText, img3Top;
        ImageView zanTag, img1, img2, img3, bigImg;
        RelativeLayout reParent, fullView;
        View tag;
        RelativeLayout more;

        MyViewHolder(View itemView) {
            super(itemView);
            fullView = itemView.findViewById(R.id.fullView);
            more = itemView.findViewById(R.id.reMore);
            reParent = itemView.findViewById(R.id.reParent);
            tag = itemView.findViewById(R.id.tag);
            content = itemView.findViewById(R.id.content);
            cumNum = itemView.findViewById(R.id.cumNum);
            zanNum = itemView.findViewById(R.id.zanNum);
            dayText = itemView.findViewById(R.id.dayText);
            monthText = itemView.findViewById(R.id.monthText);
            img1 = itemView.findViewById(R.id.img1);
            img2 = itemView.findViewById(R.id.img2);
            img3 = itemView.findViewById(R.id.img3);
            img3Top = itemView.findViewById(R.id.img3Top);
            bigImg = itemView.findViewById(R.id.bigImg);
            zanTag = itemView.findViewById(R.id.zanTag);
        }

        /**
         * Visibilities are given in the order img1, img2, img3, bigImg, img3Top. The last two
         * parameters hide the fields of the same name, so the fields need this.
         */
        void setVis(int v1, int v2, int v3, int bigImg, int img3Top) {
            this.img1.setVisibility(v1);
            this.img2.setVisibility(v2);
            this.img3.setVisibility(v3);
            this.bigImg.setVisibility(bigImg);
            this.img3Top.setVisibility(img3Top);
        }
    }
}
