package com.caltenix.cum.liuchixiang.view;

import android.net.Uri;
import android.widget.ImageView;

import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.reactivex.annotations.Nullable;

/**
 * Callbacks for the chat detail screen, which sends and plays messages.
 */
public interface TalkDetailActView {

    String getName();

    /**
     * The sendMsg overloads differ only in payload: plain text, or a built message plus a Uri, a
     * file path, or nothing.
     */
    void sendMsg(String content, boolean isServerReply, @Nullable int type);

    void sendMsg(IMMessage msg, boolean isServerReply, @Nullable int type, Uri uri);

    void sendMsg(IMMessage msg, boolean isServerReply, @Nullable int type, String filePath);


    void sendMsg(IMMessage msg, @Nullable int type);

    void playAudio(AudioAttachment audioAttachment, OnPlayListener onPlayListener, ImageView voice, int position);

    void setSendEmojiBtn(int position);
}
