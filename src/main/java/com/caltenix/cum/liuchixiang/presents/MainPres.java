/*
 * Presenter that keeps the MainView passed to its constructor and exposes getMainData for callers.
 */
package com.caltenix.cum.liuchixiang.presents;

import com.caltenix.cum.liuchixiang.view.MainView;

public class MainPres {
    private MainView mView;

    public MainPres(MainView v) {
        this.mView = v;
    }

    public void getMainData() {
    }
}
