/*
 * Draws its drawable with a paint prepared by CircleImageView.setShader and fills a rounded
 * rectangle covering the whole view. When setShader returns false, the ordinary ImageView drawing
 * is used instead.
 */
package com.caltenix.cum.liuchixiang.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that draws its picture center-cropped into a rectangle with rounded corners
 * (chat picture bubbles).
 */
public class RoundImageView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float radius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The corner radius is 8 dp in pixels; for example, density 2 gives 16.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (!CircleImageView.setShader(paint, getDrawable(), w, h)) {
            super.onDraw(canvas);
            return;
        }
        // rect is reused on every frame instead of allocating in onDraw.
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
