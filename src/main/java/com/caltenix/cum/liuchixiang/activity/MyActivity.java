package com.caltenix.cum.liuchixiang.activity;

import android.os.Bundle;

import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.fragment.MyFragment;

/**
 * The "me" page on a screen of its own.
 */
public class MyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        // After a restore the fragment manager brings the page back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.myContent, MyFragment.newInstance()).commit();
        }
    }
}
