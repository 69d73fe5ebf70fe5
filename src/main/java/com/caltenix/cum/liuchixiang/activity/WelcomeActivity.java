/*
 * Routes the app at launch, or shows a four-page swipe guide. When Utils.getFirstStart returns
 * true, onCreate picks the next screen from stored tokens and finishes without setting a layout.
 * Otherwise initData builds the pages, initView hands them to the ViewPager, and click leaves the
 * guide for login.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.NewRegisterAct.NewRegFourthAcitivity;
import com.caltenix.cum.liuchixiang.activity.loginAct.MainLoginActivity;
import com.caltenix.cum.liuchixiang.adapter.WelcomePagerAdapter;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.view.WelcomeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 */

public class WelcomeActivity extends BaseActivity implements WelcomeView {
    private ViewPager mViewPager;
    private WelcomePagerAdapter mAdapter;
    /**
     * Pages in swipe order, built once in initData.
     */
    private List<View> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no "registerToken", a stored "UserToken" leads to MainActivity and an empty one to
        // login. With a "registerToken", the stored token's nickname decides: a non-empty nickname
        // leads to MainActivity, and a null token or empty nickname leads to
        // NewRegFourthAcitivity.
        if (Utils.getFirstStart(this)) {
            if (Utils.getAllInfo(this, "registerToken").isEmpty()) {
                if (!Utils.getAllInfo(this, "UserToken").isEmpty()) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(this, MainLoginActivity.class));
                    finish();
                }
            } else {
                try {
                    LoginToken.DataBean tk = Utils.getToken(this);
                    if (tk != null && !tk.getNickname().isEmpty()) {  //判断是否完善信息
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(this, NewRegFourthAcitivity.class));
                        finish();
                    }
                } catch (Exception e) {
                    // Any exception here, such as one from a null nickname, sends the user to
                    // MainActivity.
                    e.printStackTrace();
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
            }
        } else {
            setContentView(R.layout.activity_welcome);
            // initData must come first, because initView attaches mAdapter, which stays null until
            // initData builds it.
            initData();
            initView();
        }
    }

    @Override
    public void initView() {
        mViewPager = findViewById(R.id.viewpager_welcome);
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // Three full-screen images are loaded by ImageLoader from drawable resources, then an
        // inflated last page with its own image is added. The adapter shows the pages in list
        // order.
        list = new ArrayList<>();
        ImageView firstPage = new ImageView(WelcomeActivity.this);
        firstPage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage("drawable://2131165602", firstPage, MyApplication.optionsPicture);

        list.add(firstPage);

        ImageView secondPage = new ImageView(WelcomeActivity.this);
        secondPage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage("drawable://2131165604", secondPage, MyApplication.optionsPicture);

        list.add(secondPage);

        ImageView thirdPage = new ImageView(WelcomeActivity.this);
        thirdPage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage("drawable://2131165603", thirdPage, MyApplication.optionsPicture);
        list.add(thirdPage);

        View lastPage = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.welcome_threepage, null);
        ImageView btnPage = lastPage.findViewById(R.id.img);
        ImageLoader.getInstance().displayImage("drawable://2131165601", btnPage, MyApplication.optionsPicture);
        list.add(lastPage);

        mAdapter = new WelcomePagerAdapter(list);
    }

    public void click(View v) {
        switch (v.getId()) {
            // Utils.setFirstStart(this, true) is called only here, before login opens and the
            // guide finishes.
            case R.id.btn__enter:
                startActivity(new Intent(this, MainLoginActivity.class));
                Utils.setFirstStart(this, true);
                finish();
                break;
        }
    }

    @Override
    public Context getMyContext() {
        return this;
    }
}
