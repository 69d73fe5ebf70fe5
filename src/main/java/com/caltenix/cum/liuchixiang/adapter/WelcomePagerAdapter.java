/*
 * Pages ready-made views: instantiateItem attaches the list's view to the pager and returns that
 * view as the page key, and destroyItem detaches it again. The views are reused as they are, never
 * re-inflated.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages that are ready-made views (the intro pages and the home banner).
 */
public class WelcomePagerAdapter extends PagerAdapter {
    private List<View> list;

    public WelcomePagerAdapter(List<View> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Each page's key is its view itself, so identity is the match.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = list.get(position);
        // The same view object goes back in each time; it must not still have a parent, which
        // destroyItem ensures by removing it.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Detaching here lets a page's view be added again when the pager comes back to that
        // position.
        container.removeView((View) object);
    }
}
