/*
 * Shows another user's profile page: a blurred header, follow counts, a follow button, and two
 * tabbed lists of that user's moods and activities. onCreate binds the views, wires the collapsing
 * app bar, the tabs and pull-to-refresh, and then calls getDetail. Each network call reads the
 * stored login token and runs the request on an RxJava io thread, then parses the JSON body on the
 * main thread. getDetail stores the user's id in the field id, and both list requests send that
 * id, so the lists are first fetched only after the profile loads. Refresh and load-more reuse
 * getOtherList and clear or append to the lists the adapters hold.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ButtonBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.MyOtherActAdapter;
import com.caltenix.cum.liuchixiang.adapter.MyOtherTalkListAdapter;
import com.caltenix.cum.liuchixiang.model.ActList;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.OtherDetail;
import com.caltenix.cum.liuchixiang.model.TalkFeel;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.CircleImageView;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.WeiboDialogUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OtherInfoActivity extends AppCompatActivity {
    //滑动后的顶部栏
    private ButtonBarLayout topBar;
    //刷新
    private PullToRefreshLayout myRefresh;
    /**
     * Shared by getDetail and getOtherList when its loading flag is true; follow uses a local
     * dialog of its own instead.
     */
    private Dialog loadingDialog;
    //判断AppBarLayout是否收缩
    private CollapsingToolbarLayoutState state;
    private TextView topName;
    private TextView name;
    private TextView followNum;
    private TextView beFollowNum;
    private CircleImageView icon;
    private Button follow;
    private TextView fellText;
    private TextView actText;
    private TabLayout lineTab;
    private RecyclerView fellList;
    private RecyclerView actList;
    private ImageView mainBg;
    /**
     * Stays null until getDetail parses a response; the senMs branch of click checks for that
     * before using it.
     */
    private OtherDetail otherDetail;
    //接收上个页面传递的类型
    private int type = 0;
    //对方的id
    private String id = "";
    /**
     * The adapter wraps this same list, so getOtherList clears it and adds to it in place and then
     * calls notifyDataSetChanged; replacing the list object would disconnect the adapter.
     */
    private List<TalkFeel.DataBean> listFeel = new ArrayList<>();
    private MyOtherTalkListAdapter mFeelAdapter = new MyOtherTalkListAdapter(listFeel);
    /**
     * Holds the activity list that myActAdapter displays, kept in place the same way as listFeel.
     */
    private List<ActList.DataBean> listAct = new ArrayList<>();
    private MyOtherActAdapter myActAdapter = new MyOtherActAdapter(listAct);

    /**
     * Tracks the last app bar position seen by the offset listener, so topBar visibility changes
     * only when the state changes.
     */
    private enum CollapsingToolbarLayoutState {
        //展开的状态
        EXPANDED,
        //收缩的状态
        COLLAPSED,
        //中间状态
        INTERNEDIATE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_info);
        // Defaults to 0 when the caller passes no "type" extra; getDetail forwards it to
        // okHttp.getOtherDetail.
        type = getIntent().getIntExtra("type", 0);
        // Views must be bound first, because the app bar, tab and data setup all use the fields
        // filled here.
        initView();
        initAppBarLayout();
        initTabSelect();
        initData();
    }

    public void initData() {
        // Only the profile is requested here; getDetail requests both lists after it learns the
        // user's id.
        getDetail();
    }

    public void initView() {
        topBar = findViewById(R.id.topBar);
        topName = findViewById(R.id.topName);
        mainBg = findViewById(R.id.mainBg);
        name = findViewById(R.id.name);
        followNum = findViewById(R.id.followNum);
        beFollowNum = findViewById(R.id.beFollowNum);
        icon = findViewById(R.id.icon);
        follow = findViewById(R.id.follow);
        fellText = findViewById(R.id.fellText);
        actText = findViewById(R.id.actText);
        lineTab = findViewById(R.id.lineTab);
        myRefresh = findViewById(R.id.myRefresh);
        fellList = findViewById(R.id.fellList);
        actList = findViewById(R.id.actList);
        //初始化说说列表数据
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        // Each list gets its own vertical, non-reversed LinearLayoutManager, because a layout
        // manager can serve only one RecyclerView.
        fellList.setLayoutManager(layoutManager);
        fellList.setAdapter(mFeelAdapter);
        //初始化活动列表数据
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        actList.setLayoutManager(layoutManager1);
        actList.setAdapter(myActAdapter);
        fellList.setNestedScrollingEnabled(false);
        actList.setNestedScrollingEnabled(false);
        fellList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // The bundled background is shown blurred until the user's avatar arrives. rsBlur writes
        // the blurred pixels back into this bitmap and returns it.
        Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.other_top_bg);
        mainBg.setImageBitmap(rsBlur(OtherInfoActivity.this, bit, 10));
    }

    public void initTabSelect() {
        // post queues the indicator setup on the UI thread, so it runs once the tab strip is
        // attached and measured rather than during onCreate.
        lineTab.post(new Runnable() {
            @Override
            public void run() {
                Utils.setIndicator(lineTab, 75, 75);
            }
        });
        lineTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is the mood list and tab 1 is the activity list, matching the fellText and
                // actText labels that click also updates.
                if (tab.getPosition() == 0) {
                    fellText.setTextColor(getResources().getColor(R.color.normalBlue));
                    actText.setTextColor(getResources().getColor(R.color.black));
                    fellList.setVisibility(View.VISIBLE);
                } else {
                    actText.setTextColor(getResources().getColor(R.color.normalBlue));
                    fellText.setTextColor(getResources().getColor(R.color.black));
                    actList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //刷新与加载更多
        myRefresh.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                //刷新
                if (lineTab.getTabAt(0).isSelected()) {
                    getOtherList("https://www.app.example/api3/show/user_mood", "-1", false, false);
                } else {
                    getOtherList("https://www.app.example/api3/show/user_activity", "-1", false, false);
                }

            }

            @Override
            public void loadMore() {
                // The id of the last loaded item serves as the cursor: if the last mood has id 57,
                // lastId is "57" and the results are appended. With no items there is no cursor,
                // so the spinner is stopped at once.
                if (lineTab.getTabAt(0).isSelected()) {
                    if (!listFeel.isEmpty()) {
                        getOtherList("https://www.app.example/api3/show/user_mood", listFeel.get(listFeel.size() - 1).getId() + "", false, true);
                    } else {
                        myRefresh.finishLoadMore();
                    }
                } else {
                    if (!listAct.isEmpty()) {
                        getOtherList("https://www.app.example/api3/show/user_activity", listAct.get(listAct.size() - 1).getId() + "", false, true);
                    } else {
                        myRefresh.finishLoadMore();
                    }
                }

            }
        });
    }

    public void initAppBarLayout() {
        final AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        // i is the vertical offset: 0 when fully expanded and negative while scrolled. For
        // example, with a total scroll range of 300, i = -300 counts as COLLAPSED and shows
        // topBar, while i = -120 is the middle state.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                if (i == 0) {
                    if (state != CollapsingToolbarLayoutState.EXPANDED) {
                        topBar.setVisibility(View.GONE);
                    }
                    state = CollapsingToolbarLayoutState.EXPANDED;
                } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                    if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                        topBar.setVisibility(View.VISIBLE);
                    }
                    state = CollapsingToolbarLayoutState.COLLAPSED;
                } else {
                    // Moving from collapsed to the middle state keeps topBar visible, while moving
                    // from expanded leaves it hidden, so the bar is hidden again only on full
                    // expansion.
                    if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        if (state == CollapsingToolbarLayoutState.COLLAPSED) {
                            topBar.setVisibility(View.VISIBLE);
                        }
                    }
                    state = CollapsingToolbarLayoutState.INTERNEDIATE;
                }
            }
        });
    }

    /**
     * Dispatches taps by view id. Both close buttons share myFinish, so the result code is always
     * set before the screen closes.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.otherFinish:
                myFinish();
                break;
            case R.id.myFinish:
                myFinish();
                break;
            case R.id.fellText:
                fellText.setTextColor(getResources().getColor(R.color.normalBlue));
                actText.setTextColor(getResources().getColor(R.color.black));
                fellList.setVisibility(View.VISIBLE);
                actList.setVisibility(View.GONE);
                // Selecting the TabLayout tab keeps the indicator in step with the text labels,
                // and it also fires onTabSelected.
                lineTab.getTabAt(0).select();
                break;
            case R.id.actText:
                actText.setTextColor(getResources().getColor(R.color.normalBlue));
                fellText.setTextColor(getResources().getColor(R.color.black));
                fellList.setVisibility(View.GONE);
                actList.setVisibility(View.VISIBLE);
                lineTab.getTabAt(1).select();
                break;
            case R.id.senMs:
                Intent intent = new Intent(this, TalkDetailActivity.class);
                // otherDetail is filled by getDetail; before it has loaded, or when it failed, the
                // tap does nothing. The chat screen receives the username, type 1, and the
                // nickname shown in the header.
                if (otherDetail == null || otherDetail.getData() == null) break;
                intent.putExtra("name", otherDetail.getData().getUsername());
                intent.putExtra("type", 1);
                intent.putExtra("nickName", name.getText().toString());
                startActivity(intent);
                break;
            case R.id.follow:
                // The button's current label picks the call: 1 unfollows and 2 follows. The id is
                // the one getDetail stored, and it stays empty until the profile has loaded.
                if (follow.getText().equals("已关注")) {
                    //取消关注
                    follow(1, id);
                } else {
                    //加关注
                    follow(2, id);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns result code 1 when the button shows the followed label and 0 otherwise, so the
     * opening screen can learn the final follow state.
     */
    public void myFinish() {
        if (follow.getText().equals("已关注")) {
            setResult(1);
        } else {
            setResult(0);
        }
        finish();

    }

    @Override
    public void onBackPressed() {
        // Routes the back key through myFinish so the follow result is set the same way as with
        // the close buttons.
        myFinish();
        super.onBackPressed();
    }

    /**
     * 获取他人的个人信息
     */
    @SuppressLint("CheckResult")
    public void getDetail() {
        // Opened before the request and closed in accept on both the success and the exception
        // path.
        loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中。。");
        io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Gson gson = new Gson();
                OkHttp okHttp = new OkHttp();
                try {
                    // With no stored login info, the request goes out with an empty token rather
                    // than failing.
                    String userInfo = Utils.getAllInfo(OtherInfoActivity.this, "UserToken");
                    String userToken = "";
                    if (!userInfo.isEmpty()) {
                        LoginToken token = gson.fromJson(userInfo, LoginToken.class);
                        userToken = token.getData().getToken();
                    }
                    // The profile is selected by the "id" intent extra together with the type
                    // passed to this screen.
                    emitter.onNext(okHttp.getOtherDetail(userToken, getIntent().getStringExtra("id"), type).body().string());
                } catch (IOException e) {
                    // "s" is not a JSON object, so parsing it in accept throws, and the catch
                    // there closes the dialog.
                    emitter.onNext("s");
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        try {
                            Gson gson = new Gson();
                            otherDetail = gson.fromJson(s, OtherDetail.class);
                            //初始化布局
                            if (otherDetail.getCode() == 1) {
                                // id is set only on a successful response. Both list requests are
                                // issued after it because getOtherList sends this id.
                                id = "" + otherDetail.getData().getId();
                                // Both lists load their first page ("-1") in parallel, without a
                                // dialog and replacing any existing contents.
                                getOtherList("https://www.app.example/api3/show/user_mood", "-1", false, false);
                                getOtherList("https://www.app.example/api3/show/user_activity", "-1", false, false);

                                name.setText(otherDetail.getData().getNickname());
                                // The counts are appended to "" to make Strings, because
                                // TextView.setText with an int would look the value up as a
                                // resource id.
                                followNum.setText(otherDetail.getData().getMyfollow() + "");
                                beFollowNum.setText(otherDetail.getData().getFollow() + "");
                                // An empty image path falls back to the bundled background, so the
                                // header is still blurred. The avatar is loaded off the main thread
                                // and blurred when it arrives; a failed load keeps the background
                                // set in initView.
                                if (!otherDetail.getData().getUser_img().isEmpty()) {
                                    Utils.loadImg(otherDetail.getData().getUser_img(), icon);
                                    ImageLoader.getInstance().loadImage(otherDetail.getData().getUser_img(), new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap bit) {
                                            mainBg.setImageBitmap(rsBlur(OtherInfoActivity.this, bit, 10));
                                        }
                                    });

                                } else {
                                    Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.other_top_bg);
                                    mainBg.setImageBitmap(rsBlur(OtherInfoActivity.this, bit, 10));
                                }
                                // This header title appears in topBar, which is visible only while
                                // the app bar is collapsed or moving from the collapsed state.
                                topName.setText(otherDetail.getData().getNickname() + "的主页");
                                // Only "1" counts as already following; the selected state of the
                                // button changes together with its label.
                                if (otherDetail.getData().getIsfollow().equals("1")) {
                                    follow.setText("已关注");
                                    follow.setSelected(true);
                                } else {
                                    follow.setText("+关注");
                                    follow.setSelected(false);
                                }
                            }
                            // The dialog is closed even when the code is not 1, leaving the
                            // placeholder views as they are.
                            if (loadingDialog != null) {
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }
                        } catch (Exception e) {
                            if (loadingDialog != null) {
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }
                        }
                    }
                });

    }

    /**
     * 加关注或取消关注
     */
    @SuppressLint("CheckResult")
    public void follow(final int type, final String id) {
        // The dialog is kept local rather than in the shared field, so a follow request cannot
        // close or replace the dialog of a profile or list load.
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "请求中...");
        io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttp okHttp = new OkHttp();
                Gson gson = new Gson();
                try {
                    String s = Utils.getAllInfo(OtherInfoActivity.this, "UserToken");

                    LoginToken token = gson.fromJson(s, LoginToken.class);
                    String userToken = token.getData().getToken();
                    // The operation code (1 or 2) is sent as a String along with the target id.
                    emitter.onNext(okHttp.follow(userToken, id, type + "").body().string());
                } catch (Exception e) {
                    // Offline or not logged in: the non-JSON "s" closes the dialog below.
                    emitter.onNext("s");
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {

                        // The dialog is closed before parsing, so a malformed reply cannot leave
                        // it open.
                        if (loadingDialog != null) {
                            WeiboDialogUtils.closeDialog(loadingDialog);
                        }
                        Gson gson = new Gson();
                        try {
                            ValidateInfo validateInfo = gson.fromJson(s, ValidateInfo.class);
                            // The button changes only on code 1. On any other code, or when
                            // parsing fails, it keeps its old label and state.
                            if (validateInfo.getCode() == 1) {
                                if (type == 1) {
                                    follow.setSelected(false);
                                    follow.setText("+关注");
                                } else if (type == 2) {
                                    follow.setSelected(true);
                                    follow.setText("已关注");
                                }

                            }

                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * 请求说说列表或者活动列表
     *
     * @param lastId 最后一个对象的id
     * @param url    请求网址
     */
    @SuppressLint("CheckResult")
    public void getOtherList(final String url, final String lastId, final boolean loading, final boolean doLoadMore) {
        // Only requests with loading set to true show a dialog, and it is stored in the shared
        // field loadingDialog. Refresh and load more pass false, so the pull-to-refresh indicator is their
        // only feedback.
        if (loading) {
            // Overwrites the shared loadingDialog field, so a dialog created here replaces the
            // reference that getDetail set.
            loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中。。");
        }
        io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Gson gson = new Gson();
                OkHttp okHttp = new OkHttp();
                try {
                    // An empty stored value leaves userToken as "", matching the behaviour of
                    // getDetail.
                    String userInfo = Utils.getAllInfo(OtherInfoActivity.this, "UserToken");
                    String userToken = "";
                    if (!userInfo.isEmpty()) {
                        LoginToken token = gson.fromJson(userInfo, LoginToken.class);
                        userToken = token.getData().getToken();
                    }
                    // Uses the field id, not a parameter, so this request relies on getDetail
                    // having stored the user's id first.
                    emitter.onNext(okHttp.getOtherList(url, userToken, id, lastId).body().string());
                } catch (IOException e) {
                    emitter.onNext("s");
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        try {
                            Gson gson = new Gson();
                            // The url decides both the model class to parse and the list it fills,
                            // by matching the exact endpoint string passed in; other urls parse
                            // nothing.
                            switch (url) {
                                case "https://www.app.example/api3/show/user_mood":
                                    TalkFeel talkFeel = gson.fromJson(s, TalkFeel.class);
                                    //默认刷新
                                    if (!doLoadMore) {
                                        // A refresh or first load (doLoadMore false) replaces the
                                        // list; load-more appends the page after the existing
                                        // items.
                                        listFeel.clear();
                                    }
                                    listFeel.addAll(talkFeel.getData());
                                    mFeelAdapter.notifyDataSetChanged();
                                    break;
                                case "https://www.app.example/api3/show/user_activity":
                                    ActList actList = gson.fromJson(s, ActList.class);
                                    if (!doLoadMore) {
                                        listAct.clear();
                                    }
                                    listAct.addAll(actList.getData());
                                    myActAdapter.notifyDataSetChanged();
                                    break;
                                default:
                                    break;
                            }
                            // The dialog is closed only when this call opened one, so a list load
                            // started with loading false does not close a dialog shown by
                            // getDetail.
                            if (loadingDialog != null && loading) {
                                //结束动画
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }
                        } catch (Exception e) {
                            if (loadingDialog != null && loading) {
                                //结束动画
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }
                            // On a parse failure, such as the "s" from a failed request, both
                            // indicators are stopped so the pull-to-refresh gesture is not left
                            // spinning.
                            myRefresh.finishRefresh();
                            myRefresh.finishLoadMore();
                        }
                        // Both the refresh and load-more indicators are ended whichever gesture
                        // started the request.
                        myRefresh.finishRefresh();
                        myRefresh.finishLoadMore();

                    }
                });
    }

    /**
     * 高斯模糊图片
     */
    private Bitmap rsBlur(Context context, final Bitmap bitmap, final int radius) {
        // A fresh RenderScript context is created on each call and destroyed at the end. The
        // output allocation copies the input's type, so it has the same size and format.
        RenderScript rs = RenderScript.create(context);
        Allocation contentAlloc = Allocation.createFromBitmap(rs, bitmap);
        Allocation outputAlloc = Allocation.createTyped(rs, contentAlloc.getType());
        // U8_4 is the four-channel 8-bit element that matches ARGB_8888 bitmaps.
        // ScriptIntrinsicBlur accepts a radius above 0 and up to 25, and the callers here pass 10.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blurScript.setInput(contentAlloc);
        blurScript.setRadius(radius);
        blurScript.forEach(outputAlloc);
        // The blurred pixels are copied back into the input bitmap, so the caller's bitmap is
        // changed in place and that same object is returned.
        outputAlloc.copyTo(bitmap);
        rs.destroy();
        return (bitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService.onResume here is paired with StatService.onPause in onPause.
        // BaseActivity.refreshToken also runs on every resume, including the first one after
        // onCreate.
        StatService.onResume(this);
        BaseActivity.refreshToken(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
