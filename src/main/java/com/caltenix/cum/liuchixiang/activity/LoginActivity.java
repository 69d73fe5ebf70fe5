/*
 * Login screen that extends BaseActivity and implements LoginView, creating a LoginPres with
 * itself as the view. It hosts a NoMoveViewPager whose adapter gets a fragment list. The btn
 * button opens MyActivity with a slide transition, and myFinish closes the screen.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.MainViewPagerAdapter;
import com.caltenix.cum.liuchixiang.others.NoMoveViewPager;
import com.caltenix.cum.liuchixiang.presents.LoginPres;
import com.caltenix.cum.liuchixiang.view.LoginView;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements LoginView {

    private LoginPres mPres;
    private NoMoveViewPager basePager;
    private MainViewPagerAdapter basePagerAdapter;
    private List<Fragment> listFrg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Created before initView, with this activity passed as the LoginView, which lets the
        // presenter reach getMyContext().
        mPres = new LoginPres(this);
        initView();
        initData();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // The list starts empty and this class adds no fragments, so the pager's pages depend on
        // whatever else fills listFrg.
        listFrg = new ArrayList<>();
        basePagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(),listFrg);
        basePager = findViewById(R.id.basePager);
        basePager.setAdapter(basePagerAdapter);
    }

    public void click(View view){
        switch (view.getId()){
            case R.id.btn:
                in();
                break;
            case R.id.myFinish:
                finish();
                break;
        }
    }

    public void in() {
        startActivity(new Intent(this, MyActivity.class));
        // Must follow startActivity directly to apply the slide animations to that transition.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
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

    /**
     * Gives the presenter the activity as its Context.
     */
    @Override
    public Context getMyContext() {
        return this;
    }
}
