/*
 * Shows one participant's details, passed in as the "bean" extra: avatar, nickname, real name,
 * party size and sign-up time. onCreate calls initData before initView because initView fills
 * every view from bean at once, so swapping the two calls would dereference a null field.
 */
package com.caltenix.cum.liuchixiang.activity.MyActManagerActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;
import com.caltenix.cum.liuchixiang.model.PeopleList;
import com.caltenix.cum.liuchixiang.others.CircleImageView;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PeopleDetailActivity extends AppCompatActivity {

    private PeopleList.DataBean bean;
    private CircleImageView icon;
    private TextView name;
    private TextView realName;
    private TextView peopleNum;
    private TextView time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_detail);
        initData();
        initView();
    }

    public void initView() {
        icon = findViewById(R.id.icon);
        name = findViewById(R.id.name);
        realName = findViewById(R.id.realName);
        peopleNum = findViewById(R.id.peopleNum);
        time = findViewById(R.id.time);
        Utils.loadAva(bean.getUser_img(), icon);
        name.setText(bean.getNickname());
        realName.setText("真实姓名：" + bean.getName());
        peopleNum.setText("参与人数：" + bean.getMan_num() + "人");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
        // A time of 0 shows the unrestricted label. Other values are seconds, scaled by 1000L into
        // milliseconds and formatted as year-month-day hour:minute.
        if (bean.getTime() != 0) {
            String t = sdf.format(new Date(bean.getTime() * 1000L));
            time.setText("报名时间：" + t);
        }else {
            time.setText("报名时间：不限");
        }
    }

    public void initData() {
        bean = getBean();
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.myFinish:
                finish();
                break;
        }
    }

    public PeopleList.DataBean getBean() {
        // Returns null when the extra is absent, and initView then throws on its first bean
        // access.
        return (PeopleList.DataBean) getIntent().getSerializableExtra("bean");
    }

    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // The token refresh runs each time this screen resumes, alongside the paired StatService
        // calls.
        BaseActivity.refreshToken(this);
    }

    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
