/*
 * Shows one of three server-fetched lists on a screen with three RecyclerViews, only one visible
 * at a time. Which one is chosen by the integer type, read first from the launching Intent and
 * later changed by the tab clicks in click(). Each of getXiu, getJian and getXiao reads the stored
 * user token and fetches JSON on an io thread. Back on the main thread, it parses the JSON,
 * replaces its list's contents and notifies the matching adapter. The pull-to-refresh listener
 * switches on the same type to reload the current list without a dialog, and all three fetchers
 * share loadingDialog.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.JiancaiAdapter;
import com.caltenix.cum.liuchixiang.adapter.XiaoGongAdapter;
import com.caltenix.cum.liuchixiang.adapter.ZhuangxiuAdapter;
import com.caltenix.cum.liuchixiang.model.Jiancai_Wujin;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.Xiaogong;
import com.caltenix.cum.liuchixiang.model.ZhuangXiu;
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

public class LifeActivity extends AppCompatActivity {

    /**
     * Selects the visible list: 0 uses getXiu, 1 and 3 use getJian with different endpoints, and 2
     * uses getXiao; click() sets it so that a later pull-to-refresh reloads the list that is on
     * screen.
     */
    private int type = 0;
    /**
     * Each list is handed to its adapter when the field is initialised, so the fetchers change it
     * in place with clear() and addAll(); assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<Jiancai_Wujin.DataBean> listZhuang = new ArrayList<>();
    private List<Xiaogong.DataBean> listXiao = new ArrayList<>();
    private List<ZhuangXiu.DataBean> listXiu = new ArrayList<>();
    /**
     * Built with the still-empty lists above; rows appear only after a fetch fills a list and
     * calls notifyDataSetChanged().
     */
    private JiancaiAdapter mJianAdapter = new JiancaiAdapter(listZhuang);
    private XiaoGongAdapter mXiaoAdapter = new XiaoGongAdapter(listXiao);
    private ZhuangxiuAdapter mXiuAdapter = new ZhuangxiuAdapter(listXiu);
    /**
     * Types 1 and 3 both render in wuZhuang from listZhuang, so switching between them replaces
     * the same rows.
     */
    private RecyclerView wuZhuang,xiaoGong,zhuangxiu;
    private PullToRefreshLayout myRefresh;
    /**
     * Holds only the latest loading dialog created by a fetch with refresh=true; the fetchers
     * close it when their response is handled.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life);
        // initView must run first, because initData sets visibility on the RecyclerViews that
        // initView looks up; in the other order those fields are still null.
        initView();
        initData();
    }

    public void initData(){
        // A missing extra gives 0, so the decoration list is shown by default.
        type = getIntent().getIntExtra("type",0);
        switch (type){
            case 0:
                zhuangxiu.setVisibility(View.VISIBLE);
                wuZhuang.setVisibility(View.GONE);
                xiaoGong.setVisibility(View.GONE);
                getXiu(true);
                break;
            case 1:
                zhuangxiu.setVisibility(View.GONE);
                wuZhuang.setVisibility(View.VISIBLE);
                xiaoGong.setVisibility(View.GONE);
                getJian("https://www.backend.example/api3/activist/jiancai",true);
                break;
            case 2:
                zhuangxiu.setVisibility(View.GONE);
                wuZhuang.setVisibility(View.GONE);
                xiaoGong.setVisibility(View.VISIBLE);
                getXiao("https://www.backend.example/api3/activist/coolie",true);
                break;
            case 3:
                zhuangxiu.setVisibility(View.GONE);
                wuZhuang.setVisibility(View.VISIBLE);
                xiaoGong.setVisibility(View.GONE);
                getJian("https://www.backend.example/api3/activist/five_gole",true);
                break;
                // Any other value is shown like type 1 for the first load, but type keeps the
                // unmatched value.
                default:
                    zhuangxiu.setVisibility(View.GONE);
                    wuZhuang.setVisibility(View.VISIBLE);
                    xiaoGong.setVisibility(View.GONE);
                    getJian("https://www.backend.example/api3/activist/jiancai",true);
        }
    }

    public void initView(){
        zhuangxiu = findViewById(R.id.zhuangXiu);
        wuZhuang = findViewById(R.id.wuZhuang);
        // Three separate managers are needed because a LayoutManager can be attached to only one
        // RecyclerView at a time.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        LinearLayoutManager manager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        LinearLayoutManager manager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        wuZhuang.setLayoutManager(manager);
        wuZhuang.setAdapter(mJianAdapter);
        zhuangxiu.setLayoutManager(manager2);
        zhuangxiu.setAdapter(mXiuAdapter);
        xiaoGong = findViewById(R.id.xiaoGong);
        xiaoGong.setLayoutManager(manager1);
        xiaoGong.setAdapter(mXiaoAdapter);
        wuZhuang.setNestedScrollingEnabled(false);
        xiaoGong.setNestedScrollingEnabled(false);
        myRefresh = findViewById(R.id.myRefresh);
        myRefresh.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {

                // Passes refresh=false, so no loading dialog appears; the pull indicator is ended
                // in the fetcher's accept().
                switch (type){
                    case 0:
                        getXiu(false);
                        break;
                    case 1:
                        getJian("https://www.backend.example/api3/activist/jiancai",false);
                        break;
                    case 2:
                        getXiao("https://www.backend.example/api3/activist/coolie",false);
                        break;
                    case 3:
                        getJian("https://www.backend.example/api3/activist/five_gole",false);
                        break;
                }
            }

            @Override
            public void loadMore() {
                // No paging is done; both indicators are ended at once, so a load-more gesture
                // just stops.
                myRefresh.finishLoadMore();
                myRefresh.finishRefresh();
            }
        });
    }

    /**
     * Each tab branch sets type before fetching, shows only the matching RecyclerView and loads
     * with the dialog.
     */
    public void click(View view){
        switch (view.getId()){
            case R.id.myFinish:
                finish();
                break;
            case R.id.reJiancai:
                type = 1;
                wuZhuang.setVisibility(View.VISIBLE);
                zhuangxiu.setVisibility(View.GONE);
                xiaoGong.setVisibility(View.GONE);
                getJian("https://www.backend.example/api3/activist/jiancai",true);
                break;
            case R.id.reWujin:
                type = 3;
                wuZhuang.setVisibility(View.VISIBLE);
                zhuangxiu.setVisibility(View.GONE);
                xiaoGong.setVisibility(View.GONE);
                getJian("https://www.backend.example/api3/activist/five_gole",true);
                break;
            case R.id.reXiaogong:
                type = 2;
                xiaoGong.setVisibility(View.VISIBLE);
                zhuangxiu.setVisibility(View.GONE);
                wuZhuang.setVisibility(View.GONE);
                getXiao("https://www.backend.example/api3/activist/coolie",true);
                break;
            case R.id.reZhuangxiu:
                type = 0;
                zhuangxiu.setVisibility(View.VISIBLE);
                wuZhuang.setVisibility(View.GONE);
                xiaoGong.setVisibility(View.GONE);
                getXiu(true);
                break;
        }
    }

    /**
     * refresh=true shows a blocking loading dialog. Any dialog still held in loadingDialog is
     * closed first, so loadingDialog refers only to the newest one.
     */
    @SuppressLint("CheckResult")
    public void getXiu(final boolean refresh){
        if (refresh){
            if (loadingDialog != null){
                WeiboDialogUtils.closeDialog(loadingDialog);
            }
            loadingDialog = WeiboDialogUtils.createLoadingDialog(LifeActivity.this,"加载中。。");
        }
        // subscribe runs the blocking request on the io scheduler, and accept receives the body on
        // the main thread, where the lists, adapters and refresh layout may be touched.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                Gson gson = new Gson();
                OkHttp okHttp = new OkHttp();
                try {
                    // The token is kept as LoginToken JSON under "UserToken"; an empty stored
                    // value sends an empty token instead of parsing.
                    String info = Utils.getAllInfo(LifeActivity.this,"UserToken");
                    // Unlike getJian and getXiao, this fetcher has its endpoint fixed rather than
                    // passed in.
                    e.onNext(okHttp.getJian(info.isEmpty()?"":gson.fromJson(info, LoginToken.class).getData().getToken(),"https://www.backend.example/api3/activist/decorate_list").body().string());
                } catch (Exception e1) {
                    // On a network failure or an unreadable stored token, "s" is emitted. It is
                    // not a JSON object, so Gson throws in accept() and the catch branch ends the
                    // dialog and indicators.
                    e.onNext("s");
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        try {
                            ZhuangXiu mZhuang = new Gson().fromJson(s, ZhuangXiu.class);
                            // Only code 1 replaces the rows; any other code keeps the previous
                            // rows but still ends the dialog and indicators below.
                            if (mZhuang.getCode() == 1){
                                listXiu.clear();
                                listXiu.addAll(mZhuang.getData());
                                mXiuAdapter.notifyDataSetChanged();
                            }
                            if (loadingDialog != null){
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }
                            myRefresh.finishRefresh();
                            myRefresh.finishLoadMore();
                        } catch (Exception e) {
                            if (loadingDialog != null && refresh){
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }
                            myRefresh.finishRefresh();
                            myRefresh.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * Serves both type 1 and type 3. Url picks the endpoint, and both write listZhuang.
     * refresh=true first closes any held dialog and opens a new one, as getXiu does.
     */
    @SuppressLint("CheckResult")
    public void getJian(final String url, final boolean refresh){
        if (refresh){
            if (loadingDialog != null){
                WeiboDialogUtils.closeDialog(loadingDialog);
            }
            loadingDialog = WeiboDialogUtils.createLoadingDialog(LifeActivity.this,"加载中。。");
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                Gson gson = new Gson();
                OkHttp okHttp = new OkHttp();
                try {
                    String info = Utils.getAllInfo(LifeActivity.this,"UserToken");
                    // A failure in reading the token or in the request lands in the catch, which
                    // emits "s" just as getXiu does.
                    e.onNext(okHttp.getJian(info.isEmpty()?"":gson.fromJson(info, LoginToken.class).getData().getToken(),url).body().string());
                } catch (Exception e1) {
                    e.onNext("s");
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        try {
                            Jiancai_Wujin mJian = new Gson().fromJson(s, Jiancai_Wujin.class);
                            // As in getXiu, a code other than 1 leaves listZhuang and the adapter
                            // untouched.
                            if (mJian.getCode() == 1){
                                listZhuang.clear();
                                listZhuang.addAll(mJian.getData());
                                mJianAdapter.notifyDataSetChanged();
                            }
                            if (loadingDialog != null){
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }
                            myRefresh.finishRefresh();
                            myRefresh.finishLoadMore();
                        } catch (Exception e) {
                            // The failure path closes the dialog only for a dialog-backed load,
                            // then ends both indicators.
                            if (loadingDialog != null && refresh){
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }
                            myRefresh.finishRefresh();
                            myRefresh.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * Loads the coolie endpoint into listXiao for type 2, with the same token, threading and
     * failure handling as getJian.
     */
    @SuppressLint("CheckResult")
    public void getXiao(final String url, final boolean refresh){
        if (refresh){
            if (loadingDialog != null){
                WeiboDialogUtils.closeDialog(loadingDialog);
            }
            loadingDialog = WeiboDialogUtils.createLoadingDialog(LifeActivity.this,"加载中。。");
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                Gson gson = new Gson();
                OkHttp okHttp = new OkHttp();
                try {
                    String info = Utils.getAllInfo(LifeActivity.this,"UserToken");
                    e.onNext(okHttp.getJian(info.isEmpty()?"":gson.fromJson(info, LoginToken.class).getData().getToken(),url).body().string());
                } catch (Exception e1) {
                    e.onNext("s");
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        try {
                            Xiaogong mXiao = new Gson().fromJson(s, Xiaogong.class);
                            if (mXiao.getCode() == 1){
                                listXiao.clear();
                                listXiao.addAll(mXiao.getData());
                                mXiaoAdapter.notifyDataSetChanged();
                            }
                            // Unlike getXiu and getJian, the success path here also closes the
                            // dialog only when refresh is true.
                            if (loadingDialog != null && refresh){
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }
                            myRefresh.finishRefresh();
                            myRefresh.finishLoadMore();
                        } catch (Exception e) {
                            if (loadingDialog != null && refresh){
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }
                            myRefresh.finishRefresh();
                            myRefresh.finishLoadMore();
                        }
                    }
                });
    }
    /**
     * On every resume, stats tracking resumes and the static BaseActivity.refreshToken is called
     * with this activity, even though this class extends AppCompatActivity directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        BaseActivity.refreshToken(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with StatService.onResume above, so the statistics service sees when the page
        // stops.
        StatService.onPause(this);
    }
}
