/*
 * Renders a team chat history as a RecyclerView list, one row per IMMessage, drawing outgoing
 * messages on the "my" side and all others on the "other" side. Rows can hold text with emoji,
 * voice clips, images and sticker custom attachments. Each row reads two parallel lists: the NIM
 * message at a position and the P2PState at the same index, which holds send, resend,
 * voice-playing and local-file state. Resend taps and voice taps go back to the TalkDetailActView,
 * and this adapter is handed to it as the OnPlayListener. Rows are rebuilt from these lists on
 * every bind, so the caller changes the lists and then notifies the adapter.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.ImageLookAcitivity;
import com.caltenix.cum.liuchixiang.activity.OtherInfoActivity;
import com.caltenix.cum.liuchixiang.model.P2PState;
import com.caltenix.cum.liuchixiang.model.YxModel.CustomAttachment;
import com.caltenix.cum.liuchixiang.model.YxModel.StickerAttachment;
import com.caltenix.cum.liuchixiang.others.CircleImageView;
import com.caltenix.cum.liuchixiang.others.RoundImageView;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.emoji.MoonUtil;
import com.caltenix.cum.liuchixiang.view.TalkDetailActView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Binds each message row from two index-aligned lists. Callers must keep listState at least as
 * long as list, because every bind indexes both by the same position.
 */
public class TalkInfoTeamAdapter extends RecyclerView.Adapter<TalkInfoTeamAdapter.MyViewHolder>implements OnPlayListener {
    /**
     * The message source for row count and content. The constructor replaces this default with the
     * caller's list reference, so later changes to that list show up after the caller notifies the
     * adapter.
     */
    private List<IMMessage> list = new ArrayList<>();
    /**
     * Per-row UI state at the same index as the message in list. Its send-success, reset, voice
     * and file-path flags decide which indicators and images a row shows.
     */
    private List<P2PState>listState=new ArrayList<>();
    /**
     * Receives user actions from rows: resend requests through sendMsg overloads and playback
     * requests through playAudio.
     */
    private TalkDetailActView mView;
    /**
     * Keeps the caller's lists by reference instead of copying them, so the adapter and caller
     * share one data set.
     */
    public TalkInfoTeamAdapter(List<IMMessage> list, TalkDetailActView mView, List<P2PState>listState){
        this.list=list;
        this.listState=listState;
        this.mView=mView;
    }

    /**
     * Looks up every subview of team_single_item once per holder. A single layout contains both
     * the outgoing block (myRe and my* views) and the incoming block (otherRe and other* views),
     * and binding shows one block by visibility.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout myPicReset;
        LinearLayout myPicLin;
        ImageView myPicResend;
        ImageView myPicLoading;
        RoundImageView myPic;
        RoundImageView myLongPic;
        RoundImageView otherLongPic;
        LinearLayout otherPicLin;
        RelativeLayout otherPicReset;
        RoundImageView otherPic;
        ImageView otherPicReSend;
        ImageView otherPicLoading;
        RelativeLayout myTextReset;
        RelativeLayout myVoiceReset;
        RelativeLayout textReset;
        RelativeLayout voiceReset;
        ImageView myReSendVoice;
        ImageView myReVoiceLoading;
        ImageView myReSendText;
        ImageView myReTextLoading;
        ImageView reSendText;
        ImageView reTextLoading;
        ImageView reSendVoice;
        ImageView reVoiceLoading;
        ImageView myVoiceAnimationReal;
        ImageView myOtherVoiceAnimationReal;
        ImageView myOtherVoiceAnimation;
        ImageView voiceAnimation;
        RelativeLayout myRe;
        RelativeLayout otherRe;
        CircleImageView icon;
        CircleImageView iconOther;
        TextView textInfo;
        TextView textOtherInfo;
        View line;
        TextView time;
        TextView lengthOtherTime;
        TextView lengthOtherText;
        TextView lengthTime;
        TextView lengthText;
        LinearLayout textLin;
        LinearLayout textOtherLin;
        LinearLayout mainLin;
        TextView name;
        TextView myName;
        MyViewHolder(View view){
            super(view);
            myPicReset=view.findViewById(R.id.myPicReset);
            myPicLin=view.findViewById(R.id.myPicLin);
            myPicResend=view.findViewById(R.id.myPicResend);
            myPicLoading=view.findViewById(R.id.myPicLoading);
            myPic=view.findViewById(R.id.myPic);
            myLongPic=view.findViewById(R.id.myLongPic);
            otherLongPic=view.findViewById(R.id.otherLongPic);
            otherPicLin=view.findViewById(R.id.otherPicLin);
            otherPicReset=view.findViewById(R.id.otherPicReset);
            otherPic=view.findViewById(R.id.otherPic);
            otherPicReSend=view.findViewById(R.id.otherPicReSend);
            otherPicLoading=view.findViewById(R.id.otherPicLoading);
            myTextReset=view.findViewById(R.id.myTextReset);
            myVoiceReset=view.findViewById(R.id.myVoiceReset);
            textReset=view.findViewById(R.id.textReset);
            voiceReset=view.findViewById(R.id.voiceReset);
            myReSendVoice=view.findViewById(R.id.myReSendVoice);
            myReVoiceLoading=view.findViewById(R.id.myReVoiceLoading);
            myReSendText=view.findViewById(R.id.myReSendText);
            myReTextLoading=view.findViewById(R.id.myReTextLoading);
            reSendText=view.findViewById(R.id.reSendText);
            reTextLoading=view.findViewById(R.id.reTextLoading);
            reSendVoice=view.findViewById(R.id.reSendVoice);
            reVoiceLoading=view.findViewById(R.id.reVoiceLoading);
            myVoiceAnimationReal=view.findViewById(R.id.myVoiceAnimationReal);
            myOtherVoiceAnimationReal=view.findViewById(R.id.myOtherVoiceAnimationReal);
            myOtherVoiceAnimation=view.findViewById(R.id.myOtherVoiceAnimation);
            // The field voiceAnimation holds the view with id myVoiceAnimation, the still voice
            // icon of the outgoing block. myVoiceAnimationReal is the animated one.
            voiceAnimation=view.findViewById(R.id.myVoiceAnimation);
            myRe=view.findViewById(R.id.myRe);
            otherRe=view.findViewById(R.id.otherRe);
            icon=view.findViewById(R.id.icon);
            iconOther=view.findViewById(R.id.iconOther);
            textInfo=view.findViewById(R.id.textInfo);
            textOtherInfo=view.findViewById(R.id.textOtherInfo);
            line=view.findViewById(R.id.line);
            time=view.findViewById(R.id.time);
            lengthOtherTime=view.findViewById(R.id.lengthOtherTime);
            lengthOtherText=view.findViewById(R.id.lengthOtherText);
            lengthTime=view.findViewById(R.id.lengthTime);
            lengthText=view.findViewById(R.id.lengthText);
            textLin=view.findViewById(R.id.textLin);
            textOtherLin=view.findViewById(R.id.textOtherLin);
            mainLin=view.findViewById(R.id.mainLin);
            name=view.findViewById(R.id.name);
            myName=view.findViewById(R.id.myName);
        }
    }

    /**
     * Returns the position as the view type, so every row gets a view type of its own and a holder
     * is only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the same team_single_item layout whatever the view type. Passing false leaves
        // attaching the view to the RecyclerView.
        return  new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.team_single_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Reset to visible first, because a notification row hides mainLin at the end of this
        // method.
        holder.mainLin.setVisibility(View.VISIBLE);
        // show a time header only for the first message or after a gap of more than three minutes
        if(position==0||list.get(position).getTime()-list.get(position-1).getTime()>3*60*1000){
            holder.line.setVisibility(View.GONE);
            holder.time.setVisibility(View.VISIBLE);
            // Picks the format by comparing to the current local date: same day gives "HH:mm",
            // same year but another day gives "MM-dd", and an earlier or later year gives
            // "yyyy-MM-dd". Any exception is swallowed, leaving the time text as it was.
            try {
                Date date=new Date(list.get(position).getTime());
                Date dateNow=new Date();
                if (date.getYear()==dateNow.getYear()){
                    if (date.getMonth()==dateNow.getMonth()&&date.getDate()==dateNow.getDate()){
                        SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm");
                        holder.time.setText(dateFormat.format(date));
                    }else {
                        SimpleDateFormat dateFormat=new SimpleDateFormat("MM-dd");
                        holder.time.setText(dateFormat.format(date));
                    }
                }else {
                    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
                    holder.time.setText(dateFormat.format(date));
                }
            }catch (Exception e){

            }
        }else {
            holder.line.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.GONE);
        }
        // Compares the numeric direction values. Only outgoing (Out) messages take this branch,
        // and everything else falls to the incoming layout.
        if(list.get(position).getDirect().getValue()==MsgDirectionEnum.Out.getValue()){
            holder.myName.setText(list.get(position).getFromNick());
            holder.otherRe.setVisibility(View.GONE);
            holder.myRe.setVisibility(View.VISIBLE);
            // Reads the avatar from the NIM user info for the sender's account and loads it into
            // the outgoing avatar view.
            String imgUrl=NIMClient.getService(UserService.class).getUserInfo(list.get(position).getFromAccount()).getAvatar();
            Utils.loadAva(imgUrl,holder.icon);
            if(list.get(position).getMsgType().getValue()== MsgTypeEnum.text.getValue()){
                // Shows the text resend area and hides the voice one. The checks below then decide
                // whether it stays visible and which indicator it shows.
                holder.myTextReset.setVisibility(View.VISIBLE);
                holder.myVoiceReset.setVisibility(View.GONE);
                // Handles three send states, checked in order. If sent (the P2PState flag or a NIM
                // status of success), the whole resend area is hidden. If a resend is in progress,
                // the button is hidden and the looping spinner drawable is started. Otherwise the
                // button is shown and the spinner is stopped.
                if(listState.get(position).getSendSuccess()||list.get(position).getStatus()== MsgStatusEnum.success){
                    holder.myTextReset.setVisibility(View.GONE);
                }else if(listState.get(position).getResetState()){
                    holder.myReSendText.setVisibility(View.GONE);
                    AnimationDrawable animationDrawableText=(AnimationDrawable) holder.myReTextLoading.getDrawable();
                    animationDrawableText.start();
                    holder.myReTextLoading.setVisibility(View.VISIBLE);
                }else if(!listState.get(position).getResetState()||list.get(position).getStatus()== MsgStatusEnum.fail){
                    holder.myReSendText.setVisibility(View.VISIBLE);
                    AnimationDrawable animationDrawable=(AnimationDrawable) holder.myReTextLoading.getDrawable();
                    animationDrawable.stop();
                    holder.myReTextLoading.setVisibility(View.GONE);
                    holder.myReSendText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resends the message text as new content; the true flag and position
                            // let the view update this row's state.
                            mView.sendMsg(list.get(position).getContent(),true,position);
                        }
                    });
                }
                // The text has to be set before the emoji pass, because
                // identifyFaceExpressionAndTags reads it back from the TextView and writes the
                // rendered result into the same view.
                holder.textInfo.setText(list.get(position).getContent());
                MoonUtil.identifyFaceExpressionAndTags(holder.textInfo.getContext(), holder.textInfo, holder.textInfo.getText().toString(), 0, 0.45f);
                holder.textInfo.setVisibility(View.VISIBLE);
                holder.textLin.setVisibility(View.GONE);
            }else if(list.get(position).getMsgType().getValue()== MsgTypeEnum.audio.getValue()){
                holder.myTextReset.setVisibility(View.GONE);
                holder.myVoiceReset.setVisibility(View.VISIBLE);
                // Same three-state send display as text. A failed voice message is resent by
                // passing the whole IMMessage instead of its content.
                if(listState.get(position).getSendSuccess()||list.get(position).getStatus()== MsgStatusEnum.success){
                    holder.myVoiceReset.setVisibility(View.GONE);
                }else if(listState.get(position).getResetState()){
                    holder.myReSendVoice.setVisibility(View.GONE);
                    AnimationDrawable animationDrawableText=(AnimationDrawable) holder.myReVoiceLoading.getDrawable();
                    animationDrawableText.start();
                    holder.myReVoiceLoading.setVisibility(View.VISIBLE);
                }else if(!listState.get(position).getResetState()||list.get(position).getStatus()== MsgStatusEnum.fail){
                    holder.myReSendVoice.setVisibility(View.VISIBLE);
                    AnimationDrawable animationDrawable=(AnimationDrawable) holder.myReVoiceLoading.getDrawable();
                    animationDrawable.stop();
                    holder.myReVoiceLoading.setVisibility(View.GONE);
                    holder.myReSendVoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mView.sendMsg(list.get(position),position);
                        }
                    });
                }
                // A true voice flag shows the animated icon and starts its background animation. A
                // false flag rewinds the animation to frame 0 and stops it, so a rebound row shows
                // the still icon.
                if(listState.get(position).getVoiceState()){
                    holder.myVoiceAnimationReal.setVisibility(View.VISIBLE);
                    holder.voiceAnimation.setVisibility(View.GONE);
                    AnimationDrawable animation = (AnimationDrawable) holder.myVoiceAnimationReal.getBackground();
                    animation.start();
                }else{
                    holder.myVoiceAnimationReal.setVisibility(View.GONE);
                    holder.voiceAnimation.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) holder.myVoiceAnimationReal.getBackground()).selectDrawable(0);
                    ((AnimationDrawable) holder.myVoiceAnimationReal.getBackground()).stop();
                }
                holder.textInfo.setVisibility(View.GONE);
                holder.textLin.setVisibility(View.VISIBLE);
                final AudioAttachment audioAttachment = (AudioAttachment)list.get(position).getAttachment();
                // Integer division of the duration in milliseconds drops the fraction: 4500 ms
                // shows as "4s" and 999 ms as "0s".
                holder.lengthTime.setText(audioAttachment.getDuration()/1000 + "s");

                holder.textLin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes this adapter as the play listener, plus the still icon and the
                        // position. The view is expected to record playback in listState and
                        // rebind, which is how the animation above switches.
                        mView.playAudio((AudioAttachment) list.get(position).getAttachment(),TalkInfoTeamAdapter.this,holder.voiceAnimation,position);
                    }
                });
            }else if(list.get(position).getMsgType().getValue()== MsgTypeEnum.image.getValue()){
                holder.textInfo.setVisibility(View.GONE);
                holder.textLin.setVisibility(View.GONE);
                holder.myPicLin.setVisibility(View.VISIBLE);
                final ImageAttachment picMent = (ImageAttachment)list.get(position).getAttachment();
                // images more than three times taller than wide use the long-picture view
                if (picMent.getHeight()/3>picMent.getWidth()){
                    holder.myLongPic.setVisibility(View.VISIBLE);
                    holder.myPic.setVisibility(View.GONE);
                    // A local file path in listState, or a missing original URL, makes the row
                    // show the local file (the attachment's own when listState has none).
                    // Otherwise the remote thumbnail is shown. The click handler applies the same
                    // test but opens the original URL instead of the thumbnail.
                    if(picMent.getOriginalUrl()==null||listState.get(position).getFilePath()!=null){
                        Utils.loadP2PImg(localPath(position, picMent), holder.myLongPic);
                    }else {
                        Utils.loadP2PImg(picMent.getThumbUrl(), holder.myLongPic);
                    }
                    holder.myLongPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String>  picList=new ArrayList<>();
                            if(picMent.getOriginalUrl()==null||listState.get(position).getFilePath()!=null){
                                picList.add(localPath(position, picMent));
                            }else {
                                picList.add(picMent.getOriginalUrl());
                            }
                            Intent intent=new Intent(holder.myLongPic.getContext(), ImageLookAcitivity.class);
                            intent.putExtra("img",picList.get(0));
                            holder.myLongPic.getContext().startActivity(intent);
                        }
                    });
                }else {
                    // Normal-proportion images use myPic, with the same local-versus-remote choice
                    // and the same click handling as the long-picture branch.
                    holder.myLongPic.setVisibility(View.GONE);
                    holder.myPic.setVisibility(View.VISIBLE);
                    // Uses the local file when one is recorded or no original URL exists;
                    // otherwise it loads the remote thumbnail.
                    if(picMent.getOriginalUrl()==null||listState.get(position).getFilePath()!=null){
                        Utils.loadP2PImg(localPath(position, picMent), holder.myPic);
                    }else {
                        Utils.loadP2PImg(picMent.getThumbUrl(), holder.myPic);
                    }
                    holder.myPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String>  picList=new ArrayList<>();
                            // Opens the viewer with one address: the local file under the same
                            // test as above, or else the original (full-size) URL.
                            if(picMent.getOriginalUrl()==null||listState.get(position).getFilePath()!=null){
                                picList.add(localPath(position, picMent));
                            }else {
                                picList.add(picMent.getOriginalUrl());
                            }
                            Intent intent=new Intent(holder.myPic.getContext(), ImageLookAcitivity.class);
                            intent.putExtra("img",picList.get(0));
                            holder.myPic.getContext().startActivity(intent);
                        }
                    });
                }
                // Same three-state send display as text, applied to the image area. A resend
                // passes the message along with the locally stored file path.
                if(listState.get(position).getSendSuccess()||list.get(position).getStatus()== MsgStatusEnum.success){
                    holder.myPicReset.setVisibility(View.GONE);
                }else if(listState.get(position).getResetState()){
                    holder.myPicResend.setVisibility(View.GONE);
                    AnimationDrawable animationDrawableText=(AnimationDrawable) holder.myPicLoading.getDrawable();
                    animationDrawableText.start();
                    holder.myPicLoading.setVisibility(View.VISIBLE);
                }else if(!listState.get(position).getResetState()||list.get(position).getStatus()== MsgStatusEnum.fail){
                    holder.myPicResend.setVisibility(View.VISIBLE);
                    AnimationDrawable animationDrawable=(AnimationDrawable) holder.myPicLoading.getDrawable();
                    animationDrawable.stop();
                    holder.myPicLoading.setVisibility(View.GONE);
                    holder.myPicResend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mView.sendMsg(list.get(position),true,position,listState.get(position).getFilePath());
                        }
                    });
                }
            }else if(list.get(position).getMsgType().getValue()== MsgTypeEnum.custom.getValue()){
                // Only sticker-type custom attachments are drawn; other custom types leave the
                // row's views as the earlier steps set them.
                CustomAttachment customMents=(CustomAttachment) list.get(position).getAttachment();
                // type 3 is a sticker
                if(customMents.getType()==CustomAttachment.TYPE_STICKER){
                    holder.textInfo.setVisibility(View.GONE);
                    holder.textLin.setVisibility(View.GONE);
                    holder.myPicLin.setVisibility(View.VISIBLE);
                    StickerAttachment customMent=(StickerAttachment) customMents;
                    holder.myLongPic.setVisibility(View.GONE);
                    holder.myPic.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("assets://sticker/" + customMent.getCatalog() + "/" + customMent.getChartlet()+".png", holder.myPic);
                    // Stickers share the image resend area. A resend passes the sticker's asset
                    // URI kept in listState.
                    if(listState.get(position).getSendSuccess()||list.get(position).getStatus()== MsgStatusEnum.success){
                        holder.myPicReset.setVisibility(View.GONE);
                    }else if(listState.get(position).getResetState()){
                        holder.myPicResend.setVisibility(View.GONE);
                        AnimationDrawable animationDrawableText=(AnimationDrawable) holder.myPicLoading.getDrawable();
                        animationDrawableText.start();
                        holder.myPicLoading.setVisibility(View.VISIBLE);
                    }else if(!listState.get(position).getResetState()||list.get(position).getStatus()== MsgStatusEnum.fail){
                        holder.myPicResend.setVisibility(View.VISIBLE);
                        AnimationDrawable animationDrawable=(AnimationDrawable) holder.myPicLoading.getDrawable();
                        animationDrawable.stop();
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
        }else{
            // Incoming rows never offer resend, so both resend areas are hidden, along with the
            // image block, until a type below shows it.
            holder.name.setText(list.get(position).getFromNick());
            holder.textReset.setVisibility(View.GONE);
            holder.voiceReset.setVisibility(View.GONE);
            holder.otherRe.setVisibility(View.VISIBLE);
            holder.otherPicLin.setVisibility(View.GONE);
            holder.myRe.setVisibility(View.GONE);
            String imgUrl=NIMClient.getService(UserService.class).getUserInfo(list.get(position).getFromAccount()).getAvatar();
            Utils.loadAva(imgUrl,holder.iconOther);
            // A tap on the sender's avatar opens OtherInfoActivity with the sender's account as
            // "id" and a "type" extra of 1.
            holder.iconOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(holder.iconOther.getContext(), OtherInfoActivity.class);
                    intent.putExtra("id",list.get(position).getFromAccount());
                    intent.putExtra("type",1);
                    holder.icon.getContext().startActivity(intent);
                }
            });
            // Incoming text gets the same emoji pass as outgoing text, set first and then
            // re-rendered in place.
            if(list.get(position).getMsgType().getValue()== MsgTypeEnum.text.getValue()){
                holder.textOtherInfo.setVisibility(View.VISIBLE);
                holder.textOtherLin.setVisibility(View.GONE);
                holder.textOtherInfo.setText(list.get(position).getContent());
                MoonUtil.identifyFaceExpressionAndTags(holder.textOtherInfo.getContext(), holder.textOtherInfo, holder.textOtherInfo.getText().toString(), 0, 0.45f);
            }else if(list.get(position).getMsgType().getValue()== MsgTypeEnum.audio.getValue()){
                // Mirrors the outgoing voice animation: it starts the animated background while
                // the voice flag is set, and otherwise rewinds to frame 0, stops it and shows the
                // still icon.
                if(listState.get(position).getVoiceState()){
                    AnimationDrawable animation = (AnimationDrawable) holder.myOtherVoiceAnimationReal.getBackground();
                    animation.start();
                    holder.myOtherVoiceAnimation.setVisibility(View.GONE);
                    holder.myOtherVoiceAnimationReal.setVisibility(View.VISIBLE);
                }else {
                    ((AnimationDrawable) holder.myOtherVoiceAnimationReal.getBackground()).selectDrawable(0);
                    ((AnimationDrawable) holder.myOtherVoiceAnimationReal.getBackground()).stop();
                    holder.myOtherVoiceAnimation.setVisibility(View.VISIBLE);
                    holder.myOtherVoiceAnimationReal.setVisibility(View.GONE);
                }
                final AudioAttachment audioAttachment = (AudioAttachment)list.get(position).getAttachment();
                // Shows whole seconds by integer division of the millisecond duration, the same as
                // outgoing audio.
                holder.lengthOtherTime.setText(audioAttachment.getDuration()/1000 + "s");
                holder.textOtherInfo.setVisibility(View.GONE);
                holder.textOtherLin.setVisibility(View.VISIBLE);
                holder.textOtherLin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the incoming still icon to playAudio, so the playback handler
                        // works on the incoming side's view.
                        mView.playAudio((AudioAttachment) list.get(position).getAttachment(),TalkInfoTeamAdapter.this,holder. myOtherVoiceAnimation,position);
                    }
                });
            }else if(list.get(position).getMsgType().getValue()== MsgTypeEnum.image.getValue()){
                holder.textOtherInfo.setVisibility(View.GONE);
                holder.textOtherLin.setVisibility(View.GONE);
                holder.otherPicLin.setVisibility(View.VISIBLE);
                final ImageAttachment picMent = (ImageAttachment)list.get(position).getAttachment();
                // Uses the same height/3 > width test as outgoing images. Incoming images always
                // display the remote thumbnail.
                if (picMent.getHeight()/3>picMent.getWidth()){
                    holder.otherLongPic.setVisibility(View.VISIBLE);
                    holder.otherPic.setVisibility(View.GONE);
                    Utils.loadP2PImg(picMent.getThumbUrl(), holder.otherLongPic);
                    holder.otherLongPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String>  picList=new ArrayList<>();
                            // On tap, the viewer gets the path stored in listState when one is set
                            // or no original URL exists; otherwise it gets the original URL.
                            if(picMent.getOriginalUrl()==null||listState.get(position).getFilePath()!=null){
                                picList.add(listState.get(position).getFilePath().toString());
                            }else {
                                picList.add(picMent.getOriginalUrl());
                            }
                            Intent intent=new Intent(holder.otherLongPic.getContext(), ImageLookAcitivity.class);
                            intent.putExtra("img",picList.get(0));
                            holder.otherLongPic.getContext().startActivity(intent);
                        }
                    });
                }else {
                    holder.otherLongPic.setVisibility(View.GONE);
                    holder.otherPic.setVisibility(View.VISIBLE);
                    Utils.loadP2PImg(picMent.getThumbUrl(), holder.otherPic);
                    holder.otherPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String>  picList=new ArrayList<>();
                            // Same tap rule as the long-picture branch, applied to the normal-size
                            // view.
                            if(picMent.getOriginalUrl()==null||listState.get(position).getFilePath()!=null){
                                picList.add(listState.get(position).getFilePath().toString());
                            }else {
                                picList.add(picMent.getOriginalUrl());
                            }
                            Intent intent=new Intent(holder.otherPic.getContext(), ImageLookAcitivity.class);
                            intent.putExtra("img",picList.get(0));
                            holder.otherPic.getContext().startActivity(intent);
                        }
                    });
                }
            }else if(list.get(position).getMsgType().getValue()== MsgTypeEnum.custom.getValue()){
                CustomAttachment customMents=(CustomAttachment) list.get(position).getAttachment();
                // Any exception raised while reading or casting the custom attachment is
                // swallowed, which leaves this row's views as they were before this branch.
                try {
                    if(customMents.getType()==CustomAttachment.TYPE_STICKER){
                        holder.textOtherInfo.setVisibility(View.GONE);
                        holder.textOtherLin.setVisibility(View.GONE);
                        holder.otherPicLin.setVisibility(View.VISIBLE);
                        StickerAttachment customMent=(StickerAttachment) customMents;
                        holder.otherLongPic.setVisibility(View.GONE);
                        holder.otherPic.setVisibility(View.VISIBLE);
                        // Loads the sticker from the bundled assets with the same catalog/chartlet
                        // URI scheme as outgoing stickers.
                        ImageLoader.getInstance().displayImage("assets://sticker/" + customMent.getCatalog() + "/" + customMent.getChartlet()+".png", holder.otherPic);
                    }
                } catch (Exception e) {

                }
            }else {
                // For incoming types not handled above, this sets a fixed placeholder text and its
                // visibility on the textInfo view.
                holder.textInfo.setText("【不支持的消息类型】");
                holder.textInfo.setVisibility(View.VISIBLE);
                holder.textLin.setVisibility(View.GONE);
                holder.textReset.setVisibility(View.GONE);
            }
        }
        // Runs after the direction branches, so a notification row overrides them. It hides the
        // whole message body and reuses the time line to show the message's push content.
        if(list.get(position).getMsgType()== MsgTypeEnum.notification){
            holder.mainLin.setVisibility(View.GONE);
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(list.get(position).getPushContent());
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes only from list. listState must cover the same positions, or binding
        // the last rows fails on the index lookup.
        return list.size();
    }



    /**
     * This adapter is passed to playAudio as the OnPlayListener. Its callbacks change no row, so
     * playback shows in a row only through listState and a rebind.
     */
    @Override
    public void onPlaying(long l) {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onError(String s) {

    }

    /** The local file of an image message: the path listState holds, else the attachment's own. */
    private String localPath(int position, ImageAttachment picMent) {
        // Prefers a path recorded in listState (converted with toString) and falls back to the
        // attachment's own local path when listState has none.
        return listState.get(position).getFilePath() == null ? picMent.getPath() : listState.get(position).getFilePath().toString();
    }
}
