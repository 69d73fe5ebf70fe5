/*
 * Shows a user's posts in a list. Each row shows the text, the like and comment counts, a like
 * toggle, the month and day posted, and the post's images. The images come from a comma-separated
 * URL string: one image is shown large, two or three go into thumbnails, and more than three show
 * three thumbnails with a "+N" overlay. A like tap updates the button, the count and the item in
 * the shared list at once, then sends the like request on an io thread and ignores the result.
 * Tapping the row opens FellDetailActivity with the whole item as "detail".
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class MyOtherTalkListAdapter extends RecyclerView.Adapter<MyOtherTalkListAdapter.MyViewHolder> {

    /**
     * The empty list is only a starting value; the constructor replaces it with the caller's list.
     */
    private List<TalkFeel.DataBean> list = new ArrayList<>();

    public MyOtherTalkListAdapter(List<TalkFeel.DataBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_otherfeel_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {


        holder.content.setText(list.get(position).getWords());


        holder.zanNum.setText(list.get(position).getGood_number() + "");

        holder.cumNum.setText(list.get(position).getComment_sum() + "");

        // A zan of 0 means the post is not liked; any other value shows the toggle as selected.
        if (list.get(position).getZan() == 0) {
            holder.zanTag.setSelected(false);
        } else {
            holder.zanTag.setSelected(true);
        }

        if (!TextUtils.isEmpty(list.get(position).getImgurl())) {
            // For example, "a.jpg,b.jpg" splits into two URLs and takes the two-thumbnail branch.
            final String[] urls = list.get(position).getImgurl().split(",");

            // A single image goes into bigImg only; the three thumbnails and the overlay are
            // hidden.
            if (urls.length == 1) {
                Utils.loadImg(urls[0], holder.bigImg);

                holder.setVis(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);

            } else if (urls.length <= 3) {
                // Only lengths 2 and 3 reach this switch; each case fills that many thumbnails and
                // shows the views for them.
                switch (urls.length) {
                    case 2:
                        Utils.loadImg(urls[0], holder.img1);
                        Utils.loadImg(urls[1], holder.img2);

                        holder.setVis(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
                        break;

                    case 3:
                        Utils.loadImg(urls[0], holder.img1);
                        Utils.loadImg(urls[1], holder.img2);
                        Utils.loadImg(urls[2], holder.img3);

                        holder.setVis(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
                        break;
                }
            } else {
                // For example, five URLs fill img1 to img3 from the first three and put "+2" over
                // the third.
                Utils.loadImg(urls[0], holder.img1);
                Utils.loadImg(urls[1], holder.img2);
                Utils.loadImg(urls[2], holder.img3);

                holder.img3Top.setText("+" + (urls.length - 3));

                holder.setVis(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
            }

        } else {
            // With no images every image view is hidden, so a recycled holder does not show the
            // previous post's pictures.
            holder.setVis(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }

        if (list.get(position).getZan() == 1) {
            holder.zanTag.setSelected(true);
        } else {
            holder.zanTag.setSelected(false);
        }

        try {
            // Time is in seconds. "MMMM" gives the full month name in the default locale, and "dd"
            // gives a two-digit day, for example 07.
            Date date = new Date(list.get(position).getTime() * 1000L);
            SimpleDateFormat format = new SimpleDateFormat("MMMM");
            holder.monthText.setText(format.format(date));

            SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
            holder.dayText.setText(dayFormat.format(date));

            holder.zanTag.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("CheckResult")
                @Override
                public void onClick(View v) {
                    // The toggle flips first, so the count update and the request below both read
                    // the new state.
                    holder.zanTag.setSelected(!holder.zanTag.isSelected());

                    if (holder.zanTag.isSelected()) {
                        list.get(position).setZan(1);
                        // For example, a count of 4 becomes 5 when liked and 3 when unliked.
                        // Unliking at 0 keeps the count at 0 but still sets zan to 0.
                        int now = list.get(position).getGood_number();
                        list.get(position).setGood_number(now + 1);
                        holder.zanNum.setText((now + 1) + "");
                    } else {
                        list.get(position).setZan(0);

                        int now = list.get(position).getGood_number();
                        if(now!=0){
                            list.get(position).setGood_number(now - 1);
                            holder.zanNum.setText((now - 1) + "");
                        }
                    }


                    Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> e) throws Exception {
                            Gson gson = new Gson();
                            OkHttp okHttp = new OkHttp();

                            try {
                                // Type 1 is sent for a like and 2 for an unlike, decided from the
                                // state after the flip.
                                int type = 0;
                                if (!holder.zanTag.isSelected()) {
                                    type = 2;
                                } else {
                                    type = 1;
                                }

                                // Sends the stored token, a fixed "1", the post id and the type,
                                // all as strings. The response is not read, and "s" is emitted
                                // only when the call returns without an IOException.
                                okHttp.zan(gson.fromJson(Utils.getAllInfo(holder.zanTag.getContext(), "UserToken"), LoginToken.class).getData().getToken(), 1 + "", list.get(position).getId() + "", type + "");
                                e.onNext("s");

                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<String>() {
                                // Nothing needs doing here, because the row was already updated
                                // before the request.
                                @Override
                                public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                                }
                            });
                }
            });

        } catch (Exception e) {

        }

        // Passes the whole item, which the detail screen reads from the "detail" extra.
        holder.fullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(holder.bigImg.getContext(), FellDetailActivity.class);
                intent.putExtra("detail", list.get(position));
                holder.cumNum.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout fullView;
        RelativeLayout reParent;

        View tag;

        TextView content;

        TextView cumNum;
        TextView zanNum;
        TextView dayText;
        TextView monthText;

        ImageView img1;
        ImageView img2;
        ImageView img3;

        TextView img3Top;

        ImageView bigImg;

        ImageView zanTag;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);

            fullView = itemView.findViewById(R.id.fullView);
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
         * The arguments are visibility constants in this order: first, second and third thumbnail,
         * big image, then the "+N" overlay on the third thumbnail.
         */
        void setVis(int img1s, int img2s, int img3s, int bigPics, int img3last) {
            img1.setVisibility(img1s);
            img2.setVisibility(img2s);
            img3.setVisibility(img3s);

            bigImg.setVisibility(bigPics);

            img3Top.setVisibility(img3last);
        }
    }
}
