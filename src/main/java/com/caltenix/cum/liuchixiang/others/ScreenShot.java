package com.caltenix.cum.liuchixiang.others;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Captures what an activity shows, used as the (blurred) background of full-screen dialogs.
 */
public class ScreenShot {

    /**
     * Draws the window's decor view into a bitmap. A view that has not been laid out yet gives a
     * 1x1 bitmap, so callers always get a bitmap to work with.
     */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        int w = view.getWidth(), h = view.getHeight();
        if (w <= 0 || h <= 0) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
