/*
 * Binds a feed of user posts into RecyclerView rows showing the author, avatar, text, a time
 * label, like and comment counts, and up to three image thumbnails. The image URL field is split
 * on commas, and the count chooses one large image, a large image with a count badge, or three
 * thumbnails with an optional badge. Tapping an image opens a full-screen viewer on the whole URL
 * list at that image's index. Tapping the like area updates the list item and the view at once,
 * then sends the change in the background.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.FellDetailActivity;
import com.caltenix.cum.liuchixiang.activity.OtherInfoActivity;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.TalkFeel;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.SelectImageView.ViewImageActivity;
import com.caltenix.cum.liuchixiang.others.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MyFollowAdapter extends RecyclerView.Adapter<MyFollowAdapter.MyViewHolder> {

    /**
     * Items are read by position at bind time and again when a click fires, and the like handler
     * writes back into them. The list is therefore state shared with whoever supplied it.
     */
    private List<TalkFeel.DataBean> list;//装配数据的List


    public MyFollowAdapter(List<TalkFeel.DataBean> list) {
        this.list = list;
    }

    /* 加载布局 */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Each row inflates neighbor_list without attaching it to the parent, leaving that to
        // RecyclerView.
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.neighbor_list, viewGroup, false));
    }

    /* 加载数据 */
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        // A holder may come from a row with a different image count. So the container and every
        // image view are made visible first, and each branch below then hides what it does not
        // use.
        holder.imgList.setVisibility(View.VISIBLE);
        holder.setVis(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);

        holder.name.setText(list.get(position).getUser_name());
        holder.content.setText(list.get(position).getWords());
        // This counter always shows a fixed text, not a value taken from the item.
        holder.lookNum.setText("合能公馆");
        holder.zanNum.setText(list.get(position).getGood_number() + "");
        // Comment counts of 999 and above are capped in the label, so 1200 shows 999+ and 998
        // shows 998.
        if (list.get(position).getComment_sum() >= 999) {
            holder.cumNum.setText("999+");
        } else {
            holder.cumNum.setText(list.get(position).getComment_sum() + "");
        }

        // A null or empty URL string takes the else branch, which hides the image area. Otherwise
        // the comma split gives the image count, so "a.jpg,b.jpg" gives 2. listUrl is a modifiable
        // list copy of the array, and it is handed to the image viewer.
        if (!TextUtils.isEmpty(list.get(position).getImgurl())) {
            final String[] urls = list.get(position).getImgurl().split(",");
            final List listUrl = new ArrayList(Arrays.asList(urls));
            // setVis takes the visibility for img1, img2, img3, bigImg and the count badge, in
            // that order.
            if (urls.length == 1) {
                /* 只有一张图片的时候 */
                Utils.loadImg(urls[0], holder.bigImg);
                // A single image uses only the large view, with no badge.
                holder.setVis(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
                holder.bigImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /* 查看图片 */
                        Intent intent = new ViewImageActivity.IntentBuilder()
                                .images(listUrl)
                                .initPosition(0)
                                .themeColor(holder.bigImg.getResources().getColor(R.color.img3Top))//设置主题色
                                .showTopBar(true)//设置showTopBar 为false 则不显示顶部信息栏
                                .build(holder.bigImg.getContext());
                        // Each viewer intent carries the full URL list, the index of the tapped
                        // image as its start position, and an extra "type" of 1.
                        intent.putExtra("type", 1);
                        holder.bigImg.getContext().startActivity(intent);
                    }
                });
            } else if (urls.length <= 3) {
                // Counts 2 and 3 are handled here. Two images show only the first, in the large
                // view, with a badge reading 2. Three images fill the three thumbnails and hide
                // the badge.
                switch (urls.length) {
                    case 2:
                        /* 只有两张图片的时候 */
                        Utils.loadImg(urls[0], holder.bigImg);
                        holder.setVis(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
                        holder.img3Top.setText("2");
                        holder.bigImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            /* 查看图片 */
                                Intent intent = new ViewImageActivity.IntentBuilder()
                                        .images(listUrl)
                                        .initPosition(0)
                                        .themeColor(holder.bigImg.getResources().getColor(R.color.img3Top))//设置主题色
                                        .showTopBar(true)//设置showTopBar 为false 则不显示顶部信息栏
                                        .build(holder.bigImg.getContext());
                                intent.putExtra("type", 1);
                                holder.bigImg.getContext().startActivity(intent);
                            }
                        });
                        break;
                    case 3:
                        /* 有三张图片的时候 */
                        holder.img1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                /* 查看图片 */
                                Intent intent = new ViewImageActivity.IntentBuilder()
                                        .images(listUrl)
                                        .initPosition(0)
                                        .themeColor(holder.img1.getResources().getColor(R.color.img3Top))//设置主题色
                                        .showTopBar(true)//设置showTopBar 为false 则不显示顶部信息栏
                                        .build(holder.img1.getContext());
                                intent.putExtra("type", 1);
                                holder.img1.getContext().startActivity(intent);
                            }
                        });
                        holder.img2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                /* 查看图片 */
                                Intent intent = new ViewImageActivity.IntentBuilder()
                                        .images(listUrl)
                                        .initPosition(1)
                                        .themeColor(holder.img2.getResources().getColor(R.color.img3Top))//设置主题色
                                        .showTopBar(true)//设置showTopBar 为false 则不显示顶部信息栏
                                        .build(holder.img2.getContext());
                                intent.putExtra("type", 1);
                                holder.img2.getContext().startActivity(intent);
                            }
                        });
                        holder.img3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                /* 查看图片 */
                                Intent intent = new ViewImageActivity.IntentBuilder()
                                        .images(listUrl)
                                        .initPosition(2)
                                        .themeColor(holder.img3.getResources().getColor(R.color.img3Top))//设置主题色
                                        .showTopBar(true)//设置showTopBar 为false 则不显示顶部信息栏
                                        .build(holder.img1.getContext());
                                intent.putExtra("type", 1);
                                holder.img3.getContext().startActivity(intent);
                            }
                        });
                        // The thumbnails are loaded after their listeners are set, and the
                        // listeners open the viewer at index 0, 1 or 2.
                        Utils.loadImg(urls[0], holder.img1);
                        Utils.loadImg(urls[1], holder.img2);
                        Utils.loadImg(urls[2], holder.img3);
                        holder.setVis(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
                        break;
                }
            } else {
                /* 有四张以上的时候图片的时候 */
                Utils.loadImg(urls[0], holder.img1);
                Utils.loadImg(urls[1], holder.img2);
                Utils.loadImg(urls[2], holder.img3);
                holder.img3Top.setText(urls.length + "");
                holder.setVis(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
                holder.img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /* 查看图片 */
                        Intent intent = new ViewImageActivity.IntentBuilder()
                                .images(listUrl)
                                .initPosition(0)
                                .themeColor(holder.img1.getResources().getColor(R.color.img3Top))//设置主题色
                                .showTopBar(true)//设置showTopBar 为false 则不显示顶部信息栏
                                .build(holder.img1.getContext());
                        intent.putExtra("type", 1);
                        holder.img1.getContext().startActivity(intent);
                    }
                });
                holder.img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /* 查看图片 */
                        Intent intent = new ViewImageActivity.IntentBuilder()
                                .images(listUrl)
                                .initPosition(1)
                                .themeColor(holder.img2.getResources().getColor(R.color.img3Top))//设置主题色
                                .showTopBar(true)//设置showTopBar 为false 则不显示顶部信息栏
                                .build(holder.img2.getContext());
                        intent.putExtra("type", 1);
                        holder.img2.getContext().startActivity(intent);
                    }
                });
                holder.img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /* 查看图片 */
                        Intent intent = new ViewImageActivity.IntentBuilder()
                                .images(listUrl)
                                .initPosition(2)
                                .themeColor(holder.img3.getResources().getColor(R.color.img3Top))//设置主题色
                                .showTopBar(true)//设置showTopBar 为false 则不显示顶部信息栏
                                .build(holder.img1.getContext());
                        intent.putExtra("type", 1);
                        holder.img3.getContext().startActivity(intent);
                    }
                });
            }
        } else {
            // Hiding imgList as well as its children collapses the whole image area for text-only
            // posts.
            holder.setVis(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            holder.imgList.setVisibility(View.GONE);
        }

        // A tap anywhere on the row opens FellDetailActivity with the item under the "detail"
        // extra.
        holder.fullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(holder.bigImg.getContext(), FellDetailActivity.class);
                intent.putExtra("detail", list.get(position));
                holder.contentBtn.getContext().startActivity(intent);
            }
        });

        // Any exception thrown in this block is caught and ignored. When an earlier step throws,
        // the later steps for the row are skipped, from the time label through the like setup.
        try {
            // getTime is in epoch seconds, scaled to milliseconds after a cast to long. A time
            // from today shows HH:mm (14:05), an earlier day of this year shows MM-dd (03-05), and
            // any other year shows yyyy-MM-dd.
            Date date = new Date((long) list.get(position).getTime() * 1000);
            Date now = new Date();
            if (date.getYear() == now.getYear()) {//同一年
                if (date.getMonth() == now.getMonth() && date.getDate() == now.getDate()) {//同一天
                    SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
                    holder.time.setText(sf.format(date));
                } else {
                    SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
                    holder.time.setText(sf.format(date));
                }

            } else {
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                holder.time.setText(sf.format(date));
            }

            Utils.loadAva(list.get(position).getUser_img(), holder.icon);

            // Tapping the avatar opens OtherInfoActivity with the author's uid, as a string, under
            // "id".
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(holder.icon.getContext(), OtherInfoActivity.class);
                    intent.putExtra("id", list.get(position).getUid() + "");
                    holder.icon.getContext().startActivity(intent);
                }
            });

            // Zan 0 means not liked and gives a grey count. Any other value selects the tag and
            // colours the count red.
            if (list.get(position).getZan() == 0) {
                holder.zanTag.setSelected(false);
                holder.zanNum.setTextColor(holder.reZan.getContext().getResources().getColor(R.color.color_grey_999999));
            } else {
                holder.zanTag.setSelected(true);
                holder.zanNum.setTextColor(holder.reZan.getContext().getResources().getColor(R.color.myRed));
            }

            holder.reZan.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("CheckResult")
                @Override
                public void onClick(View v) {
                    // The tag is flipped first, and its new state decides the branch. Liking
                    // raises the count by one, so 5 becomes 6. Unliking lowers it by one only when
                    // it is above 0; at 0, neither the label nor its colour changes.
                    holder.zanTag.setSelected(!holder.zanTag.isSelected());
                    if (holder.zanTag.isSelected()) {
                        list.get(position).setZan(1);
                        int likeNum = list.get(position).getGood_number();
                        list.get(position).setGood_number(++likeNum);
                        holder.zanNum.setText(likeNum + "");
                        holder.zanNum.setTextColor(holder.reZan.getContext().getResources().getColor(R.color.myRed));

                    } else {
                        list.get(position).setZan(0);
                        int likeNum = list.get(position).getGood_number();
                        if (likeNum != 0) {
                            list.get(position).setGood_number(--likeNum);
                            holder.zanNum.setText(likeNum + "");
                            holder.zanNum.setTextColor(holder.reZan.getContext().getResources().getColor(R.color.color_grey_999999));
                        }
                    }

                    // The request runs on the io scheduler and reads the token from the stored
                    // "UserToken" JSON. The last argument is "1" when the tag is selected and "2"
                    // otherwise, read after the toggle above. A failure (no network, no stored
                    // token) is only printed and nothing is emitted. The empty consumer means the
                    // UI change is never rolled back on failure.
                    Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                            OkHttp okHttp = new OkHttp();
                            Gson gson = new Gson();
                            try {
                                // The request sends "1" as its second argument and the item id as
                                // a string.
                                okHttp.zan(gson.fromJson(Utils.getAllInfo(holder.zanTag.getContext(), "UserToken"), LoginToken.class).getData().getToken(),
                                        "1", list.get(position).getId() + "", holder.zanTag.isSelected() ? 1 + "" : 2 + "");
                                emitter.onNext("s");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        // Nothing is done with the emitted value; the subscription itself is what
                        // starts the request.
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {

                        }
                    });
                }
            });
        } catch (Exception e) {

        }

    }


    /* Item条数 */
    @Override
    public int getItemCount() {
        // The count follows the list size at call time, so changes to the list appear only after
        // the adapter is notified.
        return list.size();
    }

    /* 资源列表 */
    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views for one row, looked up once per holder and reused across binds.
         */
        RelativeLayout reZan, imgList, contentBtn;
        FrameLayout fullView;
        CardView img3TopContent;
        TextView name, content, time, img3Top, lookNum, zanNum, cumNum;
        ImageView img1, img2, img3, bigImg, icon, zanTag;

        /**
         * findViewById returns null for an id that is absent from the inflated layout, so each id
         * here must exist in neighbor_list.
         */
        MyViewHolder(View itemView) {
            super(itemView);

            reZan = itemView.findViewById(R.id.reZan);
            img3TopContent = itemView.findViewById(R.id.img3TopContent);
            imgList = itemView.findViewById(R.id.imgList);
            fullView = itemView.findViewById(R.id.fullView);
            contentBtn = itemView.findViewById(R.id.contentBtn);
            name = itemView.findViewById(R.id.name);
            content = itemView.findViewById(R.id.content);
            time = itemView.findViewById(R.id.time);
            img1 = itemView.findViewById(R.id.img1);
            img2 = itemView.findViewById(R.id.img2);
            img3 = itemView.findViewById(R.id.img3);
            bigImg = itemView.findViewById(R.id.bigImg);
            img3Top = itemView.findViewById(R.id.img3Top);
            lookNum = itemView.findViewById(R.id.lookNum);
            zanTag = itemView.findViewById(R.id.zanTag);
            zanNum = itemView.findViewById(R.id.zanNum);
            cumNum = itemView.findViewById(R.id.cumNum);
            icon = itemView.findViewById(R.id.icon);
        }

        /* 赋值函数 */
        public void setVis(int cImg1, int cImg2, int cImg3, int cBigImg, int cImg3Top) {
            img1.setVisibility(cImg1);
            img2.setVisibility(cImg2);
            img3.setVisibility(cImg3);
            bigImg.setVisibility(cBigImg);
            img3Top.setVisibility(cImg3Top);
            img3TopContent.setVisibility(cImg3Top);
        }
    }

}
