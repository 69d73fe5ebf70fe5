/*
 * Presenter that stores the TalkView given at construction for later use.
 */
package com.caltenix.cum.liuchixiang.presents;

import com.caltenix.cum.liuchixiang.view.TalkView;

public class TalkPres {
    private TalkView mView;

    public TalkPres(TalkView v) {
        this.mView = v;
    }
}
