/*
 * Home screen with a looping banner pager at the top and two switchable lists below, one of
 * feeling posts (type 1) and one of activities (type 3), with pull-to-refresh and paging. Network
 * work runs through RxJava: OkHttp calls run on the io scheduler, and their results are parsed
 * with Gson on the main thread into the shared lists that back the adapters. Banner pages live in
 * `list` laid out as a ring, with a copy of the last item at the front and a copy of the first at
 * the end. A page-change listener jumps across those copies, and a one-shot Timer that is re-armed
 * after every tick drives auto-scrolling through the shared `nextPage` index. On creation the
 * fragment also fetches the user's profile and may open a validation dialog.
 */
package com.caltenix.cum.liuchixiang.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;
import com.caltenix.cum.liuchixiang.activity.BaseWebActivity;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.activity.MyActActivity.MyPushActActivityFirst;
import com.caltenix.cum.liuchixiang.activity.PushActivity;
import com.caltenix.cum.liuchixiang.activity.ValidateInfoAct.NewValidateInfoActtivity;
import com.caltenix.cum.liuchixiang.activity.ValidateInfoAct.ValidateRealNameActivity;
import com.caltenix.cum.liuchixiang.activity.loginAct.MainLoginActivity;
import com.caltenix.cum.liuchixiang.adapter.GridPointAdapter;
import com.caltenix.cum.liuchixiang.adapter.MyActAdapter;
import com.caltenix.cum.liuchixiang.adapter.MyFollowAdapter;
import com.caltenix.cum.liuchixiang.adapter.WelcomePagerAdapter;
import com.caltenix.cum.liuchixiang.model.ActList;
import com.caltenix.cum.liuchixiang.model.HomeBanner;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.Secret;
import com.caltenix.cum.liuchixiang.model.TalkFeel;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.DraggableFlagView;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.ScreenShot;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.WeiboDialogUtils;
import com.caltenix.cum.liuchixiang.presents.HomeFrgPres;
import com.caltenix.cum.liuchixiang.view.HomeFrgView;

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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements HomeFrgView so the HomeFrgPres presenter created in onCreate can reach this fragment,
 * for example through getMyContext.
 */
public class HomeFragment extends BaseFragment implements HomeFrgView, DraggableFlagView.OnDraggableFlagViewListener {
    private View contentView;
    private TextView feelText, actText;
    private RecyclerView helpView, actView, feelView;
    private TabLayout noTab;
    private MyFollowAdapter mFollowAdapter;
    private MyActAdapter myActAdapter;
    /**
     * Feeling posts backing mFollowAdapter. getMyFeel clears this list on a first-page load ("-1")
     * and appends to it otherwise, so the adapter only needs a notify.
     */
    private List<TalkFeel.DataBean> listFeel = new ArrayList<>();
    /**
     * Activity items backing myActAdapter, filled the same way as listFeel.
     */
    private List<ActList.DataBean> listAct = new ArrayList<>();
    private PullToRefreshLayout refreshLayout;
    private HomeFrgPres mPres;
    private Dialog loadingDialog;
    private ViewPager mViewPager;
    private WelcomePagerAdapter mAdapter;
    /**
     * Banner pages in ring order: a wrap copy at index 0, the real pages, then a wrap copy at the
     * last index. The adapter, onPageScrolled and selectGridPoint all index into this list.
     */
    private List<View> list = new ArrayList<>();
    private List<View> listPView = new ArrayList<>();
    private ImageView point1, point2, point3;
    private Timer timer;
    /**
     * Page the next timer tick moves to. It starts at 1 because index 0 is a wrap copy, and
     * onPageSelected overwrites it with the page currently shown.
     */
    private int nextPage = 1;
    private Secret mSecret;

    /**
     * One flag per real banner, with true marking the current dot. It backs mPointAdapter, so it
     * is changed in place and then notified.
     */
    private List<Boolean> listPoint = new ArrayList<>();
    private GridPointAdapter mPointAdapter;
    /**
     * roundList holds the three fixed dots used with the built-in pages, and roundGrid shows one
     * dot per server banner. getBanner shows exactly one of the two.
     */
    private LinearLayout roundList;
    private GridView roundGrid;

    private RelativeLayout tabRe;
    private int lastPosition = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPres = new HomeFrgPres(this);
        getSecret(getContext());
        initData();
    }

    /**
     * Uses an empty argument bundle; nothing in the fragment reads arguments.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This builds the pager used when the banner request fails, in place of any pages and dots
     * held before. Page 3 repeats the image of page 0 and page 4 repeats page 1, so the wrap jumps
     * in onPageScrolled land on matching images.
     */
    public void initViewPager() {
        list.clear();
        listPoint.clear();
        ImageView smd = new ImageView(getContext());
        ImageLoader.getInstance().displayImage("drawable://2131165311", smd, MyApplication.optionsPicture);
        list.add(smd);

        ImageView line1 = new ImageView(getContext());
        ImageLoader.getInstance().displayImage("drawable://2131165309", line1, MyApplication.optionsPicture);
        list.add(line1);

        ImageView line2 = new ImageView(getContext());
        ImageLoader.getInstance().displayImage("drawable://2131165310", line2, MyApplication.optionsPicture);
        list.add(line2);

        ImageView smd2 = new ImageView(getContext());
        ImageLoader.getInstance().displayImage("drawable://2131165311", smd2, MyApplication.optionsPicture);
        list.add(smd2);

        ImageView line3 = new ImageView(getContext());
        ImageLoader.getInstance().displayImage("drawable://2131165309", line3, MyApplication.optionsPicture);
        list.add(line3);

        mAdapter = new WelcomePagerAdapter(list);
        mViewPager.setPageTransformer(true, new ScaleTransformer());
        mViewPager.setAdapter(mAdapter);
        setPagerAdapterListener(list);
        setPagerTouchListener();
    }


    @Override
    public void onResume() {
        super.onResume();
        // MainActivity.oneFresh asks for one reload. Both lists are fetched from the start and the
        // village label is re-read, then the flag is cleared so later resumes skip this until it
        // is set again.
        if (MainActivity.oneFresh) {
            getMyFeel(false, "-1", 1);
            getMyFeel(false, "-1", 3);
            TextView tag = contentView.findViewById(R.id.tag);
            try {
                Gson gson = new Gson();
                String token = Utils.getAllInfo(getContext(), "UserToken");
                // An empty stored token means nobody is logged in, so the label is left alone. A
                // token that can't be parsed is swallowed by the catch, which also leaves the
                // label unchanged.
                if (!token.isEmpty()) {
                    LoginToken loginToken = gson.fromJson(token, LoginToken.class);
                    tag.setText(loginToken.getData().getVillage());
                }
            } catch (Exception e) {

            }
            MainActivity.oneFresh = false;

        }

    }

    /**
     * Keeps the ring consistent while paging. With 3 banners the list has 5 entries: reaching
     * index 4 (the copy of the first) jumps to 1 without animation, and resting at index 0 with no
     * offset (the copy of the last) jumps to 3. Each call adds another listener to the pager.
     */
    public void setPagerAdapterListener(List<View> mViewList) {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                if (i == mViewList.size() - 1) {
                    mViewPager.setCurrentItem(1, false);
                } else if (i == 0 && v == 0) {
                    mViewPager.setCurrentItem(mViewList.size() - 2, false);
                }
            }

            @Override
            public void onPageSelected(int i) {
                // nextPage follows whatever page is shown, so after a manual swipe the timer
                // continues from the page the user left.
                if (i == mViewList.size() - 1) {
                    nextPage = 1;
                }
                nextPage = i;
                // The three fixed dots cover pages 1 to 3 of the built-in five-page layout.
                // selectGridPoint updates the server-banner dots for the same index.
                switch (i) {
                    case 1:
                        point1.setSelected(true);
                        point2.setSelected(false);
                        point3.setSelected(false);
                        break;
                    case 2:
                        point1.setSelected(false);
                        point2.setSelected(true);
                        point3.setSelected(false);
                        break;
                    case 3:
                        point1.setSelected(false);
                        point2.setSelected(false);
                        point3.setSelected(true);
                        break;
                }
                selectGridPoint(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Opens on the first real page rather than on the wrap copy at index 0.
        mViewPager.setCurrentItem(1);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setPagerTouchListener() {
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (timer == null) {
                        timer = new Timer();
                        timer();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Schedules a single tick 3000 ms ahead. The TimerTask runs on the Timer's own thread, so it
     * only posts a message carrying nextPage and bumps the index. The Handler belongs to the
     * looper of the thread that called timer(), which is the main thread in every call shown, so
     * the page change happens there. The Handler then calls timer() again to arm the next tick.
     */
    public void timer() {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Index 4 is the wrap copy of page 1 in the built-in five-page layout, so the tick
                // after it starts again from page 1.
                if (msg.what == 4) {
                    nextPage = 1;
                }
                mViewPager.setCurrentItem(msg.what, true);
                timer();
            }
        };

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = nextPage;
                nextPage++;
                handler.sendMessage(msg);
            }
        };

        // Cancelling discards the pending task of the old Timer, which leaves at most one tick
        // scheduled at a time.
        if (timer != null) {
            timer.cancel();
            timer = new Timer();
            timer.schedule(timerTask, 3000);
        } else {
            timer = new Timer();
            timer.schedule(timerTask, 3000);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from a container are not applied to the
        // root.
        contentView = inflater.inflate(R.layout.frg_home, null);
        initView();
        TextView tag = contentView.findViewById(R.id.tag);
        try {
            Gson gson = new Gson();
            String token = Utils.getAllInfo(getContext(), "UserToken");
            if (!token.isEmpty()) {
                LoginToken loginToken = gson.fromJson(token, LoginToken.class);
                tag.setText(loginToken.getData().getVillage());
            }
        } catch (Exception e) {

        }
        // Runs asynchronously; until its callback rebuilds the pager, the dots below belong to the
        // placeholder list.
        getBanner();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // The first pass adds both true and false, so the three passes leave four entries, [true,
        // false, false, false]. getBanner clears them once its result arrives.
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                listPoint.add(true);
            }
            listPoint.add(false);
        }
        // Starts auto-scroll on the Timer created just above.
        timer();
        return contentView;
    }

    @Override
    public void initView() {
        roundList = contentView.findViewById(R.id.roundList);
        roundGrid = contentView.findViewById(R.id.roundGrid);
        mPointAdapter = new GridPointAdapter(listPoint, getContext());
        roundGrid.setAdapter(mPointAdapter);

        mViewPager = contentView.findViewById(R.id.viewPagerHome);
        feelText = contentView.findViewById(R.id.feelText);
        actText = contentView.findViewById(R.id.actText);

        // Attaches the adapters built in initData, which relies on onCreate having run first.
        initRecyclerViews();

        point1 = contentView.findViewById(R.id.point1);
        point2 = contentView.findViewById(R.id.point2);
        point3 = contentView.findViewById(R.id.point3);
        point1.setSelected(true);
        point2.setSelected(false);
        point3.setSelected(false);

        noTab = contentView.findViewById(R.id.noTab);
        // Each text label mirrors its tab: it shows its own list, hides the other two, and selects
        // the matching tab.
        feelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feelView.setVisibility(View.VISIBLE);
                actView.setVisibility(View.GONE);
                helpView.setVisibility(View.GONE);
                noTab.getTabAt(0).select();
            }
        });
        actText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feelView.setVisibility(View.GONE);
                actView.setVisibility(View.VISIBLE);
                helpView.setVisibility(View.GONE);
                noTab.getTabAt(1).select();
            }
        });
        // Deferred until after layout so the tab widths are measured when the indicator is
        // adjusted.
        noTab.post(new Runnable() {
            @Override
            public void run() {
                Utils.setIndicator(noTab, 75, 75);
            }
        });

        // helpView stays hidden whichever tab is picked.
        noTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    feelView.setVisibility(View.VISIBLE);
                    actView.setVisibility(View.GONE);
                    helpView.setVisibility(View.GONE);
                    // Selecting the tab that is already selected goes to onTabReselected, which is
                    // empty, so this does not loop back into this method.
                    noTab.getTabAt(0).select();

                } else {
                    feelView.setVisibility(View.GONE);
                    actView.setVisibility(View.VISIBLE);
                    helpView.setVisibility(View.GONE);
                    noTab.getTabAt(1).select();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        noTab.setClickable(false);

        refreshLayout = contentView.findViewById(R.id.mainRefresh);
        refreshLayout.showView(0);
        // Refresh reloads only the list of the current tab from its first page, plus the banner.
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                switch (noTab.getSelectedTabPosition()) {
                    case 0:
                        getMyFeel(false, "-1", 1);
                        break;
                    case 1:
                        getMyFeel(false, "-1", 3);
                        break;
                }
                getBanner();
            }

            @Override
            public void loadMore() {
                switch (noTab.getSelectedTabPosition()) {
                    case 0:
                        if (listFeel.size() == 1 || listFeel.isEmpty()) {
                            refreshLayout.finishLoadMore();
                            refreshLayout.finishRefresh();
                            break;
                        }
                        int id = listFeel.get(listFeel.size() - 1).getId();
                        getMyFeel(false, id + "", 1);
                        break;
                    case 1:
                        if (listAct.size() == 1 || listAct.isEmpty()) {
                            refreshLayout.finishLoadMore();
                            refreshLayout.finishRefresh();
                            break;
                        }
                        int id1 = listAct.get(listAct.size() - 1).getId();
                        getMyFeel(false, id1 + "", 3);
                        break;
                }

            }
        });

        ImageView push = contentView.findViewById(R.id.push);
        // Without a stored token the login screen opens instead of the publish dialog.
        push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(Utils.getAllInfo(getContext(), "UserToken"))) {
                    Intent intent = new Intent(getContext(), MainLoginActivity.class);
                    startActivity(intent);
                } else {
                    createPushDialog(getContext());
                }

            }
        });
    }

    /**
     * Each list gets its own vertical LinearLayoutManager. helpView is given no adapter here.
     */
    public void initRecyclerViews() {
        actView = contentView.findViewById(R.id.recyAct);
        LinearLayoutManager manager1 = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        actView.setLayoutManager(manager1);
        actView.setAdapter(myActAdapter);

        helpView = contentView.findViewById(R.id.recyHelp);
        LinearLayoutManager manager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        helpView.setLayoutManager(manager2);

        feelView = contentView.findViewById(R.id.recyFeel);
        LinearLayoutManager manager3 = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        feelView.setLayoutManager(manager3);
        feelView.setAdapter(mFollowAdapter);

        // Nested scrolling is turned off for all three lists, so they don't dispatch nested scroll
        // events to their parents.
        actView.setNestedScrollingEnabled(false);
        helpView.setNestedScrollingEnabled(false);
        feelView.setNestedScrollingEnabled(false);
    }

    @Override
    public void initData() {
        // The adapters wrap the same list objects that getMyFeel fills, so they must be created
        // before any load result arrives.
        mFollowAdapter = new MyFollowAdapter(listFeel);
        myActAdapter = new MyActAdapter(listAct);
        getMyFeel(false, "-1", 1);
        getMyFeel(false, "-1", 3);

    }

    @Override
    public Context getMyContext() {
        return getContext();
    }

    @SuppressLint("CheckResult")
    public void getMyFeel(final boolean refresh, final String id, final int type) {
        if (refresh) {
            WeiboDialogUtils.createLoadingDialog(getContext(), "加载中...");
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    Gson gson = new Gson();
                    // This runs on the io scheduler. With no saved token, or on any failure such
                    // as an IOException, the "s" sentinel is emitted instead of a response body.
                    if (!Utils.getAllInfo(getContext(), "UserToken").isEmpty()) {
                        // The request token is the data.token field of the stored LoginToken JSON.
                        String token = gson.fromJson(Utils.getAllInfo(getContext(), "UserToken"),
                                LoginToken.class).getData().getToken();
                        // body().string() reads the whole body as a blocking call, which is
                        // acceptable here because this runs on the io scheduler.
                        emitter.onNext(okHttp.getFeel(token, type + "", id).body().string());

                    } else {
                        emitter.onNext("s");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onNext("s");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        if (refresh) {
                            Dialog dialog = WeiboDialogUtils.createLoadingDialog(getContext(), "加载中...");
                            WeiboDialogUtils.closeDialog(dialog);
                        }
                        try {
                            Gson gson = new Gson();
                            switch (type) {
                                case 1:
                                    // The "s" sentinel is not valid TalkFeel JSON, so parsing
                                    // fails and control goes to the catch, which still stops the
                                    // spinners.
                                    TalkFeel talkFeel = gson.fromJson(s, TalkFeel.class);
                                    if (talkFeel.getCode() == 1) {
                                        if (id.equals("-1")) {
                                            listFeel.clear();
                                        }
                                        listFeel.addAll(talkFeel.getData());
                                        mFollowAdapter.notifyDataSetChanged();
                                    }
                                    break;

                                case 3:
                                    ActList list = gson.fromJson(s, ActList.class);
                                    if (list.getCode() == 1) {
                                        if (id.equals("-1")) {
                                            listAct.clear();
                                        }
                                        listAct.addAll(list.getData());
                                        myActAdapter.notifyDataSetChanged();
                                    }
                                    break;
                            }

                            // Both finish calls are made so that whichever gesture started the
                            // request, refresh or load-more, ends.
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
    public void getBanner() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    emitter.onNext(okHttp.getHomeBanner("1").body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onNext("s");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        if (!"s".equals(s)) {
                            roundGrid.setVisibility(View.VISIBLE);
                            roundList.setVisibility(View.GONE);
                            try {
                                Gson gson = new Gson();
                                HomeBanner banner = gson.fromJson(s, HomeBanner.class);
                                // Both lists are emptied before rebuilding, so a refresh replaces
                                // the banners instead of adding to them.
                                list.clear();
                                listPoint.clear();

                                // The last banner goes first and the first banner last, so paging can wrap around
                                HomeBanner.DataBean last = banner.getData().get(banner.getData().size() - 1);
                                // An empty data list makes this index -1 and throws, as does a
                                // reply without data. The catch below then shows the built-in
                                // pages, as a failed request does.
                                initPagerView(last, last.getImgurl(), last.getTitle());

                                // For banners A, B and C this leaves list as [C, A, B, C] and
                                // listPoint as [false, false, false]; the lines after it make list
                                // [C, A, B, C, A] and listPoint [true, false, false].
                                for (int i = 0; i < banner.getData().size(); i++) {
                                    initPagerView(banner.getData().get(i), banner.getData().get(i).getImgurl(),
                                            banner.getData().get(i).getTitle());
                                    listPoint.add(false);
                                }
                                listPoint.set(0, true);
                                initPagerView(banner.getData().get(0), banner.getData().get(0).getImgurl(),
                                        banner.getData().get(0).getTitle());
                                // A new adapter over the rebuilt list replaces the old one; the
                                // listener and the touch handler are attached for the new ring.
                                mAdapter = new WelcomePagerAdapter(list);
                                mViewPager.setPageTransformer(true, new ScaleTransformer());
                                mViewPager.setAdapter(mAdapter);
                                setPagerAdapterListener(list);
                                setPagerTouchListener();
                                // One grid column per dot, at 17 dp each; 3 banners give 51 dp,
                                // which dip2px converts to pixels.
                                roundGrid.setNumColumns(listPoint.size());
                                ViewGroup.LayoutParams params = roundGrid.getLayoutParams();
                                params.width = MyApplication.dip2px(listPoint.size() * 17);
                                roundGrid.setLayoutParams(params);
                            } catch (Exception e) {
                                // The fixed dots take the place of the grid whenever the banner
                                // reply can't be used.
                                roundList.setVisibility(View.VISIBLE);
                                roundGrid.setVisibility(View.GONE);
                                initViewPager();
                            }
                        } else {
                            roundList.setVisibility(View.VISIBLE);
                            roundGrid.setVisibility(View.GONE);
                            initViewPager();
                        }
                    }
                });
    }

    /**
     * Returns the installed versionCode, or 0 when the package lookup throws
     * NameNotFoundException.
     */
    public static int packageCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Appends one banner page to list. The picture comes from bean.getImg(), while imgUrl is only
     * the page opened on tap, so a banner with an empty imgUrl shows but does nothing when
     * clicked.
     */
    public void initPagerView(final HomeBanner.DataBean bean, final String imgUrl, final String title) {
        ImageView imageView = new ImageView(getContext());
        if (!TextUtils.isEmpty(imgUrl)) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The token stays empty if the lookup throws, in which case the alternate page
                    // gets "?token=" with nothing after it.
                    String token = "";
                    try {
                        token = Utils.getToken(getContext()).getToken();
                    } catch (Exception e) {

                    }
                    Intent intent = new Intent(getContext(), BaseWebActivity.class);
                    // The condition means versionCode ≤ 6 or a different link: then imgUrl opens
                    // as given. Only on version 7 or above, and only for that one fixed link, does
                    // the alternate page with the token appended open instead.
                    if (packageCode(getContext()) == 6 || packageCode(getContext()) < 6
                            || !imgUrl.equals("https://app.example/api1/activist/jiuweb_floor")) {
                        intent.putExtra("url", imgUrl);
                    } else {
                        intent.putExtra("url", "https://app.example/api1/activist/app_floor" + "?token=" + token);
                    }
                    intent.putExtra("title", title);
                    // is_navigation 0 sets the "top" extra to true; any other value sets it to
                    // false.
                    if (bean.getIs_navigation() == 0) {
                        intent.putExtra("top", true);
                    } else {
                        intent.putExtra("top", false);
                    }
                    getContext().startActivity(intent);
                }
            });
        }

        ImageLoader.getInstance().displayImage(bean.getImg(), imageView, MyApplication.optionsPicture);

        list.add(imageView);
    }

    /**
     * Maps a pager index to a dot index by subtracting 1. With 5 pages, index 2 lights dot 1. The
     * wrap copies at index 0 and at the last index are skipped, because onPageScrolled moves to
     * the matching real page, which makes its own call.
     */
    public void selectGridPoint(int position) {
        if (position == 0 || position == list.size() - 1 || listPoint.isEmpty()) {
            return;
        }
        position -= 1;
        for (int i = 0; i < listPoint.size(); i++) {
            listPoint.set(i, false);
        }
        listPoint.set(position, true);
        mPointAdapter.notifyDataSetChanged();

    }

    /**
     * Blurs the bitmap in place: the result is copied back into the same Bitmap object, which is
     * also returned. ScriptIntrinsicBlur takes radii above 0 and up to 25, and U8_4 matches
     * four-byte-per-pixel bitmaps. The RenderScript context is destroyed after each call.
     */
    private Bitmap rsBlur(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = RenderScript.create(context);
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, bitmap);
        Allocation outAlloc = Allocation.createTyped(rs, overlayAlloc.getType());
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blur.setInput(overlayAlloc);
        blur.setRadius(radius);
        blur.forEach(outAlloc);
        outAlloc.copyTo(bitmap);

        rs.destroy();

        return bitmap;
    }

    public Dialog createPushDialog(Context context) {
        // loadingDialog is shared with createValidateDialog. While either dialog is showing, that
        // dialog is returned and no new one is built.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return loadingDialog;
        }
        loadingDialog = new Dialog(context, R.style.MySelfDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_push, null);
        RelativeLayout actLin = dialogView.findViewById(R.id.actLin);
        RelativeLayout fellLin = dialogView.findViewById(R.id.fellLin);
        RelativeLayout cancel = dialogView.findViewById(R.id.cancel);
        RelativeLayout cancel2 = dialogView.findViewById(R.id.cancel2);

        RelativeLayout second = dialogView.findViewById(R.id.secondBg);

        // A screenshot of the current activity, blurred with radius 10, becomes the background of
        // the cancel area. The secondBg layer gets the alpha40 color.
        Bitmap bitmap = ScreenShot.takeScreenShot(getActivity());
        cancel.setBackground(new BitmapDrawable(rsBlur(getContext(), bitmap, 10)));
        second.setBackgroundColor(getResources().getColor(R.color.alpha40));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        cancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        // Both publish choices open their screen first and then dismiss the dialog.
        fellLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PushActivity.class);
                startActivity(intent);
                loadingDialog.dismiss();
            }
        });
        actLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MyPushActActivityFirst.class);
                startActivity(intent);
                loadingDialog.dismiss();
            }
        });
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        loadingDialog.setContentView(dialogView);

        // The window spans the full width, wraps its content in height, is centered and uses the
        // pop animation style.
        Window dialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * type 1 leads to the info form and type 2 to the real-name form. For any other type the main
     * button does nothing. The guide link opens a web page without closing the dialog.
     */
    public Dialog createValidateDialog(Context context, final int type) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return loadingDialog;
        }
        loadingDialog = new Dialog(context, R.style.MySelfDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_home_validate, null);
        TextView close = dialogView.findViewById(R.id.atNow);
        TextView leader = dialogView.findViewById(R.id.leader);
        leader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BaseWebActivity.class);
                intent.putExtra("url", "https://app.example/lead");
                startActivity(intent);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    Intent intent = new Intent(getContext(), NewValidateInfoActtivity.class);
                    startActivity(intent);
                    loadingDialog.dismiss();
                } else if (type == 2) {
                    Intent intent = new Intent(getContext(), ValidateRealNameActivity.class);
                    startActivity(intent);
                    loadingDialog.dismiss();
                }
            }
        });
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        loadingDialog.setContentView(dialogView);

        Window dialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Shrinks and fades pages as they move from the center. position runs from -1 to 1 for visible
     * pages; outside that range pages rest at scale 0.7 and alpha 0.5.
     */
    public class ScaleTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.7f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            if (position < -1) {
                view.setAlpha(MIN_ALPHA);
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            } else if (position <= 1) {
                // Position 0.2 gives scale 1 − 0.3·0.2 = 0.94 and scaleFactor 0.8, so alpha is 0.5
                // + (0.1/0.3)·0.5 ≈ 0.67. From |position| 0.3 on, scaleFactor is clamped to 0.7
                // and alpha stays at 0.5.
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                if (position < 0) {
                    // At position ±1 the scale reaches 0.7, which equals MIN_SCALE, so it joins
                    // the outer branches without a jump.
                    float scaleX = 1 + 0.3f * position;
                    view.setScaleX(scaleX);
                    view.setScaleY(scaleX);
                } else {
                    float scaleX = 1 - 0.3f * position;
                    view.setScaleX(scaleX);
                    view.setScaleY(scaleX);
                }
                float alpha = MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA);
                view.setAlpha(alpha);
            } else {
                view.setAlpha(MIN_ALPHA);
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
        }
    }

    @Override
    public void onFlagDismiss(DraggableFlagView view) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The token refresh and the page-start statistics run on every start. onStop ends the
        // statistics with the same page name so the two calls pair up.
        BaseActivity.refreshToken(getActivity());
        StatService.onPageStart(getContext(), "首页");
    }

    @Override
    public void onStop() {
        super.onStop();
        StatService.onPageEnd(getContext(), "首页");
    }

    @SuppressLint("CheckResult")
    public void getSecret(final Context context) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttp okHttp = new OkHttp();
                String str = Utils.getAllInfo(context, "UserToken");
                if (str.isEmpty()) {
                    emitter.onNext("s");
                    return;
                }
                try {
                    Gson gson = new Gson();
                    String token = gson.fromJson(str, LoginToken.class).getData().getToken();
                    emitter.onNext(okHttp.getSecret(token).body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        if (!s.equals("s")) {
                            try {
                                Gson gson = new Gson();
                                ValidateInfo validateInfo = gson.fromJson(s, ValidateInfo.class);
                                // Only a reply with code 1 is stored under "Secret" and checked.
                                // Sex 0 takes priority and opens the info dialog (type 1);
                                // otherwise real_name 0 opens the real-name dialog (type 2).
                                if (validateInfo.getCode() == 1) {
                                    Utils.setAllInfo(context, s, "Secret");
                                    mSecret = gson.fromJson(s, Secret.class);
                                    if (mSecret != null) {
                                        if (!TextUtils.isEmpty(Utils.getAllInfo(getContext(), "UserToken")) && mSecret.getData().getSex() == 0) {
                                            createValidateDialog(getContext(), 1);
                                        } else if (!TextUtils.isEmpty(Utils.getAllInfo(getContext(), "UserToken")) && mSecret.getData().getReal_name() == 0) {
                                            createValidateDialog(getContext(), 2);
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                });

    }
}
