package com.caltenix.cum.liuchixiang.model.YxModel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/** Reads a received custom attachment from its JSON (see CustomAttachment.toJson). */
public class CustomAttachParser implements MsgAttachmentParser {
    private final Gson gson = new Gson();

    @Override
    public MsgAttachment parse(String json) {
        try {
            JsonObject object = gson.fromJson(json, JsonObject.class);
            int type = object.get("type").getAsInt();
            if (type == CustomAttachment.TYPE_STICKER) {
                return gson.fromJson(object, StickerAttachment.class);
            }
            // a type this app does not know is kept with its type, so its row shows nothing
            return new Other(type);
        } catch (JsonSyntaxException | NullPointerException | IllegalStateException | UnsupportedOperationException e) {
            return null;
        }
    }

    private static class Other extends CustomAttachment {
        Other(int type) {
            super(type);
        }
    }
}
