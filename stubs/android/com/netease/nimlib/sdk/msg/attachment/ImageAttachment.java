// Stand-in for the NetEase IM SDK (not served here): in-memory, only the members this app calls.
package com.netease.nimlib.sdk.msg.attachment;

import android.graphics.BitmapFactory;

public class ImageAttachment extends FileAttachment {
    private final int width;
    private final int height;

    /** Width and height are read from the file's bounds (0 if it is no image). */
    public ImageAttachment(String path) {
        super(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        width = Math.max(options.outWidth, 0);
        height = Math.max(options.outHeight, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The stand-in keeps one size, so the thumbnail is the original. */
    public String getThumbUrl() {
        return getUrl();
    }

    public String getOriginalUrl() {
        return getUrl();
    }
}
