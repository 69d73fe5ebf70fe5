/*
 * Presenter that keeps the HomeFrgView passed to its constructor for later calls.
 */
package com.caltenix.cum.liuchixiang.presents;

import com.caltenix.cum.liuchixiang.view.HomeFrgView;

public class HomeFrgPres {
    private HomeFrgView mView;
    public HomeFrgPres(HomeFrgView v) {
        mView = v;
    }
}
