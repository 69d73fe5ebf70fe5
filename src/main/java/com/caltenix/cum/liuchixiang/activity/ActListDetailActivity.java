/*
 * Shows a single activity's details in a screen that is first filled from a serialized bean passed
 * in the intent and then refreshed from the server. onCreate finds the views, then the
 * one-argument initData renders the intent bean and starts loadDetail, which runs the request on
 * an IO thread and, on the main thread, hands a successful response to the two-argument initData.
 * The field bean is kept from the intent for the whole lifetime of the screen: click handlers,
 * follow and initListMyAct all read it, and the response never replaces it. The join and follow
 * buttons store their state in their visible text, and onActivityResult and follow rewrite that
 * text.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.MyActActivity.JoinActivity;
import com.caltenix.cum.liuchixiang.activity.MyActActivity.MapLocActivity;
import com.caltenix.cum.liuchixiang.adapter.MyActDetailAdapter;
import com.caltenix.cum.liuchixiang.model.ActBean;
import com.caltenix.cum.liuchixiang.model.ActList;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.MyActAdd;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.CircleImageView;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.SelectImageView.ViewImageActivity;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.WeiboDialogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows one activity from the "detail" intent extra at once, then re-renders it from the server
 * response of loadDetail, and handles joining, following, the map and the title image.
 */
public class ActListDetailActivity extends AppCompatActivity {
    public static int turnOther = 3760;
    private TextView pushAtNow;
    private ImageView titleImg;
    private TextView visNum;
    private TextView title;
    private TextView timeText;
    private TextView addressText;
    private TextView payText;
    private TextView peopleText;
    private TextView name;
    private TextView fan;
    private TextView actNum;
    private CircleImageView icon;
    private Button follow;
    private RecyclerView recyDetail;

    /**
     * The adapter is built over this same list instance, so initListMyAct fills the list in place
     * instead of replacing it.
     */
    private List<MyActAdd> list = new ArrayList<>();
    private MyActDetailAdapter mAdapter = new MyActDetailAdapter(list);
    /**
     * Set once from the intent extra. Its id, uid, title image, coordinates and contents are used
     * by every later step, including after the server refresh.
     */
    private ActList.DataBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_act_detail);
        initView();
        // initView has to run first because initData writes into the views it looks up.
        initData();
    }

    public void initView() {
        pushAtNow = findViewById(R.id.pushAtNow);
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
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        recyDetail.setLayoutManager(layoutManager);
        recyDetail.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Turning off nested scrolling keeps the list from consuming scroll gestures itself, so it
        // moves with the surrounding layout.
        recyDetail.setNestedScrollingEnabled(false);
    }

    public void initData() {
        Intent intent = getIntent();
        // The caller must put an ActList.DataBean under "detail", because every line below reads
        // from bean.
        bean = (ActList.DataBean) intent.getSerializableExtra("detail");
        visNum.setText(bean.getBrowse() + "");
        // An is_can of 0 shows the sign-up label in normal blue, and any other value shows the
        // joined label in the faded blue. The click handler later compares the button text to
        // decide whether to open the join screen.
        if (bean.getIs_can() == 0) {
            pushAtNow.setText("立即报名");
            pushAtNow.setBackgroundColor(getResources().getColor(R.color.normalBlue));
        } else {
            pushAtNow.setText("已成功报名");
            pushAtNow.setBackgroundColor(getResources().getColor(R.color.normalBlue50));
        }

        Utils.loadImg(bean.getTitle_img(), titleImg);

        title.setText(bean.getTitle());
        addressText.setText(bean.getAddress());
        // Any nonzero fee shows "AA" here, but the server-data version of initData shows "收费" for
        // the same case.
        if (bean.getFei() == 0) {
            payText.setText("免费");
        } else {
            payText.setText("AA");
        }
        // A man_num of 0 means there is no limit on the number of participants.
        if (bean.getMan_num() == 0) {
            peopleText.setText("不限");
        } else {
            peopleText.setText(bean.getMan_num() + "");
        }

        // Times arrive in epoch seconds.
        long start = bean.getTime_start() * 1000L;
        // The L suffix makes the multiplication long, so a seconds value such as 1700000000 does
        // not overflow int when it is turned into milliseconds.
        long end = bean.getTime_end() * 1000L;
        SimpleDateFormat all = new SimpleDateFormat("MM月dd日");
        String day1 = all.format(new Date(start));
        String day2 = all.format(new Date(end));
        // When both dates fall on the same day the times are added, for example "03月05日
        // 09:00-17:30". Otherwise only the two dates are shown, as in "03月05日-03月07日". Both
        // formatters use the device's default time zone.
        if (day1.equals(day2)) {
            SimpleDateFormat only = new SimpleDateFormat("HH:mm");
            timeText.setText(day1 + " " + only.format(new Date(start)) + "-" + only.format(new Date(end)));
        } else {
            timeText.setText(day1 + "-" + day2);
        }

        // The intent's list is shown now; loadDetail later calls the two-argument initData, which
        // rebuilds it.
        initListMyAct();
        // The request is asynchronous, so the screen already shows the intent data while it loads.
        loadDetail(bean.getId());
    }

    /**
     * Created by loadDetail and closed by its subscriber on both success and failure. follow uses
     * its own local dialog instead.
     */
    private Dialog loadingDialog;

    /**
     * Splits bean's contents on the detail marker and turns each segment into one item: segments
     * containing "[Text]" become type 0, and all others become type 3. Each item's content is the
     * piece after the segment's first "]". For example, "[Text]Hello" splits into ["[Text",
     * "Hello"] and gives content "Hello", while "[X]a.png" becomes type 3 with content "a.png". An
     * empty contents string yields one type 3 item with empty content.
     */
    public void initListMyAct() {
        // Clearing first makes the second call, from the server-data initData, replace the items
        // instead of appending duplicates.
        list.clear();
        // The opening bracket is escaped so the regex matches it literally instead of starting a
        // character class; a lone "]" is already literal.
        String[] strs = bean.getContents().split("\\[ZALJ-Activity-Detail-Text-Image]");
        for (int i = 0; i < strs.length; i++) {
            if (strs[i].contains("[Text]")) {
                String[] text = strs[i].split("]");
                MyActAdd myActAdd = new MyActAdd();
                myActAdd.setType(0);
                if (text.length > 1) {
                    myActAdd.setContent(text[1]);
                } else {
                    myActAdd.setContent("");
                }
                list.add(myActAdd);
            } else {
                String[] text = strs[i].split("]");
                MyActAdd myActAdd = new MyActAdd();
                myActAdd.setType(3);
                if (text.length > 1) {
                    myActAdd.setContent(text[1]);
                } else {

                    myActAdd.setContent("");
                }
                list.add(myActAdd);
            }
        }
    }

    @SuppressLint("CheckResult")
    public void loadDetail(int id) {
        // The dialog opens before the request and is closed in both the success and the catch
        // branches of the subscriber.
        loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中。。");
        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        Gson gson = new Gson();
                        OkHttp okHttp = new OkHttp();
                        try {
                            String s = Utils.getAllInfo(ActListDetailActivity.this, "UserToken");
                            // With a stored token the request carries it; otherwise the same
                            // request is sent with an empty token.
                            if (!s.isEmpty()) {
                                LoginToken loginToken = gson.fromJson(s, LoginToken.class);
                                emitter.onNext(okHttp.actDetail(loginToken.getData().getToken(), id + "").body().string());
                            } else {
                                emitter.onNext(okHttp.actDetail("", id + "").body().string());
                            }
                        } catch (IOException e) {
                            // Emitting a value that is not JSON makes the subscriber's parse
                            // throw, and its catch branch closes the dialog.
                            emitter.onNext("s");
                            e.printStackTrace();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {

                        try {
                            Gson gson = new Gson();
                            ActBean actBean = gson.fromJson(s, ActBean.class);
                            // Only code 1 refreshes the views. Any other code just closes the
                            // dialog and leaves the intent data on screen.
                            if (actBean.getCode() == 1) {
                                initData(actBean.getData().getActivity(), actBean.getData().getUser());
                            }
                            if (loadingDialog != null) {
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }
                        } catch (Exception e) {
                            if (loadingDialog != null) {
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }
                        }
                    }
                });
    }

    /**
     * Re-renders the header from the response beans in the same way as the intent version. Here
     * is_can is compared as the string "0", a nonzero fee reads "收费", and the organizer section is
     * filled in too. It finishes by rebuilding the content list from the intent bean, not from
     * activityBean.
     */
    public void initData(ActBean.DataBean.ActivityBean activityBean, ActBean.DataBean.UserBean userBean) {
        visNum.setText(activityBean.getBrowse() + "");
        if (activityBean.getIs_can().equals("0")) {
            pushAtNow.setText("立即报名");
            pushAtNow.setBackgroundColor(getResources().getColor(R.color.normalBlue));
        } else {
            pushAtNow.setText("已成功报名");
            pushAtNow.setBackgroundColor(getResources().getColor(R.color.normalBlue50));
        }

        Utils.loadImg(activityBean.getTitle_img(), titleImg);

        title.setText(activityBean.getTitle());
        addressText.setText(activityBean.getAddress());
        if (activityBean.getFei() == 0) {
            payText.setText("免费");
        } else {
            payText.setText("收费");
        }
        if (activityBean.getMan_num() == 0) {
            peopleText.setText("不限");
        } else {
            peopleText.setText(activityBean.getMan_num() + "");
        }

        long start = activityBean.getTime_start() * 1000L;
        long end = activityBean.getTime_end() * 1000L;
        SimpleDateFormat all = new SimpleDateFormat("MM月dd日");
        String day1 = all.format(new Date(start));
        String day2 = all.format(new Date(end));
        if (day1.equals(day2)) {
            SimpleDateFormat only = new SimpleDateFormat("HH:mm");
            timeText.setText(day1 + " " + only.format(new Date(start)) + "-" + only.format(new Date(end)));
        } else {
            timeText.setText(day1 + "-" + day2);
        }

        // The organizer views are set inside a try, so a missing or incomplete userBean leaves
        // them as they were and the content list still gets rebuilt.
        try {
            Utils.loadImg(userBean.getUser_img(), icon);
            name.setText(userBean.getNickname());
            fan.setText("粉丝 " + userBean.getFollow());
            actNum.setText("活动 " + userBean.getActivity_num());
            // Only the string "0" counts as not followed. Any other value, including null, shows
            // the followed state.
            if ("0".equals(userBean.getIsfollow())) {
                follow.setSelected(false);
                follow.setText("+关注");
            } else {
                follow.setSelected(true);
                follow.setText("已关注");
            }
        } catch (Exception e) {
        }
        initListMyAct();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from JoinActivity, and a result of 1 means the join succeeded. Request 3
        // comes from OtherInfoActivity: result 1 marks the user as followed, and any other result,
        // including simply backing out, resets the button to not followed.
        if (requestCode == 1 && resultCode == 1) {
            //报名成功。修改按钮状态
            pushAtNow.setText("已成功报名");
            pushAtNow.setBackgroundColor(getResources().getColor(R.color.normalBlue50));
        } else if (requestCode == 3) {
            if (resultCode == 1) {
                follow.setText("已关注");
                follow.setSelected(true);
            } else {
                follow.setSelected(false);
                follow.setText("+关注");
            }
        }
    }

    /**
     * Dispatches clicks by view id. Every branch reads ids and URLs from the intent bean.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.reTitleImg: {
                List<String> urls = new ArrayList<>();
                urls.add(bean.getTitle_img());
                // The viewer gets a one-item list with the title image and opens at index 0.
                Intent intent = new ViewImageActivity.IntentBuilder()
                        .images(urls)
                        .initPosition(0)
                        .themeColor(getResources().getColor(R.color.img3Top))
                        .showTopBar(true)
                        .build(this);
                intent.putExtra("type", 1);
                startActivity(intent);

            }
            break;
            case R.id.reUserInfo://个人信息
            {
                Intent intent = new Intent(ActListDetailActivity.this, OtherInfoActivity.class);
                intent.putExtra("id", bean.getUid() + "");
                startActivityForResult(intent, 3);
            }
            break;
            case R.id.pushAtNow://即时报名
                // The join state comes from the button text, so onActivityResult must keep that
                // exact text in sync.
                if (pushAtNow.getText().equals("已成功报名")) {
                    //已报名
                    return;
                } else {
                    //报名
                    Intent intent = new Intent(ActListDetailActivity.this, JoinActivity.class);
                    // Passes the activity id and its participant limit, and is started for result
                    // under request code 1 so onActivityResult can mark the join.
                    intent.putExtra("hid", bean.getId());
                    intent.putExtra("num", bean.getMan_num());
                    startActivityForResult(intent, 1);
                    return;
                }
            case R.id.reAddress://地址
                // An online activity has no coordinates (location "0"): no map to show.
                if (!String.valueOf(bean.getLag_lat()).contains(",")) break;
                // lat receives the whole combined coordinate string unchanged, in the form that
                // passed the comma check above.
                Intent intent = new Intent(ActListDetailActivity.this, MapLocActivity.class);
                intent.putExtra("lat", bean.getLag_lat());
                intent.putExtra("address", bean.getAddress());
                intent.putExtra("address_details", bean.getAddress_details());
                startActivity(intent);
                break;
            case R.id.myFinish:
                finish();
                break;
            case R.id.follow:
                // The button text decides the direction: "+关注" sends type 2 (follow), and any
                // other text sends type 1 (unfollow).
                if (follow.getText().toString().equals("+关注")) {
                    //请求关注
                    follow(2);
                } else {
                    //请求取消关注
                    follow(1);
                }
        }
    }

    /**
     * Type 1 unfollows, type 2 follows. Without a stored "UserToken" nothing is sent and the
     * dialog closes.
     */
    @SuppressLint("CheckResult")
    public void follow(final int type) {
        // A local dialog, separate from the field used by loadDetail, so a follow request does not
        // interfere with a detail load.
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(ActListDetailActivity.this, "请求中...");
        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        OkHttp okHttp = new OkHttp();
                        Gson gson = new Gson();
                        try {
                            String s = Utils.getAllInfo(ActListDetailActivity.this, "UserToken");
                            // With no stored token, parsing the empty string gives null and the
                            // next line throws. The catch below then emits the placeholder value.
                            LoginToken loginToken = gson.fromJson(s, LoginToken.class);
                            emitter.onNext(okHttp.follow(loginToken.getData().getToken(), bean.getUid() + "", type + "").body().string());
                        } catch (Exception e) {
                            // emit a non-JSON value so the loading dialog still gets closed
                            emitter.onNext("s");
                            e.printStackTrace();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                        // The dialog is closed before parsing, so it disappears even when the
                        // response cannot be read.
                        if (loadingDialog != null) {
                            WeiboDialogUtils.closeDialog(loadingDialog);
                        }
                        Gson gson = new Gson();
                        try {
                            ValidateInfo validateInfo = gson.fromJson(s, ValidateInfo.class);
                            // Only code 1 changes state: it records "0" or "1" together with the
                            // organizer's uid through Utils.setAllInfo and updates the button.
                            if (validateInfo.getCode() == 1) {
                                if (type == 1) {
                                    Utils.setAllInfo(ActListDetailActivity.this, "0", bean.getUid() + "");
                                    // This path swaps the background drawable, while initData and
                                    // onActivityResult toggle the selected state instead. The next
                                    // click depends only on the text.
                                    follow.setBackground(getResources().getDrawable(R.drawable.follow_btn));
                                    follow.setText("+关注");

                                } else if (type == 2) {
                                    Utils.setAllInfo(ActListDetailActivity.this, "1", bean.getUid() + "");
                                    follow.setBackground(getResources().getDrawable(R.drawable.follow_unselected));
                                    follow.setText("已关注");

                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService.onResume and onPause are paired so that Baidu Mobile Stats can time this
        // page.
        StatService.onResume(this);
        // Runs on every return to the foreground, including after the join and profile screens
        // close.
        BaseActivity.refreshToken(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
