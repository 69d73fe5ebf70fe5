package com.caltenix.cum.liuchixiang.others.drop;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The draggable badge of the top buttons; it behaves as DropFake, ITouchListener included.
 */
public class DropFake2 extends DropFake {

    public DropFake2(Context context) {
        super(context);
    }

    public DropFake2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
