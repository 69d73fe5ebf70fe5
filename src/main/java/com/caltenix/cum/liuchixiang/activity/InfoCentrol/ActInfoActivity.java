/*
 * Shows the activity notice list. On creation it reads the stored UserToken, fetches the notice
 * JSON on an io thread and parses the reply on the main thread into list, which the adapter has
 * wrapped since construction. A loading dialog opens before the request and closes whichever way
 * parsing ends. With no stored token no request is made and the marker string "s" is emitted
 * instead, as it also is when the request or the token parse throws. The resume and pause hooks
 * forward to StatService.
 */
package com.caltenix.cum.liuchixiang.activity.InfoCentrol;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.InfoActListAdapter;
import com.caltenix.cum.liuchixiang.model.Info_act;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.WeiboDialogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ActInfoActivity extends AppCompatActivity {
    private RecyclerView recyInfoAct;
    private List<Info_act.DataBean> list = new ArrayList<>();
    /**
     * The adapter holds this same list object, so fetched rows reach the screen by adding to list
     * and calling notifyDataSetChanged; assigning a new list here would cut the adapter off from
     * later results.
     */
    private InfoActListAdapter mAdapter = new InfoActListAdapter(list);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_info);
        // The fetch starts before the views are looked up. This works because the adapter already
        // exists and the result is delivered on the main thread, after onCreate has returned.
        initData();
        initView();
    }
    public void initData(){
        getActList();
    }
    public void initView(){
        recyInfoAct = findViewById(R.id.recyInfoAct);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyInfoAct.setLayoutManager(mLayoutManager);
        recyInfoAct.setAdapter(mAdapter);
    }

    @SuppressLint("CheckResult")
    public void getActList(){
        //请求活动消息列表
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(ActInfoActivity.this, "请求中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttp okHttp = new OkHttp();
                Gson gson = new Gson();
                try {
                    String loginMess = Utils.getAllInfo(ActInfoActivity.this,"UserToken");
                    if (!loginMess.isEmpty()) {
                        final LoginToken loginToken = gson.fromJson(loginMess, LoginToken.class);
                        emitter.onNext(okHttp.getJian(loginToken.getData().getToken(), "https://www.service.example/api3/user/notice_hd").body().string());
                    } else {
                        // The "s" marker is not a JSON object, so Gson throws on it below and the
                        // catch branch only closes the dialog, leaving the list as it was.
                        emitter.onNext("s");
                    }
                } catch (Exception e) {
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
                            Info_act act = gson.fromJson(res,Info_act.class);
                            // Entries are appended, not replaced. getActList is called only from
                            // initData, which runs once from onCreate, so the list starts empty.
                            list.addAll(act.getData());
                            mAdapter.notifyDataSetChanged();
                            if (loadingDialog != null) {
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }
                        }catch (Exception eds){
                            if (loadingDialog != null) {
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }
                        }


                    }
                });
    }


    /**
     * Dispatches on the clicked view's id; only myFinish is handled, and it closes this screen.
     */
    public void click(View view){
        switch (view.getId()){
            case R.id.myFinish:
                finish();
                break;
        }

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
