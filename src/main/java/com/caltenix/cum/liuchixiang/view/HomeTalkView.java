package com.caltenix.cum.liuchixiang.view;

import android.view.View;

/**
 * Callback for a list row tap: the clicked view and its row.
 */
public interface HomeTalkView {
    /**
     *  列表项点击事件
     * @param v
     * @param position
     */
    void showPopup(View v, int position);
}
