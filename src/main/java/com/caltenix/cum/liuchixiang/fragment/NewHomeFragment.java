/*
 * Home screen fragment with two switchable lists, "feel" posts (request type 1) and activity posts
 * (type 3), filled by getMyFeel, which makes the HTTP call on an RxJava io thread and updates the
 * lists on the main thread. A tab bar and two text labels choose which RecyclerView is visible,
 * and the selected tab position decides what pull-to-refresh and load-more fetch. listFeel and
 * listAct are the same list objects the adapters hold, so each response changes a list in place
 * and then notifies its adapter. onCreate builds the adapters before onCreateView binds them to
 * the views. A floating button opens a publish dialog over a blurred screenshot, and onStart and
 * onStop report page statistics.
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
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;
import com.caltenix.cum.liuchixiang.activity.BaseWebActivity;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.activity.MyActActivity.MyPushActActivityFirst;
import com.caltenix.cum.liuchixiang.activity.PushActivity;
import com.caltenix.cum.liuchixiang.activity.ValidateInfoAct.NewValidateInfoActtivity;
import com.caltenix.cum.liuchixiang.activity.ValidateInfoAct.ValidateRealNameActivity;
import com.caltenix.cum.liuchixiang.activity.loginAct.MainLoginActivity;
import com.caltenix.cum.liuchixiang.adapter.MyActAdapter;
import com.caltenix.cum.liuchixiang.adapter.MyFollowAdapter;
import com.caltenix.cum.liuchixiang.model.ActList;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.Secret;
import com.caltenix.cum.liuchixiang.model.TalkFeel;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.DraggableFlagView;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.ScreenShot;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.WeiboDialogUtils;
import com.caltenix.cum.liuchixiang.view.HomeFrgView;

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
 * 新的首页
 */

public class NewHomeFragment extends BaseFragment implements HomeFrgView, DraggableFlagView.OnDraggableFlagViewListener {


    /**
     * Selected position 0 means the feel list and 1 means the activity list; refresh and loadMore
     * both read this position to pick the request type.
     */
    private TabLayout noTab;
    /**
     * Root view inflated in onCreateView; initView, initRecyclerViews and onResume all find
     * children through it, so they depend on onCreateView having run first.
     */
    private View contentView;
    private TextView feelText, actText;
    /**
     * Both adapters are built in initData over listFeel and listAct and keep those same instances,
     * so getMyFeel changes the lists directly and then calls notifyDataSetChanged.
     */
    private MyFollowAdapter mFollowAdapter;
    private MyActAdapter myActAdapter;

    /**
     * helpView gets a layout manager but no adapter, and every tab or label switch in initView
     * sets it to GONE.
     */
    private RecyclerView feelView, actView, helpView;

    private PullToRefreshLayout refreshLayout;
    /**
     * Rows for type 1 responses: cleared and refilled when the request cursor is "-1", appended to
     * otherwise. The id of the last element is the cursor loadMore sends.
     */
    private List<TalkFeel.DataBean> listFeel = new ArrayList<>();
    private List<ActList.DataBean> listAct = new ArrayList<>();
    /**
     * Filled by getSecret only when the validation response code is 1.
     */
    private Secret mSecret;
    /**
     * Shared by createPushDialog and createValidateDialog: while either dialog is showing, both
     * methods return it instead of building a second one.
     */
    private Dialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both run here, before onCreateView, so the adapters exist by the time initRecyclerViews
        // attaches them; the first page requests for both lists start here too.
        getSecret(getContext());
        initData();
    }


    /**
     * Builds the fragment with an empty arguments bundle.
     */
    public static NewHomeFragment newInstance() {
        Bundle args = new Bundle();
        NewHomeFragment fragment = new NewHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        // MainActivity.oneFresh is a static flag. When it is set, both lists reload from the first
        // page and the village label is read again from the stored login JSON. The flag is then
        // cleared, so each setting causes one reload only.
        if (MainActivity.oneFresh) {
            getMyFeel(false, "-1", 1);
            getMyFeel(false, "-1", 3);
            TextView tagText = contentView.findViewById(R.id.tag);
            String myInfoString;
            try {
                Gson gson = new Gson();
                myInfoString = Utils.getAllInfo(getContext(), "UserToken");
                // An empty stored token means the user is not logged in, and the label keeps its
                // text. A token that fails to parse is caught silently with the same result.
                if (!myInfoString.isEmpty()) {
                    LoginToken tokenMessage = gson.fromJson(myInfoString, LoginToken.class);
                    tagText.setText(tokenMessage.getData().getVillage());
                }
            } catch (Exception e) {

            }
            MainActivity.oneFresh = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, and the result is kept in contentView for
        // every later lookup.
        contentView = inflater.inflate(R.layout.new_frg_home, null);
        initView();
        // Same village label lookup as in onResume, so the label is filled on the first display as
        // well.
        TextView tagText = contentView.findViewById(R.id.tag);
        String myInfoString;
        try {
            Gson gson = new Gson();
            myInfoString = Utils.getAllInfo(getContext(), "UserToken");
            if (!myInfoString.isEmpty()) {
                LoginToken tokenMessage = gson.fromJson(myInfoString, LoginToken.class);
                tagText.setText(tokenMessage.getData().getVillage());
            }
        } catch (Exception e) {

        }
        return contentView;
    }


    @Override
    public void initView() {
        // The search button only shows a placeholder toast.
        Button searchButton = contentView.findViewById(R.id.editSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "功能开发中", Toast.LENGTH_SHORT).show();
            }
        });
        feelText = contentView.findViewById(R.id.feelText);
        actText = contentView.findViewById(R.id.actText);
        // Finds and configures the three RecyclerViews that the label and tab listeners below show
        // and hide.
        initRecyclerViews();
        noTab = contentView.findViewById(R.id.noTab);
        // Tapping a label shows its list, hides the others, swaps the highlight colour and selects
        // the matching tab. Selecting the tab keeps noTab's position, which refresh and loadMore
        // read, in step with the visible list.
        feelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feelView.setVisibility(View.VISIBLE);
                actView.setVisibility(View.GONE);
                helpView.setVisibility(View.GONE);
                feelText.setTextColor(getResources().getColor(R.color.white));
                actText.setTextColor(getResources().getColor(R.color.tabLessWhite));
                noTab.getTabAt(0).select();
            }
        });
        actText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feelView.setVisibility(View.GONE);
                actView.setVisibility(View.VISIBLE);
                helpView.setVisibility(View.GONE);
                feelText.setTextColor(getResources().getColor(R.color.tabLessWhite));
                actText.setTextColor(getResources().getColor(R.color.white));
                noTab.getTabAt(1).select();
            }
        });
        // setIndicator is deferred with post so that it runs after noTab has been laid out.
        noTab.post(new Runnable() {
            @Override
            public void run() {
                Utils.setIndicator(noTab, 80, 80);
            }
        });
        noTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows the feel list, and any other position shows the activity list.
                if (tab.getPosition() == 0) {
                    feelView.setVisibility(View.VISIBLE);
                    actView.setVisibility(View.GONE);
                    helpView.setVisibility(View.GONE);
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
        noTab.setClickable(true);
        refreshLayout = contentView.findViewById(R.id.mainRefresh);
        refreshLayout.showView(0);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Pull-to-refresh reloads the first page of the visible list: position 0 requests
                // type 1 and position 1 requests type 3. Any other position makes no request.
                switch (noTab.getSelectedTabPosition()) {
                    case 0:
                        getMyFeel(false, "-1", 1);
                        break;
                    case 1:
                        getMyFeel(false, "-1", 3);
                        break;
                }
            }

            @Override
            public void loadMore() {
                switch (noTab.getSelectedTabPosition()) {
                    case 0:
                        // With zero or one item no request is sent, and both spinners are closed
                        // at once so the gesture ends. Otherwise the last item's id is the cursor:
                        // if the last feel row has id 42, the call is getMyFeel(false, "42", 1),
                        // and because the id is not "-1" the response is appended.
                        if (listFeel.size() == 1 || listFeel.isEmpty()) {
                            refreshLayout.finishLoadMore();
                            refreshLayout.finishRefresh();
                        } else {
                            getMyFeel(false, listFeel.get(listFeel.size() - 1).getId() + "", 1);
                        }
                        break;
                    case 1:
                        if (listAct.size() == 1 || listAct.isEmpty()) {
                            refreshLayout.finishLoadMore();
                            refreshLayout.finishRefresh();
                        } else {
                            getMyFeel(false, listAct.get(listAct.size() - 1).getId() + "", 3);
                        }
                        break;
                }
            }
        });
        FloatingActionButton actionButton = contentView.findViewById(R.id.push);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no stored login JSON the login screen opens. Otherwise the publish choice
                // dialog is shown.
                if (TextUtils.isEmpty(Utils.getAllInfo(getContext(), "UserToken"))) {
                    Intent loginIntent = new Intent(getContext(), MainLoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    createPushDialog(getContext());
                }
            }
        });
    }

    /**
     * Each of the three lists gets its own vertical LinearLayoutManager. The adapters set here
     * must already exist, which onCreate ensures by calling initData first.
     */
    public void initRecyclerViews() {
        actView = contentView.findViewById(R.id.recyAct);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        actView.setLayoutManager(linearLayoutManager);
        actView.setAdapter(myActAdapter);
        helpView = contentView.findViewById(R.id.recyHelp);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        helpView.setLayoutManager(linearLayoutManager2);

        feelView = contentView.findViewById(R.id.recyFeel);
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        feelView.setLayoutManager(linearLayoutManager3);
        feelView.setAdapter(mFollowAdapter);
        actView.setNestedScrollingEnabled(false);
        helpView.setNestedScrollingEnabled(false);
        feelView.setNestedScrollingEnabled(false);
    }

    @Override
    public void initData() {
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
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    Gson gson = new Gson();
                    String tokenString = Utils.getAllInfo(getContext(), "UserToken");
                    // With no stored login JSON the marker "s" is emitted. It is not response JSON
                    // for either model, so in accept it either fails to parse or fails the code
                    // check; either way both spinners are closed.
                    if (!tokenString.isEmpty()) {
                        LoginToken tokenMessage = gson.fromJson(tokenString, LoginToken.class);
                        // The token comes from the stored login JSON, the type is sent as a string
                        // and the id as the cursor. The whole body is read into a string on the io
                        // thread.
                        e.onNext(okHttp.getFeel(tokenMessage.getData().getToken(), type + "", id).body().string());
                    } else {
                        e.onNext("s");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // The same marker is sent on any failure, a network one or a stored token that
                    // cannot be read, so the subscriber always gets one value and the
                    // pull-to-refresh spinner does not stay open.
                    e.onNext("s");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String t) throws Exception {
                        if (refresh) {
                            WeiboDialogUtils.closeDialog(WeiboDialogUtils.createLoadingDialog(getContext(), "加载中..."));
                        }
                        try {
                            Gson gson = new Gson();
                            // The type chosen by the caller decides the model class and target
                            // list. Types other than 1 and 3 change nothing but still close the
                            // spinners.
                            switch (type) {
                                case 1:
                                    TalkFeel talkFeel = gson.fromJson(t, TalkFeel.class);
                                    // A code other than 1 leaves the list and adapter untouched.
                                    if (talkFeel.getCode() == 1) {
                                        // "-1" marks a first page request, so old rows are dropped
                                        // before the new page is added. Any other id appends to
                                        // the rows already held.
                                        if (id.equals("-1")) {
                                            listFeel.clear();
                                        }
                                        listFeel.addAll(talkFeel.getData());
                                        mFollowAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                case 3:
                                    ActList ac = gson.fromJson(t, ActList.class);
                                    if (ac.getCode() == 1) {
                                        if (id.equals("-1")) {
                                            listAct.clear();
                                        }
                                        listAct.addAll(ac.getData());
                                        myActAdapter.notifyDataSetChanged();
                                    }
                                    break;
                            }
                            // Both spinners are finished whichever gesture started the request,
                            // because the same method serves refresh and loadMore.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        } catch (Exception e) {
                            // A response that fails to parse, such as the "s" marker, still closes
                            // both spinners.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * Returns the installed versionCode of this app's own package, or 0 if the package manager
     * reports the name as not found.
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

    @Override
    public void onFlagDismiss(DraggableFlagView view) {

    }


    /**
     * Blurs the bitmap with the RenderScript intrinsic blur. The result is copied back into
     * source, and source itself is returned, so the caller's bitmap is changed in place. A new
     * RenderScript context is created and destroyed on each call. The intrinsic accepts radii up
     * to 25, and the caller here passes 10.
     */
    private Bitmap rsBlur(Context context, Bitmap source, int radius) {
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, source);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs,
                Element.U8_4(rs));
        script.setInput(input);
        script.setRadius(radius);
        script.forEach(output);
        // The output allocation is copied back over the input bitmap, and that bitmap is the
        // returned value.
        output.copyTo(source);
        rs.destroy();
        return source;
    }

    /**
     * 创建发布选择对话框
     */
    public Dialog createPushDialog(Context context) {
        // If a dialog from this method or createValidateDialog is already showing, it is returned
        // unchanged and nothing new is built.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            return loadingDialog;
        }
        loadingDialog = new Dialog(context, R.style.MySelfDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_push, null);
        RelativeLayout actLayout = view.findViewById(R.id.actLin);
        RelativeLayout feelLayout = view.findViewById(R.id.fellLin);
        RelativeLayout cancelLayout = view.findViewById(R.id.cancel);
        RelativeLayout cancelLayout2 = view.findViewById(R.id.cancel2);
        RelativeLayout secondBgLayout = view.findViewById(R.id.secondBg);
        // The current activity screen is captured and blurred as the cancel area's background,
        // while the second background gets a translucent colour, so the dialog appears over a
        // blurred copy of the page.
        Bitmap screenShot = ScreenShot.takeScreenShot(getActivity());
        cancelLayout.setBackground(new BitmapDrawable(rsBlur(getContext(), screenShot, 10)));
        secondBgLayout.setBackgroundColor(getResources().getColor(R.color.alpha40));
        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        // Both cancel areas only dismiss the dialog.
        cancelLayout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        // The feel option opens PushActivity, and the activity option opens
        // MyPushActActivityFirst. In each case the dialog is dismissed after the activity is
        // started.
        feelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PushActivity.class);
                startActivity(intent);
                loadingDialog.dismiss();
            }
        });
        actLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MyPushActActivityFirst.class);
                startActivity(intent);
                loadingDialog.dismiss();
            }
        });
        // Back press and a touch outside the dialog both close it.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setContentView(view);
        // The window fills the screen width, wraps its content height, is centred and uses the
        // shared popup animation. These settings are applied after setContentView.
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * 创建认证提示对话框
     */
    public Dialog createValidateDialog(Context context, final int type) {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            return loadingDialog;
        }
        loadingDialog = new Dialog(context, R.style.MySelfDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_home_validate, null);
        TextView atNowText = view.findViewById(R.id.atNow);
        TextView leaderText = view.findViewById(R.id.leader);
        leaderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent webIntent = new Intent(getContext(), BaseWebActivity.class);
                webIntent.putExtra("url", "https://home.example/lead");
                startActivity(webIntent);
            }
        });
        atNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (type) {
                    case 1:
                        Intent intent = new Intent(getContext(), NewValidateInfoActtivity.class);
                        startActivity(intent);
                        loadingDialog.dismiss();
                        break;
                    case 2:
                        Intent intent2 = new Intent(getContext(), ValidateRealNameActivity.class);
                        startActivity(intent2);
                        loadingDialog.dismiss();
                        break;
                }
            }
        });
        // Same cancel behaviour and window setup as the publish dialog.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setContentView(view);
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();
        return loadingDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The token refresh runs on every start of the fragment. The page statistic opened here is
        // closed in onStop under the same page name, so the two calls form a pair.
        BaseActivity.refreshToken(getActivity());
        StatService.onPageStart(getContext(), "首页");
    }

    @Override
    public void onStop() {
        super.onStop();
        StatService.onPageEnd(getContext(), "首页");
    }

    /**
     * Fetches the user's validation info and stores the raw JSON under "Secret", only when the
     * response code is 1. With no stored token, the marker "s" is emitted and ignored. On a
     * network error or a stored token that cannot be read nothing is emitted, so the subscriber
     * never runs.
     */
    @SuppressLint("CheckResult")
    public void getSecret(final Context context) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Runs on the io scheduler; see the method comment for what is emitted in each
                // case.
                OkHttp okHttp = new OkHttp();
                // 获取到的保存在本地的user_token json数据
                String userToken = Utils.getAllInfo(context, "UserToken");
                if (userToken.isEmpty()) {
                    e.onNext("s");
                } else {
                    try {
                        LoginToken tokenMessage = new Gson().fromJson(userToken, LoginToken.class);
                        e.onNext(okHttp.getSecret(tokenMessage.getData().getToken()).body().string());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String t) throws Exception {
                        // The no-token marker is ignored, so nothing is stored or parsed.
                        if (!t.equals("s")) {
                            try {
                                Gson gson = new Gson();

                                // The same JSON is parsed twice: first as ValidateInfo to check
                                // the code, then as Secret to fill mSecret.
                                ValidateInfo info = gson.fromJson(t, ValidateInfo.class);
                                if (info.getCode() == 1) {
                                    // The raw response text, not a re-serialised object, is saved
                                    // under "Secret", and only when the code is 1.
                                    Utils.setAllInfo(context, t, "Secret");
                                    mSecret = gson.fromJson(t, Secret.class);
                                    // mSecret is null-checked, and a stored login token must still
                                    // be present before the sex field is read. Any exception in
                                    // parsing is swallowed, leaving mSecret as it was.
                                    if (mSecret != null && !TextUtils.isEmpty(Utils.getAllInfo(getContext(), "UserToken")) && mSecret.getData().getSex() != 0) {
                                        mSecret.getData().getReal_name();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });
    }
}
