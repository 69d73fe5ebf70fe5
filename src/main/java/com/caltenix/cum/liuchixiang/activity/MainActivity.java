package com.caltenix.cum.liuchixiang.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.MainViewPagerAdapter;
import com.caltenix.cum.liuchixiang.fragment.HomeFragment;
import com.caltenix.cum.liuchixiang.fragment.MyFragment;
import com.caltenix.cum.liuchixiang.fragment.NewTalkFragment;
import com.caltenix.cum.liuchixiang.fragment.TalkFragment;
import com.caltenix.cum.liuchixiang.others.MyTouchListener;
import com.caltenix.cum.liuchixiang.others.NoMoveViewPager;
import com.caltenix.cum.liuchixiang.presents.MainPres;
import com.caltenix.cum.liuchixiang.view.MainView;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: four pages (首页 HomeFragment, 邻里 TalkFragment, 消息 NewTalkFragment, 我的
 * MyFragment) in a pager that only the bottom bar switches.
 */
public class MainActivity extends BaseActivity implements MainView {
    /**
     * Set true after a login or logout; each page reloads on its next resume and clears its flag
     * (one: home, threeSon/threeSon1: the talk pages, four: me). twoFresh is read by no page.
     */
    public static boolean oneFresh, twoFresh, threeSonFresh, threeSonFresh1, fourFresh;

    private MainPres mPres;
    private NoMoveViewPager mainPager;
    private MainViewPagerAdapter mAdapter;
    private List<Fragment> listFrg = new ArrayList<>();
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mPres = new MainPres(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        listFrg.add(HomeFragment.newInstance());
        listFrg.add(TalkFragment.newInstance());
        listFrg.add(NewTalkFragment.newInstance());
        listFrg.add(MyFragment.newInstance());
        mAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), listFrg);
        mainPager = findViewById(R.id.mainPager);
        mainPager.setAdapter(mAdapter);
        tabs = new TextView[]{findViewById(R.id.tabHome), findViewById(R.id.tabTalk),
                findViewById(R.id.tabMess), findViewById(R.id.tabMy)};
        selectTab(0);
    }

    @Override
    public void initData() {
        mPres.getMainData();
    }

    public void click(View view) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i].getId() == view.getId()) {
                selectTab(i);
            }
        }
    }

    public void selectTab(int index) {
        mainPager.setCurrentItem(index, false);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.normalBlue : R.color.normal157));
        }
    }

    /**
     * The current page gets every touch first when it listens for them (TalkFragment passes them
     * on to TalkSonFragment's gesture detector); the views handle them as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mAdapter != null) {
            Fragment current = mAdapter.getFragment(mainPager.getCurrentItem());
            if (current instanceof MyTouchListener) {
                ((MyTouchListener) current).onTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public Context getMyContext() {
        return this;
    }
}
