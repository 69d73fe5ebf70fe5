/*
 * Shows one of two follow lists on a tabbed screen, fetched from the server with the stored login
 * token. The starting list comes from the intent's "type" extra. Tapping either header label
 * selects the matching tab, restyles both labels, and sets the adapter's type before fetching with
 * that same type. Each fetch runs the HTTP call on an IO thread, parses the JSON on the main
 * thread, and replaces the contents of the one list shared with the adapter. Pull-to-refresh
 * reloads the current type without the loading dialog, while load-more only stops the indicators.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.MyFollowListAdapter;
import com.caltenix.cum.liuchixiang.model.FollowListModel;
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

/**
 * 我的关注列表
 */
public class MyFollowListActivity extends AppCompatActivity {

    /**
     * follow and beFollow are the two header labels; the selected one is drawn black at size 16
     * and the other in normal157 at size 14.
     */
    private TextView follow;
    private TextView beFollow;
    private TabLayout tabLine;
    private RecyclerView followList;
    private PullToRefreshLayout mRefresh;
    private Dialog loadingDialog;

    /**
     * This list is handed to the adapter at construction; the activity only clears and refills
     * this same object and then notifies the adapter, never reassigning it.
     */
    private List<FollowListModel.DataBean> list = new ArrayList<>();
    /**
     * The adapter's public type field is set to the same value passed to getFollowList, and the
     * refresh listener reads it back to know which list to reload.
     */
    private MyFollowListAdapter mAdapter = new MyFollowListAdapter(list);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow_list);

        // initView must run first, because getFollowType uses tabLine and the labels, which are
        // null until found, and selecting a tab there also fires the listener registered in
        // setListeners.
        initView();
        initData();
    }

    public void initData() {
        // A missing extra yields 0. Only 1 picks the first tab; any other value, such as 2, falls
        // to the else branch and requests type 0 rather than the value given.
        int type = getIntent().getIntExtra("type", 0);
        getFollowType(type);
    }

    public void getFollowType(int type) {
        if (type == 1) {
            // If this tab is already selected, select() does not fire onTabSelected, so the labels
            // are restyled explicitly below.
            tabLine.getTabAt(0).select();
            follow.setTextColor(getResources().getColor(R.color.black));
            follow.setTextSize(16);
            beFollow.setTextColor(getResources().getColor(R.color.normal157));
            beFollow.setTextSize(14);

            mAdapter.type = 1;
            getFollowList(1, true);
        } else {
            tabLine.getTabAt(1).select();
            beFollow.setTextColor(getResources().getColor(R.color.black));
            beFollow.setTextSize(16);
            follow.setTextColor(getResources().getColor(R.color.normal157));
            follow.setTextSize(14);

            mAdapter.type = 0;
            getFollowList(0, true);
        }
    }

    public void initView() {
        follow = findViewById(R.id.follow);
        beFollow = findViewById(R.id.beFollow);
        tabLine = findViewById(R.id.tabLine);
        followList = findViewById(R.id.followList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        followList.setLayoutManager(linearLayoutManager);
        followList.setAdapter(mAdapter);

        // This must be found before setListeners runs, since that method registers a listener on
        // it.
        mRefresh = findViewById(R.id.refresh);
        Utils.setIndicator(tabLine, 55, 55);
        setListeners();
    }

    public void setListeners() {
        mRefresh.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Reloads whichever type was last set on the adapter, without the dialog, since
                // the pull indicator already shows progress.
                getFollowList(mAdapter.type, false);
            }

            @Override
            public void loadMore() {
                // There is no paging: load-more just stops both indicators and leaves the list as
                // it is.
                mRefresh.finishRefresh();
                mRefresh.finishLoadMore();
            }
        });

        tabLine.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    follow.setTextColor(getResources().getColor(R.color.black));
                    follow.setTextSize(16);
                    beFollow.setTextColor(getResources().getColor(R.color.normal157));
                    beFollow.setTextSize(14);
                } else {
                    beFollow.setTextColor(getResources().getColor(R.color.black));
                    beFollow.setTextSize(16);
                    follow.setTextColor(getResources().getColor(R.color.normal157));
                    follow.setTextSize(14);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Dispatches on the clicked view's id, and any id other than the three handled ones does
     * nothing. The label taps mirror getFollowType: follow is type 1 on tab 0, and beFollow is
     * type 0 on tab 1.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.follow: {
                tabLine.getTabAt(0).select();
                follow.setTextColor(getResources().getColor(R.color.black));
                follow.setTextSize(16);
                beFollow.setTextColor(getResources().getColor(R.color.normal157));
                beFollow.setTextSize(14);

                mAdapter.type = 1;
                getFollowList(1, true);
                break;
            }
            case R.id.beFollow: {
                tabLine.getTabAt(1).select();
                beFollow.setTextColor(getResources().getColor(R.color.black));
                beFollow.setTextSize(16);
                follow.setTextColor(getResources().getColor(R.color.normal157));
                follow.setTextSize(14);

                mAdapter.type = 0;
                getFollowList(0, true);
                break;
            }
            case R.id.myFinish: {
                finish();
                break;
            }
        }
    }

    @SuppressLint("CheckResult")
    public void getFollowList(int type, boolean isShowDialog) {
        // Only the initial load and label taps pass true; refresh passes false and relies on the
        // pull indicator.
        if (isShowDialog)
            loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");

        // The HTTP call runs on an IO thread and the result is delivered on the main thread, where
        // the list and views are touched.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttp okHttp = new OkHttp();
                Gson gson = new Gson();

                try {
                    // The stored "UserToken" JSON is parsed as LoginToken to get the token, and
                    // type is sent as a string. Any failure, a missing token included, emits "s",
                    // which the subscriber fails to parse, so it closes the dialog and indicators.
                    emitter.onNext(okHttp.getMyFollowList(gson.fromJson(Utils.getAllInfo(MyFollowListActivity.this, "UserToken"), LoginToken.class).getData().getToken(), type + "").body().string());
                } catch (Exception e) {
                    emitter.onNext("s");
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        Gson gson = new Gson();
                        try {
                            FollowListModel followListModel = gson.fromJson(s, FollowListModel.class);
                            // Only code 1 replaces the list; any other code leaves the previous
                            // entries showing but still closes the dialog and the indicators.
                            if (followListModel.getCode() == 1) {
                                list.clear();
                                list.addAll(followListModel.getData());
                                mAdapter.notifyDataSetChanged();
                            }
                            if (loadingDialog != null)
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            mRefresh.finishRefresh();
                            mRefresh.finishLoadMore();
                        } catch (Exception e) {
                            if (loadingDialog != null)
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            list.clear();
                            mAdapter.notifyDataSetChanged();
                            mRefresh.finishRefresh();
                            mRefresh.finishLoadMore();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService page tracking, with this call paired with the onPause call below.
        StatService.onResume(this);
        // Runs on every resume, including the first one after onCreate.
        BaseActivity.refreshToken(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
