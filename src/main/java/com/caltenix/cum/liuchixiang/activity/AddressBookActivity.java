/*
 * Shows three lists of address book entries in one RecyclerView, switched by a three-tab
 * TabLayout: a follow list, a list fetched with type "3" and a list fetched with type "2". Each
 * list has its own ArrayList and adapter. Selecting a tab swaps the RecyclerView's adapter,
 * recolors the three header labels and records tabPosition, so pull-to-refresh and load-more reach
 * the matching loader. Every loader fetches on the IO thread with the stored login token, updates
 * its list on the main thread, and then stops the refresh and load-more indicators. Only the
 * follow list loads on creation; the other two load the first time their header label is clicked.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.FollowManAdapter;
import com.caltenix.cum.liuchixiang.adapter.HongManAdapter;
import com.caltenix.cum.liuchixiang.model.AddressBean;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddressBookActivity extends AppCompatActivity {

    private TabLayout noTab;
    /**
     * Set by click() before the first getAllHong call, so tapping the header loads the type "2"
     * list only once; later reloads come from pull-to-refresh.
     */
    private boolean firstAllHong;
    /**
     * Same one-time guard as firstAllHong, for the type "3" list loaded by getHong.
     */
    private boolean firstHong;
    private boolean firstFollow;
    /**
     * Index of the selected tab (0, 1 or 2). The refresh and loadMore callbacks branch on it, so
     * it must stay in step with the adapter shown on manView.
     */
    private int tabPosition;
    private PullToRefreshLayout refreshLayout;
    /**
     * The three lists are handed to their adapters when those are built. Loaders therefore change
     * them in place with clear and addAll, then notify the adapter, rather than assigning new
     * lists.
     */
    private List<AddressBean.DataBean> listFollow = new ArrayList<>();
    private List<AddressBean.DataBean> listHong = new ArrayList<>();
    private List<AddressBean.DataBean> listAll = new ArrayList<>();
    private FollowManAdapter mFollowAdapter = new FollowManAdapter(listFollow);
    private RecyclerView manView;
    private TextView followTag, hongTag, neighborTag;
    private HongManAdapter mHongAdapter = new HongManAdapter(listHong);
    private HongManAdapter mAllAdapter = new HongManAdapter(listAll);
    /**
     * Created by getFollowList only when its show argument is true, and closed when that request's
     * result reaches the main thread.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book);
        initView();
        initData();
    }

    public void initData() {
        // Only the follow list loads at start, from offset 0 and with the loading dialog shown.
        getFollowList(0, true);
    }

    public void initView() {
        this.findViewById(R.id.editSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search field only shows a short toast; no search runs.
                Toast.makeText(AddressBookActivity.this, "功能开发中", Toast.LENGTH_SHORT).show();
            }
        });
        refreshLayout = this.findViewById(R.id.freshView);
        manView = this.findViewById(R.id.manView);
        manView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        manView.setAdapter(mFollowAdapter);
        manView.setFocusable(false);
        manView.setFocusableInTouchMode(false);
        manView.setHasFixedSize(true);
        followTag = this.findViewById(R.id.followMan);
        hongTag = this.findViewById(R.id.hongMan);
        neighborTag = this.findViewById(R.id.neighborMan);

        //设置tab底部小线
        noTab = this.findViewById(R.id.noTab);
        // Posted to the view's message queue so the indicator width is set after onCreate has
        // finished setting up the layout, not during it.
        noTab.post(new Runnable() {
            @Override
            public void run() {
                Utils.setIndicator(noTab, 50, 50);
            }
        });
        noTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
                // Position 0 is the follow list, 1 the type "3" list and 2 the type "2" list. The
                // selected header turns white, the other two turn tabLessWhite, and the matching
                // adapter is put on manView.
                if (tab.getPosition() == 0) {
                    followTag.setTextColor(getResources().getColor(R.color.white));
                    hongTag.setTextColor(getResources().getColor(R.color.tabLessWhite));
                    neighborTag.setTextColor(getResources().getColor(R.color.tabLessWhite));
                    manView.setAdapter(mFollowAdapter);
                    mFollowAdapter.notifyDataSetChanged();
                } else if (tab.getPosition() == 1) {
                    followTag.setTextColor(getResources().getColor(R.color.tabLessWhite));
                    hongTag.setTextColor(getResources().getColor(R.color.white));
                    neighborTag.setTextColor(getResources().getColor(R.color.tabLessWhite));
                    manView.setAdapter(mHongAdapter);
                    mHongAdapter.notifyDataSetChanged();
                } else {
                    followTag.setTextColor(getResources().getColor(R.color.tabLessWhite));
                    hongTag.setTextColor(getResources().getColor(R.color.tabLessWhite));
                    neighborTag.setTextColor(getResources().getColor(R.color.white));
                    manView.setAdapter(mAllAdapter);
                    mAllAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        noTab.setClickable(true);
        // Refresh reloads the current tab from the start (offset 0 or id "0"), which makes each
        // loader clear its list before adding the new entries.
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                if (tabPosition == 0) {
                    getFollowList(0, true);
                } else if (tabPosition == 1) {
                    getHong("0", true);
                } else {
                    getAllHong("0", true);
                }
            }

            @Override
            public void loadMore() {
                if (tabPosition == 0) {
                    // Fewer than 20 entries is taken as the last page, so the indicator is only
                    // stopped. With exactly 20 entries, getFollowList(20, false) requests the next
                    // batch and appends it, without the dialog.
                    if (listFollow.isEmpty() || listFollow.size() < 20) {
                        refreshLayout.finishLoadMore();
                    } else {
                        getFollowList(listFollow.size(), false);
                    }
                } else if (tabPosition == 1) {
                    // The type "3" list has no paging, because getHong always replaces listHong;
                    // load-more here only stops the indicator.
                    refreshLayout.finishLoadMore();
                } else {
                    if (listAll.isEmpty() || listAll.size() < 20) {
                        refreshLayout.finishLoadMore();
                    } else {
                        // The current size is sent as the id string. For example, 40 entries
                        // request from "40", and because that is not "0", getAllHong appends the
                        // result instead of clearing.
                        getAllHong(listAll.size() + "", false);
                    }
                }
            }
        });

    }

    /**
     * Handles taps on the three header labels. It sets the adapter, loads the type "3" or type "2"
     * list on its first tap, then selects the matching tab, whose listener sets the adapter again,
     * recolors the labels and updates tabPosition.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.followMan:
                manView.setAdapter(mFollowAdapter);
                noTab.getTabAt(0).select();//选择tab
                break;
            case R.id.hongMan:
                manView.setAdapter(mHongAdapter);
                if (!firstHong) {
                    firstHong = true;
                    getHong("0", true);
                }
                noTab.getTabAt(1).select();
                break;
            case R.id.neighborMan:
                manView.setAdapter(mAllAdapter);
                if (!firstAllHong) {
                    firstAllHong = true;
                    getAllHong("0", true);
                }
                noTab.getTabAt(2).select();
                break;
        }


    }

    @SuppressLint("CheckResult")
    public void getAllHong(final String id, boolean show) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                Gson gson = new Gson();
                OkHttp mOkHttp = new OkHttp();
                try {
                    String token = "";
                    String userToken = Utils.getAllInfo(AddressBookActivity.this, "UserToken");
                    // With no saved login, the request goes out with an empty token instead of
                    // failing to parse.
                    if (!userToken.isEmpty()) {
                        token = gson.fromJson(userToken, LoginToken.class).getData().getToken();
                    }
                    // An IOException emits "s" instead of ending the stream. Gson cannot map "s"
                    // to AddressBean, so the subscriber's catch only stops the indicators and
                    // listAll stays as it was.
                    e.onNext(mOkHttp.getAddressBook("2", token, id).body().string());
                } catch (IOException e1) {
                    e.onNext("s");
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                AddressBean addressBean;
                try {
                    Gson mGson = new Gson();
                    addressBean = mGson.fromJson(s, AddressBean.class);
                    if (id.equals("0")) {
                        listAll.clear();
                    }
                    listAll.addAll(addressBean.getData());
                    mAllAdapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } catch (Exception e) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    public void getHong(final String id, boolean show) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                Gson gson = new Gson();
                OkHttp mOkHttp = new OkHttp();
                try {
                    String token = "";
                    String userToken = Utils.getAllInfo(AddressBookActivity.this, "UserToken");
                    if (!userToken.isEmpty()) {
                        token = gson.fromJson(userToken, LoginToken.class).getData().getToken();
                    }
                    e.onNext(mOkHttp.getAddressBook("3", token, id).body().string());
                } catch (IOException e1) {
                    e.onNext("s");
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                AddressBean addressBean;
                try {
                    Gson mGson = new Gson();
                    addressBean = mGson.fromJson(s, AddressBean.class);
                    // No response code is checked here; any response that parses replaces the
                    // list.
                    listHong.clear();
                    listHong.addAll(addressBean.getData());
                    mHongAdapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } catch (Exception e) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    public void getFollowList(final int offset, boolean show) {
        if (show) {
            loadingDialog = WeiboDialogUtils.createLoadingDialog(AddressBookActivity.this, "加载中...");
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp mOkHttp = new OkHttp();
                Gson gson = new Gson();
                try {
                    // The token is parsed here without an empty check. A missing login, a parse
                    // error or a network error is caught by the wider Exception clause and becomes
                    // the "s" emission.
                    LoginToken loginToken = gson.fromJson(Utils.getAllInfo(AddressBookActivity.this, "UserToken"),
                            LoginToken.class);
                    String userToken = loginToken.getData().getToken();
                    e.onNext(mOkHttp.getAddressBook("1", userToken, offset + "").body().string());
                } catch (Exception e1) {
                    e.onNext("s");
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                AddressBean addressBean;
                Gson mGson = new Gson();
                try {
                    addressBean = mGson.fromJson(s, AddressBean.class);
                    // Entries are applied only when the response code is 1. Other codes leave the
                    // list unchanged but still close the dialog and stop both indicators.
                    if (addressBean.getCode() == 1) {
                        if (offset == 0) {
                            listFollow.clear();
                        }
                        listFollow.addAll(addressBean.getData());
                        mFollowAdapter.notifyDataSetChanged();
                    }
                    if (loadingDialog != null) {
                        WeiboDialogUtils.closeDialog(loadingDialog);
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } catch (Exception e) {
                    // Parse failures, such as the "s" emission, take the same cleanup path, so the
                    // dialog and spinners are not left open.
                    if (loadingDialog != null) {
                        WeiboDialogUtils.closeDialog(loadingDialog);
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }

            }
        });
    }

}
