package com.caltenix.cum.liuchixiang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of fragments from the list the caller keeps. getFragment gives the instance the pager
 * really shows (after a restore that may be another one than the list entry), or null while the
 * page has not been created yet.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;
    private SparseArray<Fragment> created = new SparseArray<>();

    public MainViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        created.put(position, fragment);
        return fragment;
    }

    public Fragment getFragment(int position) {
        return created.get(position);
    }
}
