/*
 * Settings menu in which the three rows, reAgree, reComment and reFollow, all open
 * NotifySettingActivity, and myFinish closes the screen. Each resume reports the page to
 * StatService and calls BaseActivity.refreshToken for this activity.
 */
package com.caltenix.cum.liuchixiang.activity.SettingGroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;

public class InfoSettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_setting);
    }

    public void click(View view){
        switch (view.getId()){
            case R.id.myFinish:
                finish();
                break;
            case R.id.reAgree:
                // None of the three rows adds an extra, so NotifySettingActivity cannot tell which
                // one was tapped.
                startActivity(new Intent(InfoSettingActivity.this,NotifySettingActivity.class));
                break;
            case R.id.reComment:
                startActivity(new Intent(InfoSettingActivity.this,NotifySettingActivity.class));
                break;
            case R.id.reFollow:
                startActivity(new Intent(InfoSettingActivity.this,NotifySettingActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // This runs on every resume, including when the user comes back from
        // NotifySettingActivity.
        BaseActivity.refreshToken(InfoSettingActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
