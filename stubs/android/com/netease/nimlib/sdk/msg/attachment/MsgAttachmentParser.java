// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk.msg.attachment;

/** Turns the JSON of a custom attachment back into the app's attachment object. */
public interface MsgAttachmentParser {
    MsgAttachment parse(String json);
}
