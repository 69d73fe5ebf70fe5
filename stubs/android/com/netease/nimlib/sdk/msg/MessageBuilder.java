// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.io.File;

/** Builds outgoing messages from the logged-in account, status sending, time now. */
public class MessageBuilder {
    /** A blank message that only marks a session and a time, e.g. as a query anchor. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return NimServer.outgoing(sessionId, sessionType, MsgTypeEnum.undef, "", null, time);
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return NimServer.outgoing(sessionId, sessionType, MsgTypeEnum.text, text, null, System.currentTimeMillis());
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return NimServer.outgoing(sessionId, sessionType, MsgTypeEnum.image, "", new ImageAttachment(file.getAbsolutePath()), System.currentTimeMillis());
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        return NimServer.outgoing(sessionId, sessionType, MsgTypeEnum.audio, "", new AudioAttachment(file.getAbsolutePath(), duration), System.currentTimeMillis());
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content, MsgAttachment attachment) {
        return NimServer.outgoing(sessionId, sessionType, MsgTypeEnum.custom, content, attachment, System.currentTimeMillis());
    }
}
