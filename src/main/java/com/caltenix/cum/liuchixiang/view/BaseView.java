/*
 * Shared screen contract: set up widgets, load data, and supply a Context to presenters.
 */
package com.caltenix.cum.liuchixiang.view;

import android.content.Context;

public interface BaseView {

    void initView();

    void initData();

    Context getMyContext();
}
