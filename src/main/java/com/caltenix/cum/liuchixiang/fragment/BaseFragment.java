package com.caltenix.cum.liuchixiang.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the main screen's pages (HomeFragment, TalkFragment, NewTalkFragment,
 * MyFragment, NewHomeFragment); each page supplies its own views and data.
 */
public abstract class BaseFragment extends Fragment {
}
