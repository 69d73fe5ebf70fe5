/*
 * Shows the people list for the activity whose id came in the launching intent, fetched from the
 * server with the stored user token. getPeople sends the request on an io thread and refills
 * listPeople on the main thread. The first load shows a loading dialog, while pull-to-refresh
 * reloads without one. Load-more only stops the indicators, because each reply replaces the whole
 * list.
 */
package com.caltenix.cum.liuchixiang.activity.MyActManagerActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;
import com.caltenix.cum.liuchixiang.adapter.ActPeopleAdapter;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.PeopleList;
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

public class JoinListActivity extends AppCompatActivity {


    private RecyclerView peopleList;
    private List<PeopleList.DataBean> listPeople = new ArrayList<>();
    /**
     * The adapter is built with listPeople itself, which getPeople clears and refills rather than
     * reassigning, so listPeople stays the object the adapter was given.
     */
    private ActPeopleAdapter mAdapter = new ActPeopleAdapter(listPeople);
    private PullToRefreshLayout mRefresh;
    private Dialog loadingDialog;
    /**
     * Activity id from the intent extra "id", or 0 when the extra is absent; it is sent as a
     * string with every request.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_list);
        // id must be read before initData so that the first request carries it.
        id = getIntent().getIntExtra("id",0);
        initView();
        initData();
    }

    public void initView(){
        peopleList = findViewById(R.id.peopleList);
        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        peopleList.setLayoutManager(manager);
        peopleList.setAdapter(mAdapter);
        mRefresh = findViewById(R.id.refresh);
        mRefresh.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Pull-to-refresh reloads without the loading dialog; the layout's indicators are
                // stopped in getPeople's callback.
                getPeople(false);
            }

            @Override
            public void loadMore() {
                // Nothing is paged, so load-more only stops both indicators.
                mRefresh.finishLoadMore();
                mRefresh.finishRefresh();
            }
        });
    }

    public void initData(){
        getPeople(true);
    }

    public void click(View v){
        switch (v.getId()){
            case R.id.myFinish:
                finish();
                break;
        }
    }

    /**
     * refresh is true only for the first load. The dialog is then created here and closed in the
     * callback, and loadingDialog is not touched otherwise.
     */
    @SuppressLint("CheckResult")
    public void getPeople(final boolean refresh){
        if(refresh){
            loadingDialog = WeiboDialogUtils.createLoadingDialog(this,"加载中...");
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttp okHttp = new OkHttp();
                Gson gson = new Gson();
                try {
                    // The token is parsed from the stored UserToken JSON. A failure while parsing
                    // it or while sending the request is caught below.
                    emitter.onNext(okHttp.getPeopleList(gson.fromJson(Utils.getAllInfo(JoinListActivity.this, "UserToken"), LoginToken.class).getData().getToken(),
                            id+"").body().string());
                } catch (Exception e) {
                    // A non-JSON value makes the parse below fail, so the indicators stop.
                    emitter.onNext("s");
                    e.printStackTrace();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        if (refresh){
                            WeiboDialogUtils.closeDialog(loadingDialog);
                        }
                        Gson gson = new Gson();
                        // Both branches stop the refresh and load-more indicators, so neither
                        // keeps spinning after a failed reply.
                        try{
                            PeopleList list = gson.fromJson(s,PeopleList.class);
                            // The old entries are dropped and the reply's data is added, so a
                            // reload shows exactly the latest list.
                            listPeople.clear();
                            listPeople.addAll(list.getData());
                            mAdapter.notifyDataSetChanged();
                            mRefresh.finishRefresh();
                            mRefresh.finishLoadMore();
                        }catch (Exception e){
                            mAdapter.notifyDataSetChanged();
                            mRefresh.finishRefresh();
                            mRefresh.finishLoadMore();
                            Toast.makeText(JoinListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the Baidu statistics session that onPause closes, and calls
        // BaseActivity.refreshToken on every resume.
        StatService.onResume(this);
        BaseActivity.refreshToken(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
