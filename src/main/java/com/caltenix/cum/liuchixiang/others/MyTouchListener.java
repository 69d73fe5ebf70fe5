package com.caltenix.cum.liuchixiang.others;

import android.view.MotionEvent;

/**
 * Receives the touch events the host activity forwards from dispatchTouchEvent.
 */
public interface MyTouchListener {
    void onTouchEvent(MotionEvent event);
}
