package com.caltenix.cum.liuchixiang.model.YxModel;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * The app's own message attachments (sent as NIM custom messages). They travel as the JSON of
 * their fields, "type" included; CustomAttachParser reads them back.
 */
public abstract class CustomAttachment implements MsgAttachment {
    public static final int TYPE_STICKER = 3;

    private final int type;

    protected CustomAttachment(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toJson(boolean send) {
        return new Gson().toJson(this);
    }
}
