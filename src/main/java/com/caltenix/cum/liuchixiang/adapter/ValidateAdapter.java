package com.caltenix.cum.liuchixiang.adapter;

import android.view.View;

import java.util.List;

/**
 * The ready-made pages of the guided verification; they page like the intro views.
 */
public class ValidateAdapter extends WelcomePagerAdapter {

    public ValidateAdapter(List<View> list) {
        super(list);
    }
}
