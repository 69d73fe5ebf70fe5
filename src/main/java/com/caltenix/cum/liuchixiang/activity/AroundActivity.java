/*
 * Shows a list of entries fetched by getMoodType, together with their count, and closes when the
 * myFinish view is tapped. initView sets up the RecyclerView and finds the count label. initData
 * then attaches the adapter built over hotArounds and starts the load, and the response refills
 * that list in place.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.AroundHotRecyclerAdapter;
import com.caltenix.cum.liuchixiang.model.Arounds;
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

public class AroundActivity extends AppCompatActivity {

    private RecyclerView hotAroundView;
    private TextView hotAroundNum;
    /**
     * Owned by hotAdapter from construction, so it is refreshed with clear and addAll rather than
     * by assigning a new list.
     */
    private List<Arounds.DataBean> hotArounds = new ArrayList<>();
    private AroundHotRecyclerAdapter hotAdapter = new AroundHotRecyclerAdapter(hotArounds);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around);
        initView();
        initData();
    }

    public void initView() {
        hotAroundView = findViewById(R.id.hotAround);
        hotAroundNum = findViewById(R.id.hotAroundNum);
        hotAroundView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Turns off the RecyclerView's own nested scrolling, so it does not take part in nested
        // scroll handling with its parent.
        hotAroundView.setNestedScrollingEnabled(false);
    }

    public void initData() {
        // The adapter is attached before getMoodType runs, so the notifyDataSetChanged call on the
        // main thread reaches a bound view.
        hotAroundView.setAdapter(hotAdapter);
        getMoodType();
    }

    /**
     * Only the myFinish view is handled; tapping it closes the screen.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.myFinish:
                finish();
                break;
        }
    }

    /**
     * Loads the entries on the IO thread and fills hotArounds on the main thread. The loading
     * dialog closes when a response, or the "s" that a failure emits, reaches the subscriber.
     */
    @SuppressLint("CheckResult")
    public void getMoodType() {
        // Created on the calling thread and captured by the subscriber, which closes it before
        // parsing, so a parse failure still dismisses it.
        Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(AroundActivity.this, "");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp mOkHttp = new OkHttp();
                try {
                    Gson mGson = new Gson();
                    String userToken = Utils.getAllInfo(AroundActivity.this, "UserToken");
                    // An empty saved token is sent as it is. Anything else is parsed as LoginToken
                    // JSON and its token is sent. Any exception from parsing or from the request
                    // is emitted as "s", which Gson cannot map to Arounds, so the empty catch
                    // below drops it.
                    e.onNext(mOkHttp.getMoodType("".equals(userToken) ? userToken :
                            mGson.fromJson(userToken,
                                    LoginToken.class).getData().getToken()).body().string());
                } catch (Exception e1) {
                    e.onNext("s");
                    e1.printStackTrace();
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                WeiboDialogUtils.closeDialog(loadingDialog);
                try {
                    Arounds arounds = new Gson().fromJson(s, Arounds.class);
                    // Only code 1 replaces the list. The count label changes only when the new
                    // list has entries, so an empty result leaves the previous count showing while
                    // the list empties.
                    if (arounds.getCode() == 1) {
                        hotArounds.clear();
                        hotArounds.addAll(arounds.getData());
                        if (hotArounds != null && hotArounds.size() != 0) {
                            hotAroundNum.setText(hotArounds.size() + "");
                        }
                        hotAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                }

            }
        });
    }

}
