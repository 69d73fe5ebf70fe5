/*
 * Shows the notice list and lets the user reload it. The first load runs from onCreate, and
 * tapping textRefresh shows a loading text and calls initData again with nova set. Each load reads
 * the stored UserToken and requests the notice JSON on an io thread, using an empty token if none
 * is stored. The reply is parsed on the main thread into list, which the adapter wraps from
 * construction. On a refresh the label is set to 没有更早消息 whether or not the reply parsed.
 */
package com.caltenix.cum.liuchixiang.activity.InfoCentrol;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.InfoNewsListAdapter;
import com.caltenix.cum.liuchixiang.model.InfoNes;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class InfoNewActivity extends AppCompatActivity {

    private RecyclerView recyInfo;
    private List<InfoNes.DataBean> list = new ArrayList<>();
    private TextView textRefresh;
    /**
     * The adapter and the list share one instance; each load refills the list in place so the
     * adapter sees the change.
     */
    private InfoNewsListAdapter mAdapter = new InfoNewsListAdapter(list);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_new);
        initView();
        initData(false);

    }
    public void initView(){
        recyInfo = findViewById(R.id.infoNews);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyInfo.setLayoutManager(mLayoutManager);
        recyInfo.setAdapter(mAdapter);
        textRefresh = findViewById(R.id.textRefresh);
        recyInfo.setNestedScrollingEnabled(false);
    }
    @SuppressLint("CheckResult")
    public void initData(final boolean nova){

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Gson gson = new Gson();
                OkHttp okHttp = new OkHttp();
                try {
                    String tokens = "";
                    //获取登录appkey的token,进行联网授权
                    String loginMess = Utils.getAllInfo(InfoNewActivity.this,"UserToken");
                    if (!loginMess.isEmpty()) {
                        LoginToken loginToken = gson.fromJson(loginMess, LoginToken.class);
                        tokens = loginToken.getData().getToken();
                    }
                    // The request goes out even when tokens is still empty.
                    emitter.onNext(okHttp.getJian(tokens,"https://www.service.example/api3/user/notice").body().string());
                } catch (Exception e) {
                    // 提示文字由主线程的订阅者更新
                    emitter.onNext("s");
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String res) throws Exception {
                        try {
                            Gson gson = new Gson();
                            InfoNes infoNes = gson.fromJson(res, InfoNes.class);
                            // The list is cleared once the reply has parsed, so each load replaces
                            // the earlier entries and a failed one leaves them shown.
                            list.clear();
                            list.addAll(infoNes.getData());
                            mAdapter.notifyDataSetChanged();
                            if (nova){
                                textRefresh.setText("没有更早消息");
                            }

                        }catch (Exception eds){
                            // After a parse failure the list keeps its earlier rows and notifying
                            // redraws them unchanged. A refresh still has its label replaced, so
                            // it does not stay on the loading text.
                            mAdapter.notifyDataSetChanged();
                            if (nova){
                                textRefresh.setText("没有更早消息");
                            }

                        }

                    }
                });
    }

    public void click(View view){
        switch (view.getId()){
            case R.id.myFinish:
                finish();
                break;
            case R.id.textRefresh:
                // The loading text is set here on the main thread. Because nova is true, the
                // result handler overwrites it whether parsing succeeds or fails.
                textRefresh.setText("加载中...");
                initData(true);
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
