/*
 * Presenter that keeps the WelcomeView passed to its constructor for later calls.
 */
package com.caltenix.cum.liuchixiang.presents;

import com.caltenix.cum.liuchixiang.view.WelcomeView;

public class WelcomePres {
    private WelcomeView mView;

    public WelcomePres(WelcomeView v) {
        this.mView = v;
    }

}
