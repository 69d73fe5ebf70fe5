// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk.msg.attachment;

import android.net.Uri;
import com.google.gson.Gson;
import java.io.File;

/** A local file that is "uploaded" on send: its url then names the file itself. */
public abstract class FileAttachment implements MsgAttachment {
    private final String path;
    private String url;

    protected FileAttachment(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Null until the message has been sent. */
    public String getUrl() {
        return url;
    }

    /** Called by the stand-in when the message is sent. */
    public void setUploaded() {
        url = Uri.fromFile(new File(path)).toString();
    }

    @Override
    public String toJson(boolean send) {
        return new Gson().toJson(this);
    }
}
