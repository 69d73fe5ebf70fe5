/*
 * Shows a read-only preview of an activity post from the extras of the Intent that started it:
 * header image, theme, address, pay and headcount labels, a date range, and a vertical list of
 * MyActAdd items taken from "contentList". The author row is filled from the "UserToken" JSON that
 * Utils keeps. onCreate must run initView before initData, because initData writes into the views
 * that initView looks up. The myFinish and next buttons each close the screen with a different
 * result code, so the caller can tell them apart. onResume and onPause report to the statistics
 * service, and onResume also refreshes the token.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.MyActDetailAdapter;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.MyActAdd;
import com.caltenix.cum.liuchixiang.others.CircleImageView;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PushActDetailActivity extends AppCompatActivity {

    private Button follow;
    private CircleImageView icon;
    private TextView name;
    private TextView fan;
    private TextView actNum;
    private TextView title;
    private TextView timeText;
    private TextView visNum;
    private TextView addressText;
    private TextView payText;
    private TextView peopleText;
    private RecyclerView recyDetail;
    private ImageView titleImg;

    /**
     * Filled in place by initView rather than replaced; the adapter built from it is then told to
     * redraw.
     */
    private List<MyActAdd> list = new ArrayList<>();
    private MyActDetailAdapter mAdapter = new MyActDetailAdapter(list);

    /**
     * Result code set when next closes the screen; it is public and static so the caller can
     * compare it with the resultCode it receives.
     */
    public static int turnOther = 3760;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_act_detail);
        initView();
        initData();
    }

    public void initView() {

        titleImg = findViewById(R.id.titleImg);
        visNum = findViewById(R.id.visNum);
        title = findViewById(R.id.title);
        timeText = findViewById(R.id.timeText);
        addressText = findViewById(R.id.addressText);
        payText = findViewById(R.id.payText);
        peopleText = findViewById(R.id.peopleText);
        name = findViewById(R.id.name);
        fan = findViewById(R.id.fan);
        actNum = findViewById(R.id.actNum);
        icon = findViewById(R.id.icon);
        follow = findViewById(R.id.follow);
        recyDetail = findViewById(R.id.recyDetail);

        // Vertical and not reversed, so the items show top to bottom in the order they arrive.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyDetail.setLayoutManager(manager);

        // The caller must put a Serializable List of MyActAdd under "contentList", and the cast is
        // unchecked. Clearing first keeps a repeat call from doubling the entries.
        list.clear();
        list.addAll((List<MyActAdd>)getIntent().getSerializableExtra("contentList"));

        recyDetail.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    public void initData() {

        Intent intent = getIntent();

        Utils.loadImg(intent.getStringExtra("img"),titleImg);
        title.setText(intent.getStringExtra("theme"));

        addressText.setText(intent.getStringExtra("address"));

        // The constant comes first, so a missing extra compares as null and gets the 收费 label. "0"
        // shows 免费, while "15" shows 收费.
        if ("0".equals(intent.getStringExtra("pay"))) {
            payText.setText("免费");
        }
        else {
            payText.setText("收费");
        }

        // "0" means no limit and shows 不限. Any other value, for example "30", is shown as sent,
        // and a missing extra gives an empty label.
        if ("0".equals(intent.getStringExtra("people"))) {
            peopleText.setText("不限");
        }
        else {
            peopleText.setText(intent.getStringExtra("people"));
        }

        // Start and end come in epoch seconds; a missing one is 0, the epoch. Only month and day
        // are compared, so 03月05日 09:00 to 03月05日 18:00 shows "03月05日 09:00-18:00", while a
        // span ending on 03月07日 shows "03月05日-03月07日".
        long startTime = intent.getLongExtra("start",0) * 1000L;
        long endTime = intent.getLongExtra("end",0) * 1000L;
        // Both formatters use the device's default time zone and locale, so the same seconds can
        // land on a different day on another device.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
        String  data1 = simpleDateFormat.format(new Date(startTime));
        String  data2 = simpleDateFormat.format(new Date(endTime));
        if (data1.equals(data2)) {
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm");
            String timeConnent = simpleDateFormat2.format(new Date(startTime)) + "-" + simpleDateFormat2.format(new Date(endTime));
            timeText.setText(data1 + " " +timeConnent);
        }
        else {
            timeText.setText(data1 + "-" + data2);
        }

        // Any exception while reading or parsing the stored token is swallowed and leaves the
        // author row as laid out. An empty token skips the row too.
        try {
            String tokenJson = Utils.getAllInfo(this,"UserToken");
            if (!TextUtils.isEmpty(tokenJson)) {

                Gson gson = new Gson();
                LoginToken loginToken = gson.fromJson(tokenJson,LoginToken.class);

                Utils.loadImg(loginToken.getData().getUser_img(),icon);
                name.setText(loginToken.getData().getNickname());
                // Each count follows a fixed label and a space, for example "粉丝 12".
                fan.setText("粉丝 " + loginToken.getData().getFollow());
                actNum.setText("活动 " + loginToken.getData().getActive());
            }
        }catch (Exception e) {

        }
    }

    public void getIntentModel() {
        Intent intent = getIntent();

        String theme = intent.getStringExtra("theme");
        String pay = intent.getStringExtra("pay");
        String people = intent.getStringExtra("people");
        String type = intent.getStringExtra("type");
        String location = intent.getStringExtra("location");
        String address = intent.getStringExtra("address");
        long start = intent.getLongExtra("start",0);
        long end = intent.getLongExtra("end",0);
        String img = intent.getStringExtra("img");
    }

    /**
     * Dispatches by view id: myFinish returns 3761 and next returns turnOther, each then closing
     * the screen; other ids do nothing.
     */
    public void click(View view) {

        switch (view.getId()) {
            case R.id.myFinish:
                setResult(3761);
                this.finish();
                break;
            case R.id.next:
                setResult(turnOther);
                this.finish();
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        //百度统计
        StatService.onResume(this);
        //token过期刷新
        BaseActivity.refreshToken(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //百度统计
        StatService.onPause(this);
    }
}
