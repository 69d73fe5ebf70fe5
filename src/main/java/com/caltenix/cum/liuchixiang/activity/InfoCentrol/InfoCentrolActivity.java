/*
 * Hosts the message centre. Three header labels switch between an about section, a message list
 * and an alert list, and the TabLayout's selected tab follows the choice. On creation the views
 * are set up first. Two independent requests then fetch the message and alert lists on io threads,
 * each with the token from the stored UserToken, and each reply is parsed on the main thread. Both
 * lists are refilled in place, because each adapter wraps its list from construction. A marker
 * beside the info entry reflects the stored NormalPushMess value and is cleared when that entry is
 * opened.
 */
package com.caltenix.cum.liuchixiang.activity.InfoCentrol;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.AlertRecyclerAdapter;
import com.caltenix.cum.liuchixiang.adapter.MessRecyclerAdapter;
import com.caltenix.cum.liuchixiang.model.AlertList;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.MessNoti;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心Activity页面
 */

public class InfoCentrolActivity extends AppCompatActivity {
    private TextView aboutMe,messNoti,alertMess;
    private RelativeLayout reAbout;
    private RecyclerView messRecycler,alertRecycler;
    private TabLayout tab;
    /**
     * messList and alertList are the same lists the two adapters display. The fetch handlers clear
     * and refill them rather than reassigning them, so the adapters keep seeing the data.
     */
    private List<MessNoti.DataBean> messList = new ArrayList<>();
    private List<AlertList.DataBeanX> alertList = new ArrayList<>();
    private MessRecyclerAdapter mMessAdapter = new MessRecyclerAdapter(messList);
    private AlertRecyclerAdapter alertAdapter = new AlertRecyclerAdapter(alertList);
    private ImageView point1;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_centrol);
        // initView runs before initData, so the recyclers already have their adapters when the
        // requests start; either way, results arrive on the main thread after onCreate.
        initView();
        initData();
    }
    public void initData(){
        getMessList();
        getAlertMess();
    }

    public void initView(){
        point1 = findViewById(R.id.point1);
        // The marker is shown only while the stored NormalPushMess value is non-empty. Opening the
        // info screen from click writes an empty value back, so the marker stays hidden until a
        // new value is stored.
        String mess = Utils.getAllInfo(InfoCentrolActivity.this,"NormalPushMess");
        if (mess.isEmpty()){
            point1.setVisibility(View.GONE);
        }else {
            point1.setVisibility(View.VISIBLE);
        }
        aboutMe = findViewById(R.id.aboutMe);
        messNoti = findViewById(R.id.messNoti);
        alertMess = findViewById(R.id.alertMess);
        reAbout = findViewById(R.id.reAbout);
        messRecycler = findViewById(R.id.messRecycler);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        messRecycler.setLayoutManager(mLayoutManager);
        messRecycler.setAdapter(mMessAdapter);

        alertRecycler = findViewById(R.id.alertRecycler);
        LinearLayoutManager mAlertLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        alertRecycler.setLayoutManager(mAlertLayoutManager);
        alertRecycler.setAdapter(alertAdapter);

        tab = findViewById(R.id.tab);
        Utils.setIndicator(tab, 34, 34);
    }
    /**
     * Each of the three tab labels turns itself black and the other two normal157, then selects
     * its tab (0 about, 1 messages, 2 alerts) and makes exactly one of reAbout, messRecycler and
     * alertRecycler visible. A new section needs all three steps kept in step.
     */
    public void click(View view){
        switch (view.getId()){
            case R.id.myFinish:
                finish();
                break;
            case R.id.linInfo:
                Intent infoI = new Intent(InfoCentrolActivity.this,InfoNewActivity.class);
                // The stored value is emptied before the new screen starts, so the marker stays
                // off when the user comes back; the visibility change below hides it at once.
                Utils.setAllInfo(InfoCentrolActivity.this,"","NormalPushMess");
                point1.setVisibility(View.GONE);
                startActivity(infoI);
                break;
            case R.id.linAct:
                Intent actI = new Intent(InfoCentrolActivity.this,ActInfoActivity.class);
                startActivity(actI);
                break;
            case R.id.messNoti:
                aboutMe.setTextColor(getResources().getColor(R.color.normal157));
                messNoti.setTextColor(getResources().getColor(R.color.black));
                alertMess.setTextColor(getResources().getColor(R.color.normal157));
                // getTabAt returns null for an index outside the tab count, so these cases need
                // the layout's TabLayout to have at least three tabs.
                tab.getTabAt(1).select();
                reAbout.setVisibility(View.GONE);
                messRecycler.setVisibility(View.VISIBLE);
                alertRecycler.setVisibility(View.GONE);
                break;
            case R.id.alertMess:
                aboutMe.setTextColor(getResources().getColor(R.color.normal157));
                messNoti.setTextColor(getResources().getColor(R.color.normal157));
                alertMess.setTextColor(getResources().getColor(R.color.black));
                tab.getTabAt(2).select();
                reAbout.setVisibility(View.GONE);
                messRecycler.setVisibility(View.GONE);
                alertRecycler.setVisibility(View.VISIBLE);
                break;
            case R.id.aboutMe:
                aboutMe.setTextColor(getResources().getColor(R.color.black));
                messNoti.setTextColor(getResources().getColor(R.color.normal157));
                alertMess.setTextColor(getResources().getColor(R.color.normal157));
                tab.getTabAt(0).select();
                reAbout.setVisibility(View.VISIBLE);
                messRecycler.setVisibility(View.GONE);
                alertRecycler.setVisibility(View.GONE);
                break;
        }

    }

    @SuppressLint("CheckResult")
    public void getMessList(){
        //得到消息提醒列表
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Gson gson = new Gson();
                OkHttp okHttp = new OkHttp();
                try {
                    // With no stored login the request is still sent, carrying an empty token
                    // string.
                    String tokens = "";
                    //获取登录appkey的token,进行联网授权
                    String loginMess = Utils.getAllInfo(InfoCentrolActivity.this,"UserToken");
                    if (!loginMess.isEmpty()) {
                        LoginToken loginToken = gson.fromJson(loginMess, LoginToken.class);
                        tokens = loginToken.getData().getToken();
                    }
                    // Only an IOException from the request or from reading the body is turned into
                    // the "s" marker.
                    emitter.onNext(okHttp.getMessList(tokens).body().string());
                } catch (IOException e) {
                    emitter.onNext("s");
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String res) throws Exception {
                        Gson gson  = new Gson();
                        try {
                            MessNoti messNoti = gson.fromJson(res,MessNoti.class);
                            // Clearing comes after parsing, so an "s" or malformed reply throws
                            // first and leaves the earlier messages on screen; the empty catch
                            // drops the error silently.
                            messList.clear();
                            messList.addAll(messNoti.getData());
                            mMessAdapter.notifyDataSetChanged();
                        }catch (Exception eds){
                        }


                    }
                });
    }

    /**
     * Follows the same flow as getMessList but calls getAlertList and fills alertList. The two
     * requests may finish in either order, since each touches only its own list and adapter.
     */
    @SuppressLint("CheckResult")
    public void getAlertMess(){
        //得到报警列表
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Gson gson = new Gson();
                OkHttp okHttp = new OkHttp();
                try {
                    String tokens = "";
                    //获取登录appkey的token,进行联网授权
                    String loginMess = Utils.getAllInfo(InfoCentrolActivity.this,"UserToken");
                    if (!loginMess.isEmpty()) {
                        LoginToken loginToken = gson.fromJson(loginMess, LoginToken.class);
                        tokens = loginToken.getData().getToken();
                    }
                    emitter.onNext(okHttp.getAlertList(tokens).body().string());
                } catch (IOException e) {
                    emitter.onNext("s");
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String res) throws Exception {
                        Gson gson  = new Gson();
                        try {
                            AlertList alertList1 = gson.fromJson(res,AlertList.class);
                            // Cleared only once the reply has parsed, so a failed fetch keeps the
                            // earlier alerts shown.
                            alertList.clear();
                            alertList.addAll(alertList1.getData());
                            alertAdapter.notifyDataSetChanged();
                        }catch (Exception eds){
                        }


                    }
                });
    }

    /**
     * 当Activity回到前台时被调用
     */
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


}
