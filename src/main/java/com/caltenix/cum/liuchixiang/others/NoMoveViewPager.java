/*
 * Disables finger paging by refusing every touch. It never intercepts, so child views still get
 * their events, and its own handler consumes none.
 */
package com.caltenix.cum.liuchixiang.others;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes; pages change only through setCurrentItem.
 */
public class NoMoveViewPager extends ViewPager {

    public NoMoveViewPager(Context context) {
        super(context);
    }

    public NoMoveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets taps reach the page's children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Nothing is consumed, so drags never scroll pages.
        return false;
    }
}
