/*
 * Builds a four-section conversation screen: a paged list of popular users inside a
 * pull-to-refresh wrapper, the user's follow list, recent one-to-one contacts and joined teams
 * from the IM SDK (NIMClient). onCreateView wires the views and loads the follow list and the
 * first page of popular users. It then either reads IM data at once, when already logged in, or
 * starts a login chain. In that chain realLogin reads stored credentials and doLogin signs in;
 * after a failure with stored credentials, registerYxId and getYxToken fetch a new session token,
 * write it into the stored "UserToken" JSON and call doLogin one more time. Network work runs on
 * the io scheduler and each result is applied to the list fields and their adapters on the main
 * thread. Clicking a tab row swaps its label and count with the top row, and turnRecy picks the
 * visible list from the label text.
 */
package com.caltenix.cum.liuchixiang.fragment.TalkGroup;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.adapter.ChatRcyAdapter;
import com.caltenix.cum.liuchixiang.adapter.FollowAdapter;
import com.caltenix.cum.liuchixiang.adapter.HongFollowAdapter;
import com.caltenix.cum.liuchixiang.adapter.TeamListAdapter;
import com.caltenix.cum.liuchixiang.model.FollowListModel;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.model.XiaoHong;
import com.caltenix.cum.liuchixiang.model.YxModel.YxToken;
import com.caltenix.cum.liuchixiang.others.ChatRecyclerView;
import com.caltenix.cum.liuchixiang.others.MyTouchListener;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttpYx;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.WeiboDialogUtils;
import com.caltenix.cum.liuchixiang.others.drop.DropFake2;
import com.caltenix.cum.liuchixiang.others.drop.DropManager;
import com.caltenix.cum.liuchixiang.view.TalkFrgView;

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

/**
 * Touch events arrive through MyTouchListener and feed a GestureDetector, whose onFling slides the
 * panel. The TalkFrgView methods expose the live follow list and delete recent contacts.
 */
public class TalkSonFragment extends Fragment
        implements ChatRecyclerView.RemoveListener,MyTouchListener,
        GestureDetector.OnGestureListener,TalkFrgView {

    /**
     * 该 Fragment 包含 红人关注/消息列表/我的关注/群聊列表
     */
    /**
     * 布局变量
     */
    private View contentView;
    /**
     * Wraps the popular-user list. Its refresh and load-more callbacks drive getHong, and turnRecy
     * shows the wrapper only for the popular-user tab.
     */
    private PullToRefreshLayout followRefresh;
    private RecyclerView hongList;
    private ChatRecyclerView talkList;
    private RecyclerView followView;
    private RecyclerView teamList;

    private int downY = 0;

    /**
     * arrowTop.isSelected() is the only record of the panel state: true means slideLayout is
     * translated by 89 dp and realUp is shown in place of arrowTop. The two click listeners and
     * onFling all read and flip this flag.
     */
    private ImageView arrowTop;
    private ImageView realUp;
    private ImageView arrowUp;

    private RelativeLayout topRow;
    /**
     * row2 and row4 get click listeners in initTag. Each click swaps that row's label and count
     * with the top row's.
     */
    private RelativeLayout row2;
    private RelativeLayout row3;
    private RelativeLayout row4;

    private TextView tagText1;
    private TextView tagText2;
    private TextView tagText3;
    private TextView tagText4;

    private ImageView arrow1;
    private ImageView arrow2;
    private ImageView arrow3;
    private ImageView arrow4;

    private TextView numText1;
    private TextView numText2;
    private TextView numText3;
    private TextView numText4;

    /**
     * Draggable count badges. Each forwards its down, move and up events to the DropManager
     * singleton.
     */
    private DropFake2 drop1, drop2, drop3, drop4;

    /**
     * changeLayout1 toggles the message section between private chats and teams. changeText holds
     * "私信" or "群聊", and turnRecy reads it to decide which of the two lists to restore.
     */
    private LinearLayout changeLayout1;
    private LinearLayout changeLayout2;
    private LinearLayout changeLayout3;
    private TextView changeText;
    /**
     * Created only when getFollowList runs with isFresh true. It is closed when that request's
     * result, or its failure, reaches the main thread.
     */
    private Dialog  loadingDialog;

    private LinearLayout slideLayout;

    /**
     * Built in onCreateView. Until then onTouchEvent drops events, because the detector is null.
     */
    private GestureDetector gesture;
    /**
     * 数据存储列表
     */
    // 关注列表
    private List<FollowListModel.DataBean> listFollow = new ArrayList<>();
    // 消息列表
    private List<RecentContact> listMess = new ArrayList<>();
    // 红人关注列表
    private List<XiaoHong.DataBean> listHong = new ArrayList<>();
    // 群聊列表
    private List<Team> listTeam = new ArrayList<>();

    // 云信token
    private String sessionToken;
    /**
     * userName is the IM account and sessionToken its login token. realLogin loads both from the
     * stored "UserToken" JSON, and the replies to registerYxId and getYxToken may overwrite them.
     */
    private String userName;
    /**
     * The app access token from the same stored JSON, sent when registering an IM account.
     */
    private String token;
    /** Set once the login chain has fetched a fresh token: a failed login then ends the chain. */
    private boolean freshToken;
    /** Registered by initData, unregistered before it registers a new one and at onDestroy. */
    private Observer<List<RecentContact>> messageObserver;

    /**
     * rcy适配器
     */
    private FollowAdapter mFollowAdapter = new FollowAdapter(listFollow);
    /**
     * Each adapter wraps one of the list fields above. Every update therefore clears and refills
     * that same list object and then notifies; assigning a new list to the field would leave the
     * adapter showing the old one.
     */
    private HongFollowAdapter mHongAdapter = new HongFollowAdapter(listHong);
    private ChatRcyAdapter mP2pListAdapter = new ChatRcyAdapter(listMess,this);
    private TeamListAdapter mTeamListAdapter = new TeamListAdapter(listTeam);


    public TalkSonFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The Bundle is empty and no argument is read back, so every instance starts the same.
     */
    public static TalkSonFragment newInstance() {
        // 创建Bundle
        Bundle bundle = new Bundle();
        // 创建Fragment
        TalkSonFragment fragment = new TalkSonFragment();
        // 设置参数
        fragment.setArguments(bundle);
        // 返回
        return fragment;
    }

    /**
     * The order matters: every view must be found and every adapter attached before the async
     * loads start, because their callbacks write straight into these views. getHong's first page
     * is started inside initRecyclerViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 初始化视图
        contentView = inflater.inflate(R.layout.fragment_blank, container, false);

        // This fragment is the listener, so GestureDetector calls its onDown, onScroll, onFling
        // and related methods.
        gesture = new GestureDetector(getActivity(),this);



        // 初始化列表
        initRecyclerViews();

        // 初始化分类标签
        initTag();

        // 设置拖动
        setDrop();

        // 控制view的上滑下滑
        initDownClick();

        // 进行初始数据获取

        getFollowList(1,false);



        // Any status other than LOGINED starts the login chain. When logged in the SDK lists are
        // read at once.
        if(NIMClient.getStatus().getValue() != StatusCode.LOGINED.getValue()) {
            // Runs the login chain; initData is reached only after a successful login.
            realLogin();
        } else {
            // 初始化网易云数据
            initData();
        }




        return contentView;
    }

    /**
     * Touch events are delivered here through MyTouchListener and passed to the detector so that
     * onFling can open or close the panel.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        if(gesture != null) {
            gesture.onTouchEvent(event);
        }
    }

    /**
     * 仅进行云信登录
     */
    public void doLogin() {

        // Uses the current field values. After getYxToken these are the freshly issued account and
        // token.
        LoginInfo info = new LoginInfo(userName, sessionToken);

        RequestCallback callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        // The account and token are saved under "UserName" and "SessionToken" only
                        // after a successful login, so failed credentials are never stored.
                        Utils.setAllInfo(getContext(),userName,"UserName");
                        Utils.setAllInfo(getContext(),sessionToken,"SessionToken");

                        // 初始化网易云数据
                        initData();
                    }

                    @Override
                    public void onFailed(int code) {
                        // A login failure with the stored token, coded or thrown, restarts
                        // registration and token fetch once; a failure with the token just
                        // fetched ends the chain.
                        if (!freshToken) registerYxId();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        if (!freshToken) registerYxId();
                    }
                };

        // 调用SDK登录接口，登录成功后通过回调函数处理登录成功事件
        AuthService authService = NIMClient.getService(AuthService.class);
        // The login is asynchronous; success or failure arrives in the callback above.
        authService.login(info).setCallback(callback);
    }


    /**
     * Registers an IM account with the app token. The observable emits the raw reply body, or "s"
     * when no "UserToken" is stored or the request throws an IOException. In the consumer, "s"
     * fails to parse, the exception is swallowed and the chain stops there.
     */
    @SuppressLint("CheckResult")
    public void registerYxId(){

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttpYx client = new OkHttpYx();
                try {

                    if(!Utils.getAllInfo(getContext(),"UserToken").isEmpty()) {
                        // Uses the token field read by realLogin. If no stored token was ever
                        // read, this is null.
                        e.onNext(client.creatYxId(token).body().string());
                    } else {
                        e.onNext("s");
                    }
                } catch (IOException epp) {
                    epp.printStackTrace();
                    e.onNext("s");
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        Gson gson = new Gson();
                        try {
                            // Parsed only for its numeric code. The same reply is parsed a second
                            // time below for the account name.
                            ValidateInfo realData = gson.fromJson(s, ValidateInfo.class);
                            // The reply names the account (info.accid), which a stored login may lack.
                            YxToken created = gson.fromJson(s, YxToken.class);
                            if (created.getInfo() != null && created.getInfo().getAccid() != null) userName = created.getInfo().getAccid();
                            // Codes 200 and 414 both continue to getYxToken. Any other code, or a
                            // reply that does not parse, ends the chain with no retry.
                            switch (realData.getCode()) {
                                case 200:
                                    getYxToken();
                                    break;
                                case 414:
                                    getYxToken();
                                    break;
                            }
                        } catch (Exception e) {

                        }

                    }
                });

    }

    /**
     * Requests a new IM token for userName. The request is skipped, and "s" is emitted, when no
     * "UserToken" is stored.
     */
    @SuppressLint("CheckResult")
    public void getYxToken() {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttpYx client = new OkHttpYx();
                try {
                    Gson gson = new Gson();
                    if(!Utils.getAllInfo(getContext(),"UserToken").isEmpty()) {
                        e.onNext(client.getYxToken(userName).body().string());
                    } else {
                        e.onNext("s");
                    }

                } catch (IOException epp) {
                    epp.printStackTrace();
                    e.onNext("s");
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        Gson gson = new Gson();
                        try {
                            YxToken yxToken = gson.fromJson(s, YxToken.class);

                            // Only code 200 continues. Any other code, a null info block or "s"
                            // drops silently into the catch.
                            if (yxToken.getCode() == 200) {

                                // Parses the stored token JSON, replaces only its session_token
                                // and stores it back. The next realLogin, on resume or restart,
                                // then reads the new token instead of the one that failed.
                                LoginToken userToken = gson.fromJson(Utils.getAllInfo(getContext(), "UserToken"), LoginToken.class);

                                userToken.getData().setSession_token(yxToken.getInfo().getToken());

                                String newToken = gson.toJson(userToken);

                                Utils.setAllInfo(getContext(), newToken, "UserToken");


                                // The fields are updated after the stored JSON is rewritten, so
                                // doLogin below and any later save agree.
                                sessionToken = yxToken.getInfo().getToken();
                                userName = yxToken.getInfo().getAccid();

                                // Login is retried with the fresh credentials. A failure there
                                // ends the chain.
                                freshToken = true;
                                // freshToken is already true here, so a failure of this login does
                                // not call registerYxId again. This prevents an endless
                                // register-and-login loop.
                                doLogin();
                            }
                        } catch (Exception e) {

                        }
                    }
                });


    }

    /**
     * 云信真正进行初始化
     */
    public void realLogin() {

        Gson gson = new Gson();
        // Reset at the start of each chain, so each chain allows exactly one round of
        // re-registration.
        freshToken = false;
        // Any exception here, such as stored JSON with no data block, is swallowed and no login is
        // attempted.
        try {
            // With no stored token the three fields keep whatever earlier runs left in them.
            if (!Utils.getAllInfo(getContext(), "UserToken").isEmpty()) {
                LoginToken userToken = gson.fromJson(Utils.getAllInfo(getContext(), "UserToken"), LoginToken.class);

                sessionToken = userToken.getData().getSession_token();
                userName = userToken.getData().getUsername();
                token = userToken.getData().getToken();
            }

            // An empty or missing account skips the login attempt and goes straight to
            // registration.
            if (userName != null && !userName.isEmpty()) {
                doLogin();
            } else {
                registerYxId();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 云信配置项
     * @return
     */
    private SDKOptions options() {

        // Builds SDK options. Tapping a notification opens MainActivity, and the notification LED
        // is green, 1000 ms on and 1500 ms off.
        SDKOptions options = new SDKOptions();

        // 如果将新消息通知提醒托管给SDK完成，需要添加以下配置。否则无需设置。
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = MainActivity.class; // 点击通知条后跳转到该界面
        config.notificationSmallIconId = R.mipmap.ic_launcher;
        // 呼吸灯配置
        config.ledARGB = Color.GREEN;
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        // 通知铃声的uri字符串
        config.notificationSound = "android.resource://com.netease.nim.demo/raw/msg";
        options.statusBarNotificationConfig = config;

        options.preloadAttach = true;
        // Every lookup in this provider returns null.
        options.userInfoProvider = new UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                return null;
            }

            @Override
            public String getDisplayNameForMessageNotifier(String account, String sessionId,
                                                           SessionTypeEnum sessionType) {
                return null;
            }

            @Override
            public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String sessionId) {
                return null;
            }
        };
        return options;

    }

    /**
     * 云信登录成功后调用，进行各种数据初始化
     */
    public void initData(){
        // 获取群信息
        NIMClient.getService(TeamService.class).queryTeamList()
                .setCallback(new RequestCallback<List<Team>>() {
                    @Override
                    public void onSuccess(List<Team> param) {

                        // A successful team query replaces the whole team list. A failure, coded
                        // or thrown, leaves the list as it was.
                        listTeam.clear();
                        listTeam.addAll(param);
                        mTeamListAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });

        // 获取消息列表
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {

                    @Override
                    public void onResult(int code, List<RecentContact> list, Throwable exception) {

                        // A null or empty result leaves the existing listMess untouched, so a
                        // failed or empty query does not blank the list already shown.
                        if (list != null && list.size()!=0) {
                            // 更新最新数据
                            listMess.clear();
                            listMess.addAll(list);
                            mP2pListAdapter.notifyDataSetChanged();
                        }
                    }
                });


        // 注册最近联系人消息的Observer (each successful login runs this again: the earlier one goes first)
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, false);
        // A fresh observer object is made on each call. The old one was unregistered just before,
        // so only one observer is active at a time.
        messageObserver =
                new Observer<List<RecentContact>>() {
                    @Override
                    public void onEvent(List<RecentContact> messages) {

                        // Removes every current entry whose contact id appears in the incoming
                        // batch. The i-- keeps the index on the element that shifted into the
                        // removed slot. Example: listMess [A,B,C] with batch [C,A]: A is removed
                        // (i returns to 0), B stays, C is removed, leaving [B].
                        for (int i = 0; i < listMess.size(); i++) {
                            for (int j = 0; j < messages.size();j++){
                                if (listMess.get(i).getContactId().equals(messages.get(j).getContactId())){
                                    listMess.remove(i);
                                    i--;
                                    break;
                                }
                            }
                        }
                        // Each batch entry is inserted at the top in turn, so the last one ends up
                        // first. Continuing the example: C gives [C,B], then A gives [A,C,B].
                        for (int i = 0; i < messages.size();i++){
                            listMess.add(0,messages.get(i));
                        }
                        mP2pListAdapter.notifyDataSetChanged();
                    }
                };
        // true registers the observer; the matching false call appears above and in onDestroy.
        NIMClient.getService(MsgServiceObserve.class)
                .observeRecentContact(messageObserver, true);
    }

    /**
     * 获取小区红人
     */
    @SuppressLint("CheckResult")
    public void getHong(String count,boolean isFresh) {
        // count is the start position sent to the server as a string, and "1" means the first
        // page. The request is sent with an empty access token when no "UserToken" is stored.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override public void subscribe(ObservableEmitter<String> e) throws Exception {
                Gson gson = new Gson();
                OkHttp client = new OkHttp();
                try {
                    String accessToken = "";
                    String token = Utils.getAllInfo(getContext(), "UserToken");

                    if(!token.isEmpty()) { //有token 就用token加载
                        LoginToken login = gson.fromJson(token, LoginToken.class);
                        accessToken = login.getData().getToken();
                    }
                    e.onNext(client.getXiaoHong(accessToken,count).body().string());
                } catch (IOException epp) {
                    // "s" fails to parse as XiaoHong, so the consumer lands in its catch, which
                    // ends both refresh indicators on the main thread.
                    e.onNext("s");
                    epp.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override public void accept(@NonNull String s) throws Exception {

                        try {
                            Gson gson = new Gson();

                            XiaoHong myValues = gson.fromJson(s, XiaoHong.class);

                            // A first-page load replaces the list; any other count appends to it.
                            if(count.equals("1")) {
                                listHong.clear();
                            }
                            listHong.addAll(myValues.getData());
                            mHongAdapter.notifyDataSetChanged();

                            // Both indicators are finished whether a refresh or a load-more
                            // started the request, and again in the catch, so a spinner never
                            // stays on after a parse failure.
                            followRefresh.finishRefresh();
                            followRefresh.finishLoadMore();
                        } catch (Exception xe) {
                            followRefresh.finishRefresh();
                            followRefresh.finishLoadMore();
                        }
                    }
                });

    }



    /**
     * 初始化数据，获取用户关注红人列表
     */
    @SuppressLint("CheckResult")
    public void getFollowList(int pageCount, boolean isFresh) {
        // The loading dialog appears only for explicit refreshes. The calls in onCreateView and
        // onResume pass false and load silently.
        if(isFresh) {
            loadingDialog = WeiboDialogUtils.createLoadingDialog(getContext(), "加载中...");
        }

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp client = new OkHttp();
                Gson gson = new Gson();
                try {
                    // Any failure here, including a missing stored token (Gson yields null for
                    // empty input and the dereference throws), emits "s". The consumer's parse of
                    // "s" fails and only closes the dialog.
                    String userToken = Utils.getAllInfo(getContext(),"UserToken");
                    LoginToken myToken = gson.fromJson(userToken, LoginToken.class);
                    e.onNext(client.getMyFollowList(myToken.getData().getToken(), ""+pageCount).body().string());
                } catch (Exception epp) {
                    e.onNext("s");
                    epp.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override public void accept(@NonNull String s) throws Exception {
                        Gson gson = new Gson();
                        try {
                            FollowListModel followList = gson.fromJson(s, FollowListModel.class);

                            // Only code 1 replaces the follow list. Any other code leaves the
                            // current entries shown.
                            if (followList.getCode() == 1) {
                                listFollow.clear();
                                listFollow.addAll(followList.getData());
                                mFollowAdapter.notifyDataSetChanged();
                            }
                            if(loadingDialog != null) {
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }

                        } catch (Exception xe) {
                            if(loadingDialog != null) {
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }
                        }
                    }
                });
    }

    /**
     * 初始化所有列表控件
     */
    public void initRecyclerViews(){

        // The refresh wrapper's listeners always call getHong with isFresh true.
        followRefresh = contentView.findViewById(R.id.followRefresh);
        followRefresh.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                getHong("1",true);
            }

            @Override
            public void loadMore() {
                // Load-more asks for the position after the last loaded item. With 20 items loaded
                // the request starts at "21", and getHong appends the reply.
                getHong(""+(listHong.size()+1),true);
            }
        });

        // 红人关注列表初始化
        hongList = contentView.findViewById(R.id.hongList);
        LinearLayoutManager hongLayoutManager = new LinearLayoutManager(
                getContext(),
                LinearLayoutManager.VERTICAL,
                false
        );
        hongList.setLayoutManager(hongLayoutManager);
        hongList.setAdapter(mHongAdapter);

        // 消息列表初始化
        talkList = contentView.findViewById(R.id.talkList);
        LinearLayoutManager talkLayoutManager = new LinearLayoutManager(
                getContext(),
                LinearLayoutManager.VERTICAL,
                false
        );
        talkList.setLayoutManager(talkLayoutManager);
        talkList.setAdapter(mP2pListAdapter);
        talkList.setRemoveListener(this);


        // 我的关注
        followView = contentView.findViewById(R.id.followList);
        LinearLayoutManager followerLayoutManager = new LinearLayoutManager(
                getContext(),
                LinearLayoutManager.VERTICAL,
                false
        );
        followView.setLayoutManager(followerLayoutManager);
        followView.setAdapter(mFollowAdapter);

        // 群聊列表
        teamList = contentView.findViewById(R.id.teamList);
        LinearLayoutManager teamLayoutManager = new LinearLayoutManager(
                getContext(),
                LinearLayoutManager.VERTICAL,
                false
        );
        teamList.setLayoutManager(teamLayoutManager);
        teamList.setAdapter(mTeamListAdapter);

        // Loads the first popular page as soon as its adapter is attached.
        getHong("1",false);

    }



    /**
     * 控制拖动逻辑
     */
    public void initDownClick(){
        // 获取控制变量

        slideLayout = contentView.findViewById(R.id.l);
        // 上下键
        arrowTop = contentView.findViewById(R.id.down);
        arrowUp = contentView.findViewById(R.id.up);
        realUp = contentView.findViewById(R.id.realUp);

        // Clicking realUp and clicking arrowTop run the same toggle, so either button flips the
        // panel state.
        realUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the panel is shifted: animate translationY from 89 dp back to 0
                // over 300 ms, show arrowTop on a white background and hide realUp.
                if (arrowTop.isSelected()) {
                    // 向下滑动
                    ObjectAnimator animator = ObjectAnimator.ofFloat(slideLayout,"translationY",MyApplication.dip2px(89),0);
                    arrowTop.setSelected(false);
                    arrowTop.setVisibility(View.VISIBLE);
                    realUp.setVisibility(View.GONE);
                    arrowTop.setBackgroundColor(getContext().getResources().getColor(R.color.white));

                    animator.setDuration(300);
                    animator.start();

                } else {
                    // 向上滑动
                    ObjectAnimator animator = ObjectAnimator.ofFloat(slideLayout,"translationY",0,MyApplication.dip2px(89));
                    arrowTop.setSelected(true);
                    arrowTop.setVisibility(View.GONE);
                    realUp.setVisibility(View.VISIBLE);

                    arrowTop.setBackgroundColor(getContext().getResources().getColor(R.color.alpha));

                    animator.setDuration(300);
                    animator.start();
                }
            }

        });


        // Same toggle as realUp's, keyed on arrowTop's own selected state.
        arrowTop.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (arrowTop.isSelected()) {
                    // 向下滑动
                    ObjectAnimator animator = ObjectAnimator.ofFloat(slideLayout,"translationY",MyApplication.dip2px(89),0);
                    arrowTop.setSelected(false);
                    arrowTop.setVisibility(View.VISIBLE);
                    realUp.setVisibility(View.GONE);
                    arrowTop.setBackgroundColor(getContext().getResources().getColor(R.color.white));

                    animator.setDuration(300);
                    animator.start();

                } else {
                    // 向上滑动
                    ObjectAnimator animator = ObjectAnimator.ofFloat(slideLayout,"translationY",0,MyApplication.dip2px(89));
                    arrowTop.setSelected(true);
                    arrowTop.setVisibility(View.GONE);
                    realUp.setVisibility(View.VISIBLE);

                    arrowTop.setBackgroundColor(getContext().getResources().getColor(R.color.alpha));

                    animator.setDuration(300);
                    animator.start();
                }
            }
        });

    }

    /**
     * Swaps the label pair p1/p2 and the count pair n1/n2. All four texts are read before any is
     * set, so no value is lost. For example, labels "消息列表" and "我的关注" trade places, and so do
     * their counts.
     */
    public void exChangeText(TextView p1,TextView p2,TextView n1, TextView n2) {

        String p1T = p1.getText().toString();
        String n1T = n1.getText().toString();
        String p2T = p2.getText().toString();
        String n2T = n2.getText().toString();

        p1.setText(p2T);
        p2.setText(p1T);
        n1.setText(n2T);
        n2.setText(n1T);

    }

    /**
     * 初始化红人消息群聊分类标签的功能
     */
    public void initTag(){
        topRow = contentView.findViewById(R.id.top);
        row2 = contentView.findViewById(R.id.r2);
        row3 = contentView.findViewById(R.id.r3);
        row4 = contentView.findViewById(R.id.r4);

        tagText1 = contentView.findViewById(R.id.topTag);
        tagText2 = contentView.findViewById(R.id.topTag2);
        tagText3 = contentView.findViewById(R.id.topTag3);
        tagText4 = contentView.findViewById(R.id.topTag4);

        arrow1 = contentView.findViewById(R.id.arrowTop);
        arrow2 = contentView.findViewById(R.id.arrow2);
        arrow3 = contentView.findViewById(R.id.arrow3);
        arrow4 = contentView.findViewById(R.id.arrow4);

        numText1 = contentView.findViewById(R.id.num);
        numText2 = contentView.findViewById(R.id.num2);
        numText3 = contentView.findViewById(R.id.num3);
        numText4 = contentView.findViewById(R.id.num4);

        changeLayout1 = contentView.findViewById(R.id.change1);
        changeLayout2 = contentView.findViewById(R.id.change2);
        changeLayout3 = contentView.findViewById(R.id.change3);
        changeText = contentView.findViewById(R.id.changeText);

        // The top row starts with its arrow marked as selected.
        arrow1.setSelected(true);

        changeLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 点击改变消息列表和群聊列表
                if (teamList.getVisibility() == View.VISIBLE) {
                    changeText.setText("私信");

                    talkList.setVisibility(View.VISIBLE);
                    followView.setVisibility(View.GONE);
                    teamList.setVisibility(View.GONE);

                } else {
                    changeText.setText("群聊");

                    talkList.setVisibility(View.GONE);
                    followView.setVisibility(View.GONE);
                    teamList.setVisibility(View.VISIBLE);
                }

            }
        });

        row2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before the swap: this is the label about to move into the top row, and
                // turnRecy uses it to choose the list to show.
                String str = tagText2.getText().toString();

                // 箭头隐藏显示变换
                if(str.equals("消息列表")) {
                    changeLayout1.setVisibility(View.VISIBLE);
                    arrow1.setVisibility(View.GONE);
                    changeLayout2.setVisibility(View.GONE);
                    arrow2.setVisibility(View.VISIBLE);
                } else if (tagText1.getText().toString().equals("消息列表")) {
                    changeLayout1.setVisibility(View.GONE);
                    arrow1.setVisibility(View.VISIBLE);
                    changeLayout2.setVisibility(View.GONE);
                    arrow2.setVisibility(View.VISIBLE);
                }

                // Must run before exChangeText, because str holds row2's old label, which is the
                // one heading to the top.
                turnRecy(str);

                // 文字和消息数变换
                exChangeText(tagText1,tagText2,numText1,numText2);

            }
        });

        // Same flow as row2, except that this row's switch is changeLayout3 and its arrow is
        // arrow4.
        row4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = tagText4.getText().toString();

                // 箭头隐藏显示变换
                if(str.equals("消息列表")) {
                    changeLayout1.setVisibility(View.VISIBLE);
                    arrow1.setVisibility(View.GONE);
                    changeLayout3.setVisibility(View.GONE);
                    arrow4.setVisibility(View.VISIBLE);
                } else if (tagText1.getText().toString().equals("消息列表")) {
                    changeLayout1.setVisibility(View.GONE);
                    arrow1.setVisibility(View.VISIBLE);
                    changeLayout3.setVisibility(View.GONE);
                    arrow4.setVisibility(View.VISIBLE);
                }

                turnRecy(str);

                // 文字和消息数变换
                exChangeText(tagText1,tagText4,numText1,numText4);
            }
        });

    }

    /**
     * 根据tab位置显示获取对应rcy
     */
    public void turnRecy(String tabText) {
        // Chooses the visible list from the label now at the top. A label that matches no case
        // changes nothing.
        switch (tabText) {
            case "小区红人":
                talkList.setVisibility(View.GONE);
                followView.setVisibility(View.GONE);
                teamList.setVisibility(View.GONE);

                // The popular list is the only one shown inside the refresh wrapper, so both must
                // be visible.
                followRefresh.setVisibility(View.VISIBLE);

                hongList.setVisibility(View.VISIBLE);

                break;
            case "我的关注":
                talkList.setVisibility(View.GONE);
                followView.setVisibility(View.VISIBLE);
                teamList.setVisibility(View.GONE);

                followRefresh.setVisibility(View.GONE);

                break;
            case "消息列表":
                // Restores whichever list changeLayout1 last selected, going by changeText.
                if (changeText.getText().equals("私信")) {
                    talkList.setVisibility(View.VISIBLE);
                    teamList.setVisibility(View.GONE);
                } else {
                    talkList.setVisibility(View.GONE);
                    teamList.setVisibility(View.VISIBLE);
                }
                followView.setVisibility(View.GONE);

                followRefresh.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * 设置悬浮按钮拖动功能
     */
    public void setDrop(){
        // Each of the four badges gets the same wiring. On down, the context and the badge's
        // current text are handed to DropManager; move and up are forwarded unchanged.
        drop1 = contentView.findViewById(R.id.topNum);
        drop2 = contentView.findViewById(R.id.topNum2);
        drop3 = contentView.findViewById(R.id.topNum3);
        drop4 = contentView.findViewById(R.id.topNum4);



        drop1.setTouchListener(new DropFake2.ITouchListener() {
            @Override
            public void onDown() {
                DropManager.getInstance().setCurrentId(getContext());
                DropManager.getInstance().down(drop1,drop1.getText());
            }

            @Override
            public void onMove(float x, float y) {
                DropManager.getInstance().move(x,y);
            }

            @Override
            public void onUp() {
                DropManager.getInstance().up();
            }
        });

        drop2.setTouchListener(new DropFake2.ITouchListener() {
            @Override
            public void onDown() {
                DropManager.getInstance().setCurrentId(getContext());

                DropManager.getInstance().down(drop2,drop2.getText());
            }

            @Override
            public void onMove(float x, float y) {
                DropManager.getInstance().move(x,y);
            }

            @Override
            public void onUp() {
                DropManager.getInstance().up();
            }
        });

        drop3.setTouchListener(new DropFake2.ITouchListener() {
            @Override
            public void onDown() {
                DropManager.getInstance().setCurrentId(getContext());

                DropManager.getInstance().down(drop3,drop3.getText());
            }

            @Override
            public void onMove(float x, float y) {
                DropManager.getInstance().move(x,y);
            }

            @Override
            public void onUp() {
                DropManager.getInstance().up();
            }
        });

        drop4.setTouchListener(new DropFake2.ITouchListener() {
            @Override
            public void onDown() {
                DropManager.getInstance().setCurrentId(getContext());

                DropManager.getInstance().down(drop4,drop4.getText());
            }

            @Override
            public void onMove(float x, float y) {
                DropManager.getInstance().move(x,y);
            }

            @Override
            public void onUp() {
                DropManager.getInstance().up();
            }
        });
    }


    /**
     * Of the gesture callbacks, only onFling changes anything; the others do nothing beyond the
     * fixed values they return.
     */
    @Override public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override public void onShowPress(MotionEvent motionEvent) {

    }

    @Override public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return true;
    }

    @Override public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Only flings that start at least 48 dp below slideLayout's top edge count.
        if (e1.getY() > slideLayout.getY() + MyApplication.dip2px(48)) {

            // An upward fling longer than 40 dp returns a shifted panel to 0. Example: a fling
            // from 300 dp to 250 dp moves 50 dp, which is over 40, so if arrowTop is selected the
            // panel slides back.
            if (e1.getY() > e2.getY() && MyApplication.px2dp(getContext(),e1.getY()) - MyApplication.px2dp(getContext(),e2.getY()) > 40) {
                if(arrowTop.isSelected()) {
                    // 向下滑动
                    ObjectAnimator animator = ObjectAnimator.ofFloat(slideLayout,"translationY",MyApplication.dip2px(89),0);
                    arrowTop.setSelected(false);
                    arrowTop.setVisibility(View.VISIBLE);
                    realUp.setVisibility(View.GONE);
                    arrowTop.setBackgroundColor(getContext().getResources().getColor(R.color.white));

                    animator.setDuration(300);
                    animator.start();

                }
            } else if (e1.getY() < e2.getY() && MyApplication.px2dp(getContext(),e2.getY()) - MyApplication.px2dp(getContext(),e1.getY()) > 40) {
                if(!arrowTop.isSelected()) {
                    // 向上滑动
                    ObjectAnimator animator = ObjectAnimator.ofFloat(slideLayout,"translationY",0,MyApplication.dip2px(89));
                    arrowTop.setSelected(true);
                    arrowTop.setVisibility(View.GONE);
                    realUp.setVisibility(View.VISIBLE);

                    arrowTop.setBackgroundColor(getContext().getResources().getColor(R.color.alpha));

                    animator.setDuration(300);
                    animator.start();
                }
            }

        }

        // Flings are always reported as consumed, even those that change nothing.
        return true;
    }

    /**
     * Swipe removals reported by talkList change nothing here.
     */
    @Override
    public void removeItem(ChatRecyclerView.RemoveDirection direction, int pos) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts page tracking under the name "会话". onStop ends it under the same name.
        StatService.onPageStart(getContext(), "会话");
    }


    @Override
    public void onResume() {
        super.onResume();

        // When MainActivity's static flag is set, the fragment reloads the follow list and the
        // first popular page and reruns the login chain, which calls initData again on success. It
        // then clears the flag, so the reload happens once for each time the flag is set.
        if (MainActivity.threeSonFresh) {
            getFollowList(1,false);
            getHong("1",false);
            realLogin();
            MainActivity.threeSonFresh = false;
        }
    }

    @Override
    public List<FollowListModel.DataBean> getList() {
        // Returns the live list the follow adapter shows, so changes made through it appear after
        // the adapter is notified.
        return listFollow;
    }

    @Override
    public void setList(List<FollowListModel.DataBean> list) {
        // Replaces the contents in place, keeping the adapter's reference intact. No adapter
        // notification is sent here.
        listFollow.clear();
        listFollow.addAll(list);
    }

    @Override
    public void deleteP2PItem(int pos) {
        // The SDK deletion reads the entry at pos before it is removed locally, so pos must be a
        // valid index into listMess.
        NIMClient.getService(MsgService.class).deleteRecentContact(listMess.get(pos));

        listMess.remove(pos);
        mP2pListAdapter.notifyItemRemoved(pos);
        mP2pListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatService.onPageEnd(getContext(), "会话");
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer that initData registered last.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, false);
        super.onDestroy();
    }
}
