/*
 * Spots a mostly sideways drag on a row in onInterceptTouchEvent, then moves that row itself in
 * onTouchEvent, so the list does not scroll during that gesture. The state shared by the two
 * methods (downX, downY, swipeView, swiping) is reset on each ACTION_DOWN and cleared when the
 * gesture ends. The row is only translated here, never removed. Removal is left to the listener,
 * which gets the adapter position read when the finger lifts.
 */
package com.caltenix.cum.liuchixiang.others;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A RecyclerView whose rows can be swiped sideways. A row dragged past a third of the list width
 * is reported to the RemoveListener with the direction and adapter position; the listener decides
 * whether to remove it. The row then slides back into place.
 */
public class ChatRecyclerView extends RecyclerView {

    public enum RemoveDirection {
        LEFT, RIGHT
    }

    public interface RemoveListener {
        void removeItem(RemoveDirection direction, int position);
    }

    private final int touchSlop;
    private RemoveListener removeListener;
    private View swipeView;
    private float downX, downY;
    private boolean swiping;

    public ChatRecyclerView(Context context) {
        this(context, null);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            swiping = false;
            // swipeView is null when the press lands between rows or below the last one, which
            // turns swiping off for the whole gesture.
            swipeView = findChildViewUnder(e.getX(), e.getY());
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && swipeView != null && !swiping) {
            float dx = e.getX() - downX, dy = e.getY() - downY;
            // A swipe needs more than the touch slop sideways and more than twice as much sideways
            // as vertical movement. With a slop of 16, dx=30 and dy=10 starts a swipe, while dx=30
            // and dy=20 leaves the gesture to normal scrolling.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
                swiping = true;
                // Returning true makes the rest of this gesture arrive at onTouchEvent, where
                // swiping bypasses the normal scroll handling.
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!swiping || swipeView == null) return super.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                swipeView.setTranslationX(e.getX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = e.getX() - downX;
                View view = swipeView;
                // The state is cleared before the listener runs, so the gesture counts as finished
                // even if the listener changes the adapter.
                swipeView = null;
                swiping = false;
                view.animate().translationX(0).setDuration(150).start();
                int position = getChildAdapterPosition(view);
                // Only a release counts; a cancel always just snaps back. On a 900 px wide list
                // the drag must exceed 300 px: dx=-350 reports LEFT and dx=350 reports RIGHT.
                if (e.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f
                        && position != NO_POSITION && removeListener != null) {
                    removeListener.removeItem(dx < 0 ? RemoveDirection.LEFT : RemoveDirection.RIGHT, position);
                }
                return true;
        }
        // Other actions during a swipe, such as a second pointer, are consumed without effect.
        return true;
    }
}
