/*
 * Draws a badge as a filled circle with its text centered and lets the user drag it with a finger.
 * A touch down records the raw screen point, and each move offsets the view by translation from
 * that point. Release or cancel always snaps the translation back to zero. Only a lift beyond
 * three times the larger side hides the view and calls the listener; a cancel never does. setText
 * hides the view whenever the text is empty.
 */
package com.caltenix.cum.liuchixiang.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caltenix.cum.liuchixiang.R;

/**
 * An unread-count badge: a red dot with its text. It can be dragged; let go far enough from its
 * place it disappears and the listener hears onFlagDismiss, otherwise it springs back.
 */
public class DraggableFlagView extends View {

    public interface OnDraggableFlagViewListener {
        void onFlagDismiss(DraggableFlagView view);
    }

    /**
     * Shared by the circle and the text. onDraw resets its color and size on every frame, so only
     * the centered alignment set in the constructor persists.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    /**
     * Raw screen coordinates of the last ACTION_DOWN. Moves are measured from here rather than
     * from view coordinates, which change as the view itself is translated.
     */
    private float downX, downY;
    private OnDraggableFlagViewListener listener;

    public DraggableFlagView(Context context) {
        this(context, null);
    }

    public DraggableFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnDraggableFlagViewListener(OnDraggableFlagViewListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        // Null is stored as "" so onDraw never draws null, and an empty text hides the badge with
        // GONE.
        this.text = text == null ? "" : text;
        setVisibility(this.text.isEmpty() ? GONE : VISIBLE);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Stops parents such as a list or pager from taking over the gesture once the drag
                // starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(event.getRawX() - downX);
                setTranslationY(event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: a 20x20 badge must end more than 60 pixels from its place, and a 40x30
                // one more than 120.
                boolean far = Math.hypot(getTranslationX(), getTranslationY()) > 3 * Math.max(getWidth(), getHeight());
                setTranslationX(0);
                setTranslationY(0);
                // A cancel springs back even when far, so only a real lift can dismiss.
                if (far && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setVisibility(GONE);
                    if (listener != null) listener.onFlagDismiss(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius fits the smaller side, and the text size below equals this radius.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.myRed));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        paint.setTextSize(r);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Subtracting half of ascent plus descent (ascent is negative) shifts the baseline so the
        // glyphs sit vertically centered.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2f, paint);
    }
}
