// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk.msg.attachment;

public class AudioAttachment extends FileAttachment {
    private final long duration;

    public AudioAttachment(String path, long durationMs) {
        super(path);
        this.duration = durationMs;
    }

    /** Milliseconds. */
    public long getDuration() {
        return duration;
    }
}
