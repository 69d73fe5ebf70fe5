package com.caltenix.cum.liuchixiang.view;

import android.net.Uri;
import android.widget.ImageView;

import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Callbacks for the chat detail screen, which sends and plays messages.
 */
public interface TalkDetailActView {

    String getName();

    /**
     * The sendMsg overloads differ only in payload: plain text, or a built message plus a Uri, a
     * sticker's asset URI, or nothing. isChange replaces the row at position instead of appending;
     * the last overload resends the message at position.
     */
    void sendMsg(String content, boolean isChange, int position);

    void sendMsg(IMMessage msg, boolean isChange, int position, Uri uri);

    void sendMsg(IMMessage msg, boolean isChange, int position, String assetUri);


    void sendMsg(IMMessage msg, int position);

    void playAudio(AudioAttachment audioAttachment, OnPlayListener onPlayListener, ImageView voice, int position);

    void setSendEmojiBtn(int position);
}
