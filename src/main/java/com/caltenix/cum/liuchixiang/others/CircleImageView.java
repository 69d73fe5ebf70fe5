/*
 * Turns the current drawable into a bitmap shader and paints one circle with it, so only the
 * inscribed circle of the view shows. onDraw falls back to normal ImageView drawing when setShader
 * reports nothing to draw. setShader is static and package-visible, so other classes in this
 * package can reuse the same cover-and-centre scaling on their own Paint.
 */
package com.caltenix.cum.liuchixiang.others;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that draws its picture center-cropped into a circle.
 */
public class CircleImageView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (!setShader(paint, getDrawable(), w, h)) {
            super.onDraw(canvas);
            return;
        }
        // The radius is half the shorter side, so a 200 x 120 view gets a circle of radius 60
        // centred at (100, 60).
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
    }

    /**
     * Puts the drawable, scaled to cover w x h and centred, into the paint as a bitmap shader.
     * Returns false when there is nothing to draw.
     */
    static boolean setShader(Paint paint, Drawable drawable, int w, int h) {
        if (drawable == null || w <= 0 || h <= 0) return false;
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // A drawable with no intrinsic size, such as a plain colour, is rendered at the view's
            // size instead.
            int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
            int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
            bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            drawable.setBounds(0, 0, bw, bh);
            drawable.draw(c);
        }
        // A BitmapDrawable's own bitmap may still have a zero side, and this check keeps the scale
        // division below from dividing by zero.
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return false;
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger ratio makes the image cover both sides. A 400 x 200 bitmap in a 100 x 100
        // view gets scale 0.5 and becomes 200 x 100, then shifts -50 in x and 0 in y to centre it.
        float scale = Math.max(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        return true;
    }
}
