package com.caltenix.cum.liuchixiang.others;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The team member grid: measured fully expanded like MyGridView.
 */
public class TeamInfoGridView extends MyGridView {

    public TeamInfoGridView(Context context) {
        super(context);
    }

    public TeamInfoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
