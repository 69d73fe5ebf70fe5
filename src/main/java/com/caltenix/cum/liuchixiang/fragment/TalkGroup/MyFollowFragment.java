/*
 * Shows one of two pull-to-refresh lists, a TalkFeel list and an ActList list, fetched from the
 * same OkHttp call with type "1" or "3" and switched through a two-label bar that expands and
 * collapses. onCreate builds both adapters over lists this fragment owns and requests both first
 * pages. onCreateView then binds those adapters to their RecyclerViews and wires the refresh,
 * paging and toggle handlers. getMyFeel and getMyAct send the stored login token from an IO
 * thread. Back on the main thread they parse the JSON, replace or append to the shared list, and
 * stop the spinners. onResume reloads both lists when a static flag on MainActivity is set.
 */
package com.caltenix.cum.liuchixiang.fragment.TalkGroup;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.adapter.MyActAdapter;
import com.caltenix.cum.liuchixiang.adapter.MyFollowAdapter;
import com.caltenix.cum.liuchixiang.model.ActList;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.TalkFeel;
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
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyFollowFragment extends Fragment {
    private View contentView;
    private MyFollowAdapter mFollowAdapter;
    private RecyclerView followView;
    private RecyclerView actView;
    private MyActAdapter mActAdapter;
    /**
     * Backing list handed to MyFollowAdapter at construction; each change to it here is followed
     * by notifyDataSetChanged so the view matches it.
     */
    private List<TalkFeel.DataBean> listFell = new ArrayList<>();
    /**
     * Backing list for MyActAdapter, kept in step with the adapter the same way as listFell.
     */
    private List<ActList.DataBean> listAct = new ArrayList<>();
    /**
     * Toggle bar whose width records its state: 140 dp when expanded with both labels, 80 dp when
     * collapsed.
     */
    private LinearLayout linChange;
    private TextView neighborT;
    private TextView actsT;
    /**
     * Shown and hidden together with followView; refreshAct pairs with actView the same way.
     */
    private PullToRefreshLayout refreshTalk;
    private PullToRefreshLayout refreshAct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adapters and first requests are set up here rather than in onCreateView, so they are
        // created once per fragment instance, not each time its view is rebuilt.
        initData();

    }

    public MyFollowFragment() {
        // Required empty public constructor
    }

    public static MyFollowFragment newInstance() {
        // Carries no arguments; nothing in the fragment reads them.
        Bundle args = new Bundle();
        MyFollowFragment fragment = new MyFollowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_my_follow, container, false);
        initView();
        setTopTextClick();
        return contentView;
    }

    public void initData() {
        mActAdapter = new MyActAdapter(listAct);
        mFollowAdapter = new MyFollowAdapter(listFell);
        // "-1" asks for the first page, and load=false makes the result replace the list rather
        // than append to it.
        getMyFeel(false, "-1", false);
        getMyAct(false, "-1", false);
    }

    public void initView() {
        linChange = contentView.findViewById(R.id.linChange);
        refreshTalk = contentView.findViewById(R.id.refreshFollow);
        refreshAct = contentView.findViewById(R.id.refresh);
        actView = contentView.findViewById(R.id.actList);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        actView.setLayoutManager(manager);
        actView.setAdapter(mActAdapter);
        // Any scroll of either list reveals both labels, whatever the toggle bar's width.
        actView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // neighborT and actsT are assigned later in initView; the callback only reads them
                // when a scroll happens, after initView has returned.
                actsT.setVisibility(View.VISIBLE);
                neighborT.setVisibility(View.VISIBLE);
            }
        });
        followView = contentView.findViewById(R.id.followList);
        LinearLayoutManager followManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        followView.setLayoutManager(followManager);
        followView.setAdapter(mFollowAdapter);
        followView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                actsT.setVisibility(View.VISIBLE);
                neighborT.setVisibility(View.VISIBLE);

            }
        });
        // The talk list starts visible; actView's starting visibility comes from the layout.
        followView.setVisibility(View.VISIBLE);
        neighborT = contentView.findViewById(R.id.neighbor);
        actsT = contentView.findViewById(R.id.acts);
        refreshTalk.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Clearing and notifying first empties the view at once; the "-1" request then
                // reloads page one.
                listFell.clear();
                mFollowAdapter.notifyDataSetChanged();
                getMyFeel(false, "-1", false);

            }

            @Override
            public void loadMore() {
                // Nothing loaded yet, so there is no last id to page from
                if (listFell.isEmpty()) {
                    refreshTalk.finishLoadMore();
                    return;
                }
                // The last loaded item's id becomes the paging id, and load=true makes the
                // consumer append the page. For example, with items 10, 9 and 8 loaded, "8" is
                // sent.
                getMyFeel(false, listFell.get(listFell.size() - 1).getId() + "", true);
            }
        });
        refreshAct.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                listAct.clear();
                mActAdapter.notifyDataSetChanged();
                // Same reset as the talk list: empty the view, then fetch page one with
                // load=false.
                getMyAct(false, "-1", false);

            }

            @Override
            public void loadMore() {
                // Nothing loaded yet, so there is no last id to page from
                if (listAct.isEmpty()) {
                    refreshAct.finishLoadMore();
                    return;
                }
                // Pages the activity list from its last item's id, appending as for the talk list.
                getMyAct(false, listAct.get(listAct.size() - 1).getId() + "", true);
            }
        });
    }

    /**
     * neighborT names the list on screen after a collapse, and actsT offers the other choice while
     * the bar is expanded.
     */
    public void setTopTextClick() {
        neighborT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup.LayoutParams params = linChange.getLayoutParams();
                // Width is stored in pixels, so it is turned back to dp. An expanded bar (140 dp)
                // is over 80 and collapses; a collapsed bar (80 dp) is not, so the tap expands it.
                if (MyApplication.px2dp(getContext(), params.width) > 80) {
                    // The bar slides in from 120 dp to the right, converted to pixels, to its
                    // resting place over 300 ms.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(linChange, "translationX", MyApplication.dip2px(120), 0);
                    anim.setDuration(300);
                    anim.start();
                    params.width = MyApplication.dip2px(80);
                    linChange.setBackground(getResources().getDrawable(R.drawable.normal_logn_follow_bg));
                    linChange.setLayoutParams(params);
                    // neighborT's label names the list to keep showing; actsT is hidden so only
                    // one label remains on the collapsed bar.
                    if (neighborT.getText().equals("邻居说")) {
                        followView.setVisibility(View.VISIBLE);
                        actView.setVisibility(View.GONE);
                        refreshTalk.setVisibility(View.VISIBLE);
                        refreshAct.setVisibility(View.GONE);
                        actsT.setVisibility(View.GONE);
                        neighborT.setVisibility(View.VISIBLE);
                    } else {
                        followView.setVisibility(View.GONE);
                        actView.setVisibility(View.VISIBLE);
                        refreshTalk.setVisibility(View.GONE);
                        refreshAct.setVisibility(View.VISIBLE);
                        actsT.setVisibility(View.GONE);
                        neighborT.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Expanding slides the bar in from 200 dp and widens it to 140 dp so actsT
                    // fits beside neighborT; the visible list stays as it was.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(linChange, "translationX", MyApplication.dip2px(200), 0);
                    anim.setDuration(300);
                    anim.start();
                    params.width = MyApplication.dip2px(140);
                    linChange.setBackground(getResources().getDrawable(R.drawable.normal_act_long));
                    linChange.setLayoutParams(params);
                    actsT.setVisibility(View.VISIBLE);
                }
                // Both adapters are notified on every tap, whichever branch ran.
                mActAdapter.notifyDataSetChanged();
                mFollowAdapter.notifyDataSetChanged();
            }
        });
        actsT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup.LayoutParams params = linChange.getLayoutParams();
                // Only an expanded bar reacts; at 80 dp the tap just notifies the adapters.
                if (MyApplication.px2dp(getContext(), params.width) > 80) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(linChange, "translationX", MyApplication.dip2px(120), 0);
                    anim.setDuration(300);
                    anim.start();
                    params.width = MyApplication.dip2px(80);
                    linChange.setBackground(getResources().getDrawable(R.drawable.normal_logn_follow_bg));
                    linChange.setLayoutParams(params);
                    // Picking actsT's label swaps the two texts so neighborT names the newly shown
                    // list and actsT holds the other one for the next expand. For example,
                    // neighborT "活动" with actsT "邻居说" becomes neighborT "邻居说" with actsT "活动", and
                    // the talk list is shown.
                    if (actsT.getText().equals("邻居说")) {
                        neighborT.setText("邻居说");
                        actsT.setText("活动");
                        followView.setVisibility(View.VISIBLE);
                        actView.setVisibility(View.GONE);
                        refreshTalk.setVisibility(View.VISIBLE);
                        refreshAct.setVisibility(View.GONE);
                    } else {
                        neighborT.setText("活动");
                        actsT.setText("邻居说");
                        actView.setVisibility(View.VISIBLE);
                        followView.setVisibility(View.GONE);
                        refreshTalk.setVisibility(View.GONE);
                        refreshAct.setVisibility(View.VISIBLE);
                    }
                }
                mActAdapter.notifyDataSetChanged();
                mFollowAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches one page of TalkFeel items. isDialog shows a loading dialog for the call, and every
     * call in this file passes false. id is "-1" for the first page or the last item's id when
     * paging, and load picks append over replace. Only the HTTP call runs off the main thread;
     * listFell is changed only in the consumer.
     */
    @SuppressLint("CheckResult")
    public void getMyFeel(boolean isDialog, String id, boolean load) {
        // The dialog is created on the calling thread before subscribing and closed in the
        // consumer; with isDialog false it stays null and is never touched.
        final Dialog loadingDialog = isDialog ? WeiboDialogUtils.createLoadingDialog(getContext(), "加载中...") : null;
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws IOException {
                OkHttp okHttp = new OkHttp();
                Response response;
                try {
                    Gson gson = new Gson();
                    // Without a stored token, or when the request fails, "s" is emitted in place
                    // of JSON. It cannot parse into a response with code 1, so the consumer leaves
                    // the list untouched but still stops the refresh spinners.
                    if (!Utils.getAllInfo(getContext(), "UserToken").isEmpty()) {
                        // The stored value is the login response JSON; only its token field is
                        // sent with the request.
                        String token = gson.fromJson(Utils.getAllInfo(getContext(), "UserToken"), LoginToken.class).getData().getToken();
                        // Type argument "1" selects this list; getMyAct uses the same call with
                        // "3".
                        response = okHttp.getMyFeel(token, "1", id);
                        emitter.onNext(response.body().string());
                    } else
                        emitter.onNext("s");
                } catch (IOException e) {
                    emitter.onNext("s");
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String re) throws Exception {
                        if (isDialog) {
                            WeiboDialogUtils.closeDialog(loadingDialog);
                        }
                        // A parse failure, a null result or a code other than 1 leaves listFell as
                        // it was, and the empty catch lets the spinner calls below still run.
                        try {
                            Gson gson = new Gson();
                            TalkFeel feel = gson.fromJson(re, TalkFeel.class);
                            if (feel.getCode() == 1) {
                                // A first page or refresh replaces the list; a load-more page
                                // appends to it.
                                if (!load)
                                    listFell.clear();
                                listFell.addAll(feel.getData());
                                mFollowAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                        // Both stop calls run after every response, since this one method serves
                        // refresh and load-more alike.
                        refreshTalk.finishRefresh();
                        refreshTalk.finishLoadMore();
                    }
                });
    }

    /**
     * Works like getMyFeel for ActList items, with type "3" and with listAct, mActAdapter and
     * refreshAct in place of the talk-list members.
     */
    @SuppressLint("CheckResult")
    public void getMyAct(boolean isDialog, String id, boolean load) {
        final Dialog loadingDialog = isDialog ? WeiboDialogUtils.createLoadingDialog(getContext(), "加载中...") : null;
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws IOException {
                OkHttp okHttp = new OkHttp();
                Response response;
                try {
                    Gson gson = new Gson();
                    // As in getMyFeel, a missing token or an IOException emits "s", which fails to
                    // parse, so the list is kept and only the spinners stop.
                    if (!Utils.getAllInfo(getContext(), "UserToken").isEmpty()) {
                        String token = gson.fromJson(Utils.getAllInfo(getContext(), "UserToken"), LoginToken.class).getData().getToken();
                        response = okHttp.getMyFeel(token, "3", id);
                        emitter.onNext(response.body().string());
                    } else
                        emitter.onNext("s");
                } catch (IOException e) {
                    emitter.onNext("s");
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String re) throws Exception {
                        if (isDialog) {
                            WeiboDialogUtils.closeDialog(loadingDialog);
                        }
                        try {
                            Gson gson = new Gson();
                            ActList list = gson.fromJson(re, ActList.class);
                            // Only code 1 changes listAct; any other code keeps the current items
                            // on screen.
                            if (list.getCode() == 1) {
                                if (!load)
                                    listAct.clear();
                                listAct.addAll(list.getData());
                                mActAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                        // Runs whether or not parsing succeeded, so a failed request still ends
                        // the pull gesture.
                        refreshAct.finishRefresh();
                        refreshAct.finishLoadMore();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the static flag on MainActivity is set, both lists reload their first page and the
        // flag is cleared, so later resumes do not fetch again.
        if (MainActivity.threeSonFresh1) {
            getMyFeel(false, "-1", false);
            getMyAct(false, "-1", false);
            MainActivity.threeSonFresh1 = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same page name opens here and closes in onStop, so StatService can pair the two
        // calls into one visit.
        StatService.onPageStart(getContext(), "我的关注&活动");
    }

    @Override
    public void onStop() {
        super.onStop();
        StatService.onPageEnd(getContext(), "我的关注&活动");
    }
}
