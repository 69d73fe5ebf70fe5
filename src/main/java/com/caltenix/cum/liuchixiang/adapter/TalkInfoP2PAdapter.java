/*
 * Binds a one-to-one chat to a RecyclerView, one row per NIM IMMessage. Messages sent from this
 * account use the my* views and received ones use the other* views, each with text, voice, image
 * and sticker variants. The adapter keeps two lists matched by index: the messages, and a P2PState
 * per message holding send success, the reset flag, voice playback state and local file data.
 * onBindViewHolder reads both lists and switches visibility inside the single inflated row layout.
 * Resend and voice taps pass the message and its position to TalkDetailActView, and image taps
 * open ImageLookAcitivity with one path in the "img" extra.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.ImageLookAcitivity;
import com.caltenix.cum.liuchixiang.activity.OtherInfoActivity;
import com.caltenix.cum.liuchixiang.model.P2PState;
import com.caltenix.cum.liuchixiang.model.YxModel.CustomAttachment;
import com.caltenix.cum.liuchixiang.model.YxModel.StickerAttachment;
import com.caltenix.cum.liuchixiang.others.RoundImageView;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.emoji.MoonUtil;
import com.caltenix.cum.liuchixiang.view.TalkDetailActView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TalkInfoP2PAdapter extends RecyclerView.Adapter<TalkInfoP2PAdapter.MyViewHolder> implements OnPlayListener {
    /**
     * Holds the list passed to the constructor, not a copy, so changes the owner makes to it show
     * up here. Its size sets the row count.
     */
    private List<IMMessage> list = new ArrayList<>();
    /**
     * Matched to list by index: every bound position reads listState.get(position) for outgoing
     * rows and for incoming audio and image rows, so it needs at least as many entries as list.
     */
    private List<P2PState> listState = new ArrayList<>();
    /**
     * Receives the resend and playback calls made from row click listeners.
     */
    private TalkDetailActView mView;
    /**
     * Keeps the references it is given; the empty ArrayList initializers above are replaced at
     * once.
     */
    public TalkInfoP2PAdapter(List<IMMessage> list, TalkDetailActView mView,List<P2PState> listState){
        this.list = list;
        this.listState = listState;
        this.mView = mView;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Every row inflates the same p2p_single_item layout; all message kinds are shown by
        // toggling views inside it.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new MyViewHolder(layoutInflater.inflate(R.layout.p2p_single_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Reset first because the notification block at the end hides mainLin, and a rebind of
        // that holder for another message must show it again.
        holder.mainLin.setVisibility(View.VISIBLE);
        // show a time header for the first message and after gaps of more than three minutes
        if (getItemViewType(position) == 0 || list.get(position).getTime() - list.get(position - 1).getTime() > 1000 * 60 * 3){
            // Reached at position 0, where the short-circuit skips the read at position - 1, or
            // when the gap exceeds 1000 * 60 * 3 = 180000 ms: messages 180000 ms apart share one
            // header, while messages 180001 ms apart get a new one.
            holder.line.setVisibility(View.GONE);
            holder.time.setVisibility(View.VISIBLE);
            // The catch is empty, so a formatting failure leaves the label with whatever text it
            // held before.
            try {
                Date date = new Date(list.get(position).getTime());
                Date now = new Date();
                // Date's getYear, getMonth and getDate read local time. Same day as now gives
                // "HH:mm", such as "14:07". Same year but another day gives "MM-dd", and any other
                // year gives "yyyy-MM-dd".
                if (date.getYear() == now.getYear()){
                    if (date.getMonth() == now.getMonth() && date.getDate() == now.getDate()){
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
            } catch (Exception e) {}
        }else {
            // Within three minutes of the previous message, the divider replaces the time header.
            holder.line.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.GONE);
        }
        // Compares the enums' numeric values. Only MsgDirectionEnum.Out takes this branch; every
        // other direction is drawn with the incoming views.
        if (list.get(position).getDirect().getValue() == MsgDirectionEnum.Out.getValue()){
            holder.otherRe.setVisibility(View.GONE);
            holder.myRe.setVisibility(View.VISIBLE);
            // Hidden up front; only the image and sticker branches show it again.
            holder.myPicLin.setVisibility(View.GONE);
            // Looks up the sender's profile through the SDK's UserService; when that returns null,
            // the avatar view is left unchanged.
            NimUserInfo info = NIMClient.getService(UserService.class).getUserInfo(list.get(position).getFromAccount());
            if (info != null){
                Utils.loadAva(info.getAvatar(),holder.icon);
            }
            // Text branch: the text resend area can show and the voice resend area is hidden.
            if (list.get(position).getMsgType().getValue() == MsgTypeEnum.text.getValue()){
                holder.myTextReset.setVisibility(View.VISIBLE);
                holder.myVoiceReset.setVisibility(View.GONE);
                // Either the locally recorded success flag or the SDK status MsgStatusEnum.success
                // hides the resend area, so one of the two is enough.
                if (listState.get(position).getSendSuccess() || list.get(position).getStatus() == MsgStatusEnum.success){
                    holder.myTextReset.setVisibility(View.GONE);
                }else {
                    // With the reset flag set, the loading animation replaces the resend button.
                    // The cast requires the ImageView's drawable to be an AnimationDrawable.
                    if (listState.get(position).getResetState()){
                        holder.myReSendText.setVisibility(View.GONE);
                        ((AnimationDrawable) holder.myReTextLoading.getDrawable()).start();
                        holder.myReTextLoading.setVisibility(View.VISIBLE);
                    }else if (listState.get(position).getResetState() && list.get(position).getStatus() != MsgStatusEnum.fail){
                    }else {
                        // Otherwise the message is neither marked sent nor resending: the resend
                        // button shows and the loading animation is stopped and hidden.
                        holder.myReSendText.setVisibility(View.VISIBLE);
                        ((AnimationDrawable) holder.myReTextLoading.getDrawable()).stop();
                        holder.myReTextLoading.setVisibility(View.GONE);
                        // The listener reads list at click time through the captured position, so
                        // it sends whatever message holds that index when tapped.
                        holder.myReSendText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Resends only the text content, passing true and the row
                                // position, so TalkDetailActView can update that index.
                                mView.sendMsg(list.get(position).getContent(),true,position);
                            }
                        });
                    }
                }
                // The raw content is set first, then MoonUtil processes the text now in the view,
                // with the arguments 0 and 0.45f passed as they stand.
                holder.textInfo.setText(list.get(position).getContent());
                MoonUtil.identifyFaceExpressionAndTags(holder.textInfo.getContext(),holder.textInfo, holder.textInfo.getText()
                        .toString(), 0, 0.45f);
                // The text view shows and the voice bubble is hidden, which undoes any earlier
                // audio bind of this holder.
                holder.textInfo.setVisibility(View.VISIBLE);
                holder.textLin.setVisibility(View.GONE);
            }else if (list.get(position).getMsgType().getValue() == MsgTypeEnum.audio.getValue()){
                // Audio branch, which swaps which resend area can show; its success and reset
                // checks match the text branch.
                holder.myTextReset.setVisibility(View.GONE);
                holder.myVoiceReset.setVisibility(View.VISIBLE);
                if (listState.get(position).getSendSuccess() || list.get(position).getStatus() == MsgStatusEnum.success){
                    holder.myVoiceReset.setVisibility(View.GONE);
                }else {
                    if (listState.get(position).getResetState()){
                        holder.myReSendVoice.setVisibility(View.GONE);
                        ((AnimationDrawable) holder.myReVoiceLoading.getDrawable()).start();
                        holder.myReVoiceLoading.setVisibility(View.VISIBLE);
                    }else if (listState.get(position).getResetState() && list.get(position).getStatus() != MsgStatusEnum.fail){
                        holder.myVoiceReset.setVisibility(View.GONE);
                    }else {
                        holder.myReSendVoice.setVisibility(View.VISIBLE);
                        ((AnimationDrawable) holder.myReVoiceLoading.getDrawable()).stop();
                        holder.myReVoiceLoading.setVisibility(View.GONE);
                        holder.myReSendVoice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The voice resend overload passes the whole IMMessage and its
                                // position, with no boolean flag.
                                mView.sendMsg(list.get(position),position);
                            }
                        });
                    }
                }
                // listState's voice state picks the look: true starts the AnimationDrawable
                // background and shows it in place of the static icon. False resets it to frame 0,
                // stops it, hides it and shows the static voiceAnimation.
                if (listState.get(position).getVoiceState()){
                    ((AnimationDrawable) holder.myVoiceAnimationReal.getBackground()).start();
                    holder.myVoiceAnimationReal.setVisibility(View.VISIBLE);
                    holder.voiceAnimation.setVisibility(View.GONE);
                }else {
                    ((AnimationDrawable) holder.myVoiceAnimationReal.getBackground()).selectDrawable(0);
                    ((AnimationDrawable) holder.myVoiceAnimationReal.getBackground()).stop();
                    holder.myVoiceAnimationReal.setVisibility(View.GONE);
                    holder.voiceAnimation.setVisibility(View.VISIBLE);
                }
                holder.textInfo.setVisibility(View.GONE);
                holder.textLin.setVisibility(View.VISIBLE);
                holder.myPicLin.setVisibility(View.GONE);
                // The cast requires audio messages to carry an AudioAttachment. Duration is in
                // milliseconds and the integer division truncates, so 2999 ms shows "2s" and 999
                // ms shows "0s".
                final AudioAttachment audioAttachment = (AudioAttachment) list.get(position).getAttachment();
                holder.lengthTime.setText(audioAttachment.getDuration()/1000+"s");
                // The adapter itself goes to playAudio as the OnPlayListener, along with the
                // static animation view and the position. Its callbacks below do nothing, so what
                // the row shows follows listState at the next bind.
                holder.textLin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mView.playAudio((AudioAttachment)list.get(position).getAttachment(),TalkInfoP2PAdapter.this,holder.voiceAnimation,position);
                    }
                });
            }else if (list.get(position).getMsgType().getValue() == MsgTypeEnum.image.getValue()){
                // Image branch: only the picture container shows.
                holder.textInfo.setVisibility(View.GONE);
                holder.textLin.setVisibility(View.GONE);
                holder.myPicLin.setVisibility(View.VISIBLE);
                final ImageAttachment picMent = ((ImageAttachment)list.get(position).getAttachment());
                // Integer division sets the long-image test. Height 1000 and width 300 give 333 >
                // 300, so it is long. Height 900 and width 300 give 300 > 300, which is false, so
                // it is a regular picture.
                if (picMent.getHeight() / 3 > picMent.getWidth()){
                    holder.myLongPic.setVisibility(View.VISIBLE);
                    holder.myPic.setVisibility(View.GONE);
                    // The first two branches both load the thumbnail, so the thumbnail loads
                    // whenever listState has no file path, and the local file loads otherwise.
                    if (picMent.getOriginalUrl() != null && listState.get(position).getFilePath() == null){
                        Utils.loadP2PImg(picMent.getThumbUrl(),holder.myLongPic);
                    }else if (listState.get(position).getFilePath() == null){
                        Utils.loadP2PImg(picMent.getThumbUrl(),holder.myLongPic);
                    }else {
                        Utils.loadP2PImg(listState.get(position).getFilePath().toString(),holder.myLongPic);
                    }
                    holder.myLongPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> urls = new ArrayList<>();
                            // The viewer gets the original URL when there is one and no local file
                            // path. Otherwise it gets the local file path (the attachment's own
                            // when listState has none).
                            if (picMent.getOriginalUrl() != null && listState.get(position).getFilePath() == null){
                                urls.add(picMent.getOriginalUrl());
                            }else {
                                urls.add(localPath(position, picMent));
                            }
                            // Only the first and only entry in urls is passed, under the "img"
                            // extra.
                            Intent intent = new Intent(holder.myLongPic.getContext(), ImageLookAcitivity.class);
                            intent.putExtra("img",urls.get(0));
                            holder.myLongPic.getContext().startActivity(intent);
                        }
                    });
                }else {
                    // Regular-height images use myPic in place of myLongPic.
                    holder.myLongPic.setVisibility(View.GONE);
                    holder.myPic.setVisibility(View.VISIBLE);
                    // Here a null original URL always falls to the local file path, the
                    // attachment's own when listState has none.
                    if (picMent.getOriginalUrl() != null && listState.get(position).getFilePath() == null){
                        Utils.loadP2PImg(picMent.getThumbUrl(),holder.myPic);
                    }else {
                        Utils.loadP2PImg(localPath(position, picMent),holder.myPic);
                    }
                    holder.myPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> urls = new ArrayList<>();
                            if (picMent.getOriginalUrl() != null && listState.get(position).getFilePath() == null){
                                urls.add(picMent.getOriginalUrl());
                            }else {
                                urls.add(localPath(position, picMent));
                            }
                            Intent intent = new Intent(holder.myPic.getContext(), ImageLookAcitivity.class);
                            intent.putExtra("img",urls.get(0));
                            holder.myPic.getContext().startActivity(intent);
                        }
                    });
                }
                // Same success and reset rules as text, using the picture's resend button and
                // loading view.
                if (listState.get(position).getSendSuccess() || list.get(position).getStatus() == MsgStatusEnum.success){
                    holder.myPicReset.setVisibility(View.GONE);
                }else {
                    if (listState.get(position).getResetState()){
                        holder.myPicResend.setVisibility(View.GONE);
                        ((AnimationDrawable) holder.myPicLoading.getDrawable()).start();
                        holder.myPicLoading.setVisibility(View.VISIBLE);
                    }else if (listState.get(position).getResetState() && list.get(position).getStatus() != MsgStatusEnum.fail){
                    }else {
                        holder.myPicResend.setVisibility(View.VISIBLE);
                        ((AnimationDrawable) holder.myPicLoading.getDrawable()).stop();
                        holder.myPicLoading.setVisibility(View.GONE);
                        holder.myPicResend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Resends the message with listState's file path, which may be
                                // null when none was recorded.
                                mView.sendMsg(list.get(position),true,position,listState.get(position).getFilePath());
                            }
                        });
                    }
                }
            }
            else if (list.get(position).getMsgType().getValue() == MsgTypeEnum.custom.getValue()){
                // The cast requires custom messages to carry a CustomAttachment. Custom types
                // other than stickers set no content views here, so only the views reset above
                // change.
                CustomAttachment customAttachment = ((CustomAttachment)list.get(position).getAttachment());
                // type 3 is a sticker
                if (customAttachment.getType() == CustomAttachment.TYPE_STICKER){
                    holder.textInfo.setVisibility(View.GONE);
                    holder.textLin.setVisibility(View.GONE);
                    holder.myPicLin.setVisibility(View.VISIBLE);
                    StickerAttachment picMent = ((StickerAttachment) customAttachment);
                    holder.myLongPic.setVisibility(View.GONE);
                    holder.myPic.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("assets://sticker/" + picMent.getCatalog() + "/" + picMent.getChartlet() + ".png",
                            holder.myPic);
                    // Same success and reset rules as images, but the resend passes listState's
                    // asset URI in place of a file path.
                    if (listState.get(position).getSendSuccess() || list.get(position).getStatus() == MsgStatusEnum.success){
                        holder.myPicReset.setVisibility(View.GONE);
                    }else {
                        if (listState.get(position).getResetState()){
                            holder.myPicResend.setVisibility(View.GONE);
                            ((AnimationDrawable) holder.myPicLoading.getDrawable()).start();
                            holder.myPicLoading.setVisibility(View.VISIBLE);
                        }else if (listState.get(position).getResetState() && list.get(position).getStatus() != MsgStatusEnum.fail){
                        }else {
                            holder.myPicResend.setVisibility(View.VISIBLE);
                            ((AnimationDrawable) holder.myPicLoading.getDrawable()).stop();
                            holder.myPicLoading.setVisibility(View.GONE);
                            holder.myPicResend.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mView.sendMsg(list.get(position),true,position,listState.get(position).getAssetUri());
                                }
                            });
                        }
                    }
                }

            }
        }else {
            // Received rows hide every resend area up front, and nothing in the incoming branch
            // shows them again.
            holder.textReset.setVisibility(View.GONE);
            holder.voiceReset.setVisibility(View.GONE);
            holder.otherPicLin.setVisibility(View.GONE);
            holder.otherPicReset.setVisibility(View.GONE);
            holder.otherRe.setVisibility(View.VISIBLE);
            holder.myRe.setVisibility(View.GONE);
            // Same avatar lookup as for sent messages, written into the incoming avatar view.
            NimUserInfo info = NIMClient.getService(UserService.class).getUserInfo(list.get(position).getFromAccount());
            if (info != null){
                Utils.loadAva(info.getAvatar(),holder.iconOther);
            }
            // Tapping the sender's avatar opens OtherInfoActivity with the sender account under
            // "id" and the integer 1 under "type".
            holder.iconOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(holder.iconOther.getContext(), OtherInfoActivity.class);
                    intent.putExtra("id",list.get(position).getFromAccount());
                    intent.putExtra("type",1);
                    holder.icon.getContext().startActivity(intent);
                }
            });
            // Incoming text hides the voice bubble and the picture container, then sets the
            // content and runs MoonUtil with the same arguments as for sent text.
            if (list.get(position).getMsgType().getValue() == MsgTypeEnum.text.getValue()){
                holder.textOtherInfo.setVisibility(View.VISIBLE);
                holder.textOtherLin.setVisibility(View.GONE);
                holder.otherPicLin.setVisibility(View.GONE);
                holder.textOtherInfo.setText(list.get(position).getContent());
                MoonUtil.identifyFaceExpressionAndTags(holder.textOtherInfo.getContext(),holder.textOtherInfo, holder.textOtherInfo.getText()
                        .toString(), 0, 0.45f);
            }else if (list.get(position).getMsgType().getValue() == MsgTypeEnum.audio.getValue()){
                // Same voice-state switch as for sent audio, using the incoming animation views.
                if (listState.get(position).getVoiceState()){
                    ((AnimationDrawable) holder.myOtherVoiceAnimationReal.getBackground()).start();
                    holder.myOtherVoiceAnimation.setVisibility(View.GONE);
                    holder.myOtherVoiceAnimationReal.setVisibility(View.VISIBLE);
                }else {
                    ((AnimationDrawable) holder.myOtherVoiceAnimationReal.getBackground()).selectDrawable(0);
                    ((AnimationDrawable) holder.myOtherVoiceAnimationReal.getBackground()).stop();
                    holder.myOtherVoiceAnimation.setVisibility(View.VISIBLE);
                    holder.myOtherVoiceAnimationReal.setVisibility(View.GONE);
                }
                final AudioAttachment audioAttachment = (AudioAttachment) list.get(position).getAttachment();
                // Same millisecond-to-seconds truncation as for sent audio.
                holder.lengthOtherTime.setText(audioAttachment.getDuration()/1000+"s");
                holder.textOtherInfo.setVisibility(View.GONE);
                holder.textOtherLin.setVisibility(View.VISIBLE);
                holder.otherPicLin.setVisibility(View.GONE);
                holder.textOtherLin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the incoming static animation view, so playback is tied to this
                        // row's icon and position.
                        mView.playAudio((AudioAttachment)list.get(position).getAttachment(),TalkInfoP2PAdapter.this,holder.myOtherVoiceAnimation,position);
                    }
                });
            }else if (list.get(position).getMsgType().getValue() == MsgTypeEnum.image.getValue()){
                holder.textOtherInfo.setVisibility(View.GONE);
                holder.textOtherLin.setVisibility(View.GONE);
                holder.otherPicLin.setVisibility(View.VISIBLE);
                final ImageAttachment picMent = ((ImageAttachment)list.get(position).getAttachment());
                // Same height / 3 > width test as for sent images. The thumbnail URL and then the
                // original URL are both loaded into the same view.
                if (picMent.getHeight() / 3 > picMent.getWidth()){
                    holder.otherLongPic.setVisibility(View.VISIBLE);
                    holder.otherPic.setVisibility(View.GONE);
                    Utils.loadP2PImg(picMent.getThumbUrl(),holder.otherLongPic);
                    Utils.loadP2PImg(picMent.getOriginalUrl(),holder.otherLongPic);
                    holder.otherLongPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> urls = new ArrayList<>();
                            // Opens the original URL when it exists and listState has no file
                            // path; otherwise it opens listState's file path.
                            if (picMent.getOriginalUrl() != null && listState.get(position).getFilePath() == null){
                                urls.add(picMent.getOriginalUrl());
                            }else {
                                urls.add(listState.get(position).getFilePath().toString());
                            }
                            Intent intent = new Intent(holder.otherLongPic.getContext(), ImageLookAcitivity.class);
                            intent.putExtra("img",urls.get(0));
                            holder.otherLongPic.getContext().startActivity(intent);
                        }
                    });
                }else {
                    holder.otherLongPic.setVisibility(View.GONE);
                    holder.otherPic.setVisibility(View.VISIBLE);
                    Utils.loadP2PImg(picMent.getThumbUrl(),holder.otherPic);
                    Utils.loadP2PImg(picMent.getOriginalUrl(),holder.otherPic);
                    holder.otherPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> urls = new ArrayList<>();
                            // Same choice as the long-image click: the original URL, or else
                            // listState's file path.
                            if (picMent.getOriginalUrl() != null && listState.get(position).getFilePath() == null){
                                urls.add(picMent.getOriginalUrl());
                            }else {
                                urls.add(listState.get(position).getFilePath().toString());
                            }
                            Intent intent = new Intent(holder.otherPic.getContext(), ImageLookAcitivity.class);
                            intent.putExtra("img",urls.get(0));
                            holder.otherPic.getContext().startActivity(intent);
                        }
                    });
                }
            }
            else if (list.get(position).getMsgType().getValue() == MsgTypeEnum.custom.getValue()){
                // The cast sits outside the try, but everything after it is inside. An exception
                // from the sticker code, such as a failed cast to StickerAttachment, is dropped
                // and the row keeps the views already set.
                CustomAttachment customAttachment = ((CustomAttachment)list.get(position).getAttachment());
                try {
                    // type 3 is a sticker
                    if (customAttachment.getType() == CustomAttachment.TYPE_STICKER){
                        holder.textOtherInfo.setVisibility(View.GONE);
                        holder.textOtherLin.setVisibility(View.GONE);
                        holder.otherPicLin.setVisibility(View.VISIBLE);
                        StickerAttachment picMent = ((StickerAttachment) customAttachment);
                        holder.otherLongPic.setVisibility(View.GONE);
                        holder.otherPic.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage("assets://sticker/" + picMent.getCatalog() + "/" + picMent.getChartlet() + ".png",
                                holder.otherPic);
                    }
                }catch (Exception e){}
            }
            else {
                // Reached only for incoming messages whose type is not text, audio, image or
                // custom. It writes a fixed placeholder string into textInfo and hides the voice
                // bubble and text resend area.
                holder.textInfo.setText("【不支持的消息类型】");
                holder.textInfo.setVisibility(View.VISIBLE);
                holder.textLin.setVisibility(View.GONE);
                holder.textReset.setVisibility(View.GONE);
            }
        }
        // Runs after both direction branches and overrides them for notifications: the bubble row
        // is hidden, the time label shows the push content instead of a timestamp, and the divider
        // shows.
        if (list.get(position).getMsgType() == MsgTypeEnum.notification){
            holder.mainLin.setVisibility(View.GONE);
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(list.get(position).getPushContent());
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts only list; listState is not checked here, which is why the two lists must be kept the
     * same length.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns the position itself, so every row has its own view type and only position 0 returns
     * 0, which is how onBindViewHolder finds the first row. RecyclerView reuses a holder only for
     * a row of the same type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The playback callbacks are all empty; the row's voice animation changes only through
     * listState's voice state at the next bind.
     */
    @Override
    public void onPrepared() {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onPlaying(long l) {

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onError(String s) {

    }

    /**
     * Caches every view of the row layout once per holder, so binding only changes visibility,
     * text and listeners.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout myPicReset;
        LinearLayout myPicLin;
        ImageView myPicResend,myPicLoading;
        RoundImageView myPic,myLongPic,otherLongPic;
        LinearLayout otherPicLin;
        RelativeLayout otherPicReset;
        RoundImageView otherPic;
        ImageView otherPicReSend,otherPicLoading;

        RelativeLayout myTextReset,myVoiceReset;
        RelativeLayout textReset,voiceReset;
        ImageView myReSendVoice,myReVoiceLoading;
        ImageView myReSendText,myReTextLoading,reSendText,reTextLoading;
        ImageView reSendVoice,reVoiceLoading;
        ImageView myVoiceAnimationReal,myOtherVoiceAnimationReal,myOtherVoiceAnimation,voiceAnimation;
        RelativeLayout myRe,otherRe;
        ImageView icon;
        CardView iconContent,otherIconContent;
        ImageView iconOther;
        TextView textInfo,textOtherInfo;
        View line;
        TextView time;
        TextView lengthOtherTime,lengthOtherText,lengthTime,lengthText;
        LinearLayout textLin,textOtherLin;
        LinearLayout mainLin;

        /**
         * Looks up each view by its id in p2p_single_item. voiceAnimation is bound to
         * R.id.myVoiceAnimation and otherIconContent to R.id.otehrIconContent, so renaming an id
         * means updating the matching line here.
         */
        MyViewHolder(View view){
            super(view);
            myPicReset = view.findViewById(R.id.myPicReset);
            myPicLin = view.findViewById(R.id.myPicLin);
            myPicResend = view.findViewById(R.id.myPicResend);
            myPicLoading = view.findViewById(R.id.myPicLoading);
            myPic = view.findViewById(R.id.myPic);
            myLongPic = view.findViewById(R.id.myLongPic);
            otherLongPic = view.findViewById(R.id.otherLongPic);
            otherPicLin = view.findViewById(R.id.otherPicLin);
            otherPicReset = view.findViewById(R.id.otherPicReset);
            otherPic = view.findViewById(R.id.otherPic);
            otherPicReSend = view.findViewById(R.id.otherPicReSend);
            otherPicLoading = view.findViewById(R.id.otherPicLoading);
            myTextReset = view.findViewById(R.id.myTextReset);
            myVoiceReset = view.findViewById(R.id.myVoiceReset);
            textReset = view.findViewById(R.id.textReset);
            voiceReset = view.findViewById(R.id.voiceReset);
            myReSendVoice = view.findViewById(R.id.myReSendVoice);
            myReVoiceLoading = view.findViewById(R.id.myReVoiceLoading);
            myReSendText = view.findViewById(R.id.myReSendText);
            myReTextLoading = view.findViewById(R.id.myReTextLoading);
            reSendText = view.findViewById(R.id.reSendText);
            reTextLoading = view.findViewById(R.id.reTextLoading);
            reSendVoice = view.findViewById(R.id.reSendVoice);
            reVoiceLoading = view.findViewById(R.id.reVoiceLoading);
            myVoiceAnimationReal = view.findViewById(R.id.myVoiceAnimationReal);
            myOtherVoiceAnimationReal = view.findViewById(R.id.myOtherVoiceAnimationReal);
            myOtherVoiceAnimation = view.findViewById(R.id.myOtherVoiceAnimation);
            voiceAnimation = view.findViewById(R.id.myVoiceAnimation);
            myRe = view.findViewById(R.id.myRe);
            otherRe = view.findViewById(R.id.otherRe);
            icon = view.findViewById(R.id.icon);
            iconContent = view.findViewById(R.id.iconContent);
            otherIconContent = view.findViewById(R.id.otehrIconContent);
            iconOther = view.findViewById(R.id.iconOther);
            textInfo = view.findViewById(R.id.textInfo);
            textOtherInfo = view.findViewById(R.id.textOtherInfo);
            line = view.findViewById(R.id.line);
            time = view.findViewById(R.id.time);
            lengthOtherTime = view.findViewById(R.id.lengthOtherTime);
            lengthOtherText = view.findViewById(R.id.lengthOtherText);
            lengthTime = view.findViewById(R.id.lengthTime);
            lengthText = view.findViewById(R.id.lengthText);
            textLin = view.findViewById(R.id.textLin);
            textOtherLin = view.findViewById(R.id.textOtherLin);
            mainLin = view.findViewById(R.id.mainLin);
        }
    }

    /** The local file of an image message: the path listState holds, else the attachment's own. */
    private String localPath(int position, ImageAttachment picMent) {
        // Uses the file path recorded in listState when one is set, and the attachment's own local
        // path otherwise.
        return listState.get(position).getFilePath() == null ? picMent.getPath() : listState.get(position).getFilePath().toString();
    }
}
