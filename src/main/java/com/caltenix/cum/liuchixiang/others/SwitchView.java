/*
 * Draws a pill-shaped on/off switch and turns taps into state requests. A finger lifted inside the
 * bounds calls performClick, which toggles at once when no listener is set or else asks the
 * listener to decide. The listener then settles the state by calling toggleSwitch or setOpened.
 * Both of those cancel any running animation before writing opened and fraction, so the latest
 * call sets the final position. onDraw reads only fraction, so colour and thumb follow the
 * animation frame by frame, while opened already holds the target state.
 */
package com.caltenix.cum.liuchixiang.others;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caltenix.cum.liuchixiang.R;

/**
 * An on/off switch. A tap does not change the state by itself: it asks the listener through
 * toggleToOn / toggleToOff, and the listener settles the state with toggleSwitch (animated) or
 * setOpened (immediate). Without a listener a tap toggles directly.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * The target state; toggleSwitch sets it before the animation ends, so isOpened reports the
     * new state while the thumb is still moving.
     */
    private boolean opened;
    /** Thumb position, 0 = off (left) to 1 = on (right). */
    private float fraction;
    /**
     * Kept so the next toggleSwitch or setOpened can cancel it; otherwise two animators could both
     * write fraction.
     */
    private ValueAnimator animator;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    /** Sets the state at once, without animation. */
    public void setOpened(boolean opened) {
        // Cancelling first stops a running toggleSwitch animation from overwriting fraction after
        // this call.
        if (animator != null) animator.cancel();
        this.opened = opened;
        fraction = opened ? 1f : 0f;
        invalidate();
    }

    /** Moves the switch to the given state with a short animation. */
    public void toggleSwitch(boolean open) {
        if (animator != null) animator.cancel();
        opened = open;
        // Starts from the current fraction, not from 0 or 1, so reversing mid-way continues from
        // where the thumb is. For example, at fraction 0.4 turning off animates 0.4 to 0 over the
        // full 200 ms.
        animator = ValueAnimator.ofFloat(fraction, open ? 1f : 0f).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean performClick() {
        // super.performClick runs any OnClickListener and its result is returned unchanged; the
        // state logic below runs either way.
        boolean handled = super.performClick();
        // With a listener the state is not changed here: the listener is told which way the user
        // asked and must itself call toggleSwitch or setOpened.
        if (listener == null) {
            toggleSwitch(!opened);
        } else if (opened) {
            listener.toggleToOff(this);
        } else {
            listener.toggleToOn(this);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch returns false, so the touches go on to the parent.
        if (!isEnabled()) return false;
        // Only a release inside the view's bounds counts as a tap; sliding off before lifting
        // makes nothing happen.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() <= getWidth()
                && event.getY() >= 0 && event.getY() <= getHeight()) {
            performClick();
        }
        // Returning true for every event, ACTION_DOWN included, keeps the following MOVE and UP
        // events coming to this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Default size is 50 by 30 dp, e.g. 100 by 60 px at density 2; resolveSize lets an exact
        // or smaller parent spec override it.
        setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float r = h / 2f;
        // The track changes colour at the animation's midpoint rather than blending.
        paint.setColor(ContextCompat.getColor(getContext(), fraction > 0.5f ? R.color.normalBlue : R.color.gray));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        float inset = h * 0.1f;
        // The thumb centre moves from r (left end) to w - r (right end); with w 100 and h 60, r is
        // 30 and fraction 0.5 puts it at 50.
        float cx = r + (w - 2 * r) * fraction;
        // The radius r - inset is 0.4h, leaving a band of 0.1h of track around the thumb; with h
        // 60 that is radius 24 and a 6 px band.
        canvas.drawCircle(cx, r, r - inset, paint);
    }
}
