/*
 * Shows one activity the user created, passed in as the "detail" extra, and lets the user suspend
 * or resume it with a switch. initView reads that bean, sets the switch from its suspend flag,
 * fills the text fields and attaches the switch listener. Each toggle calls switchAct, which sends
 * the request on an IO thread. On the main thread it then sets the switch to the requested
 * position on code 1, or to the other position otherwise. A tap on the participant count opens
 * JoinListActivity for the same activity id.
 */
package com.caltenix.cum.liuchixiang.activity.MyActManagerActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;
import com.caltenix.cum.liuchixiang.model.ActList;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.SwitchView;
import com.caltenix.cum.liuchixiang.others.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyCreateActActivity extends AppCompatActivity {

    private ActList.DataBean bean;
    private TextView title;
    private TextView location;
    private TextView time;
    private TextView pay;
    private ImageView actImg;
    private TextView peopleNum;
    private ImageView i_load_push;
    private SwitchView switchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_create_act);
        initView();
        initData();
    }

    public void initView() {
        // The extra must be present: the lines below dereference bean with no null check, so
        // starting this screen without "detail" throws.
        bean = (ActList.DataBean) getIntent().getSerializableExtra("detail");
        title = findViewById(R.id.title);
        location = findViewById(R.id.location);
        time = findViewById(R.id.time);
        pay = findViewById(R.id.pay);
        actImg = findViewById(R.id.actImg);
        peopleNum = findViewById(R.id.peopleNum);
        i_load_push = findViewById(R.id.i_load_push);
        switchView = findViewById(R.id.switchView);
        // A suspend value of 0 means the activity is open, so the switch starts on; any other
        // value starts it off.
        if (bean.getSuspend() == 0) {
            switchView.setOpened(true);
        }else {
            switchView.setOpened(false);
        }
        setData();
        initSwitchView();
    }


    public void initData() {

    }

    public void initSwitchView(){
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // Turning on sends type 0, matching suspend 0 meaning open.
                switchAct(0);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                // States 3 and 4 both count as ended: closing is refused with a toast and no
                // request is sent.
                if (bean.getState() == 4 || bean.getState() == 3) {
                    Toast.makeText(MyCreateActActivity.this, "活动已结束", Toast.LENGTH_SHORT).show();
                }else {
                    switchAct(1);
                }
            }
        });
    }

    public void setData() {
        Utils.loadImg(bean.getTitle_img(), actImg);
        title.setText(bean.getTitle());
        location.setText(bean.getAddress_details());
        SimpleDateFormat sdfStart = new SimpleDateFormat("MM月dd日");
        // Times are in seconds; multiplying by 1000L makes the product a long before Date receives
        // milliseconds, so a value like 1,700,000,000 cannot overflow int.
        String start = sdfStart.format(new Date(bean.getTime_start() * 1000L));
        String end = sdfStart.format(new Date(bean.getTime_end() * 1000L));
        // When both ends fall on the same month and day, for example 09:00 to 11:30, the text is
        // that day plus "09:00-11:30". Otherwise only the two days are shown.
        if (start.equals(end)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            time.setText(start + " " + sdf.format(new Date(bean.getTime_start() * 1000L)) + "-" + sdf.format(new Date(bean.getTime_end() * 1000L)));
        }else {
            time.setText(start + "-" + end);
        }
        // A fee of 0 gets the free label; every other value, negatives included, gets the paid
        // label.
        if (bean.getFei() == 0) {
            pay.setText("免费");
        }else {
            pay.setText("收费");
        }
        peopleNum.setText(bean.getEnroll_num() + "");
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.myFinish:
                finish();
                break;
            case R.id.rePeopleNum:
                Intent intent = new Intent(MyCreateActActivity.this, JoinListActivity.class);
                // JoinListActivity receives the activity id under the key "id".
                intent.putExtra("id", bean.getId());
                startActivity(intent);
                break;
        }
    }
    /**
     * Sends the switch request for type (0 opens, 1 closes) while the i_load_push animation plays.
     * The animation is started here and stopped in the result handler before parsing, so it ends
     * even when parsing fails.
     */
    @SuppressLint("CheckResult")
    public void switchAct(final int type) {
        i_load_push.setVisibility(View.VISIBLE);
        ((AnimationDrawable) i_load_push.getBackground()).start();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                Gson gson = new Gson();
                OkHttp http = new OkHttp();
                try {
                    String str = Utils.getAllInfo(MyCreateActActivity.this, "UserToken");
                    // An empty stored token skips the request and emits the non-JSON value "s",
                    // the same value an IOException produces.
                    if (!str.isEmpty()) {
                        LoginToken loginToken = gson.fromJson(str, LoginToken.class);
                        e.onNext(http.actSwitch(loginToken.getData().getToken(), type + "", bean.getId() + "").body().string());
                    }else {
                        e.onNext("s");
                    }
                } catch (IOException e1) {
                    // Only IOException is caught here; other exceptions thrown inside subscribe
                    // are not turned into "s".
                    e.onNext("s");
                    e1.printStackTrace();
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                try {
                    i_load_push.setVisibility(View.GONE);
                    ((AnimationDrawable) i_load_push.getBackground()).stop();
                    // If parsing throws, as it does for "s", the catch below is empty: no
                    // toggleSwitch call and no toast, though the animation is already hidden.
                    Gson gson = new Gson();
                    ValidateInfo validateInfo = gson.fromJson(s, ValidateInfo.class);
                    // Code 1 means success: the switch moves to the requested position, closed for
                    // type 1 and open for type 0.
                    if (validateInfo.getCode() == 1) {
                        if (type == 1) {
                            switchView.toggleSwitch(false);
                        }else {
                            switchView.toggleSwitch(true);
                        }
                    }else {
                        // Any other code sets the switch opposite to the request, so a failed
                        // close (type 1) leaves it open, and a toast reports the failure.
                        if (type == 1) {
                            switchView.toggleSwitch(true);
                            Toast.makeText(MyCreateActActivity.this, "关闭失败", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(MyCreateActActivity.this, "开启失败", Toast.LENGTH_SHORT).show();
                            switchView.toggleSwitch(false);
                        }
                    }
                } catch (Exception ee) {

                }
            }
        });
    }

    protected void onResume() {
        super.onResume();
        // StatService page tracking pairs with onPause; the token refresh runs each time this
        // screen resumes.
        StatService.onResume(this);
        BaseActivity.refreshToken(this);
    }

    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
