/*
 * Shows the user's activities in a pull-to-refresh list that switches between two list types and
 * filters by five states. The two tab labels and the bottom selection dialog store the chosen type
 * and state on the adapter, then call getMyActList, which reads them back to build the request.
 * The fetch runs on an IO thread and, on the main thread, replaces the contents of the list the
 * adapter was built on. Pull-to-refresh reuses the same fetch without the loading dialog, while
 * load-more only stops the indicators.
 */
package com.caltenix.cum.liuchixiang.activity.MyActManagerActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;
import com.caltenix.cum.liuchixiang.adapter.MyActListAdapter;
import com.caltenix.cum.liuchixiang.model.ActList;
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

public class MyActListActivity extends AppCompatActivity {
    private TabLayout tabLine;
    private TextView myAct;
    private TextView otherAct;
    private RecyclerView actList;
    /**
     * Set only when a fetch starts with initDialog true; the matching result closes it under the
     * same flag.
     */
    private Dialog loadDialog;
    /**
     * Backing list shared with mAdapter: the fetch edits this list in place and calls
     * notifyDataSetChanged instead of giving the adapter a new list.
     */
    private List<ActList.DataBean> list = new ArrayList<>();
    /**
     * Field initializers run in textual order, so list is already built when it is passed here.
     * The adapter also holds the current type and state, which are sent as request parameters.
     */
    private MyActListAdapter mAdapter = new MyActListAdapter(list);
    private PullToRefreshLayout mRefresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_act_list);
        initView();
        initData();
    }

    public void initView() {
        tabLine = findViewById(R.id.tabLine);
        myAct = findViewById(R.id.myAct);
        otherAct = findViewById(R.id.otherAct);
        actList = findViewById(R.id.actList);
        LinearLayoutManager manager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        actList.setLayoutManager(manager);
        actList.setAdapter(mAdapter);
        Utils.setIndicator(tabLine, 55, 55);
        mRefresh = findViewById(R.id.myRefresh);
        initRefresh();
    }

    public void initData() {
        getMyActList(true);
    }

    public void initRefresh() {
        mRefresh.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Empties the list and redraws at once, so the old rows disappear while the
                // refresh request runs without a loading dialog.
                list.clear();
                mAdapter.notifyDataSetChanged();
                getMyActList(false);
            }

            @Override
            public void loadMore() {
                // There is no paging here; a load-more pull just stops both indicators so the
                // layout does not stay in its loading state.
                mRefresh.finishRefresh();
                mRefresh.finishLoadMore();
            }
        });
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.myFinish:
                finish();
                break;
            case R.id.myAct:
                // The selected label is made non-clickable at size 16 in black, the other becomes
                // clickable at 14 in normal157, so tapping the label already active starts no
                // second request.
                myAct.setClickable(false);
                otherAct.setClickable(true);
                myAct.setTextSize(16);
                myAct.setTextColor(getResources().getColor(R.color.black));
                otherAct.setTextColor(getResources().getColor(R.color.normal157));
                otherAct.setTextSize(14);
                // Keeps the tab indicator at index 0 in step with the labels; getMyActList then
                // reads type 0 from the adapter.
                tabLine.getTabAt(0).select();
                mAdapter.setType(0);
                getMyActList(true);
                break;
            case R.id.otherAct:
                myAct.setClickable(true);
                otherAct.setClickable(false);
                otherAct.setTextSize(16);
                otherAct.setTextColor(getResources().getColor(R.color.black));
                myAct.setTextColor(getResources().getColor(R.color.normal157));
                myAct.setTextSize(14);
                // Same steps as the branch above, for tab index 1 and type 1.
                tabLine.getTabAt(1).select();
                mAdapter.setType(1);
                getMyActList(true);
                break;
            case R.id.reSelectType:
                dialogSelectAct();
                break;
        }
    }

    /**
     * Builds a full-width dialog pinned to the bottom of the screen with five options. Each option
     * writes its state code to the adapter (all 0, join 1, ing 2, finish 3, not 4), refetches with
     * the loading dialog and dismisses. The type chosen by the tabs is kept, so the state filter
     * combines with it.
     */
    public void dialogSelectAct() {
        final Dialog dialog = new Dialog(this, R.style.MySelfDialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_select_act, null);
        TextView all = v.findViewById(R.id.all);
        TextView join = v.findViewById(R.id.join);
        TextView ing = v.findViewById(R.id.ing);
        TextView finish = v.findViewById(R.id.finish);
        TextView not = v.findViewById(R.id.not);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.setState(0);
                getMyActList(true);
                dialog.dismiss();
            }
        });
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.setState(1);
                getMyActList(true);
                dialog.dismiss();
            }
        });
        ing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.setState(2);
                getMyActList(true);
                dialog.dismiss();
            }
        });
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.setState(3);
                getMyActList(true);
                dialog.dismiss();
            }
        });
        not.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.setState(4);
                getMyActList(true);
                dialog.dismiss();
            }
        });
        // Back or a tap outside closes the dialog without changing the state.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        dialog.show();
    }
    /**
     * Fetches the list for the adapter's current type and state. The token is parsed from the
     * stored UserToken JSON on an IO thread, and the response body arrives on the main thread,
     * where the list is replaced. initDialog decides both whether a loading dialog opens and
     * whether it is closed, so the two stay paired.
     */
    @SuppressLint("CheckResult")
    public void getMyActList(final boolean initDialog) {
        if (initDialog) {
            loadDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp http = new OkHttp();
                Gson gson = new Gson();
                try {
                    // Any exception here is caught below, including a missing or unparsable stored
                    // token or a failed request. Type and state go as strings: type 1 with state 2
                    // sends "1" and "2".
                    e.onNext(http.getMyActList(gson.fromJson(Utils.getAllInfo(MyActListActivity.this, "UserToken"), LoginToken.class).getData().getToken(), mAdapter.getType() + "",mAdapter.getState() + "").body().string());
                } catch (Exception e1) {
                    // A non-JSON value makes the parse below fail, so the indicators stop.
                    e.onNext("s");
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                if (initDialog) {
                    WeiboDialogUtils.closeDialog(loadDialog);
                }
                Gson gson = new Gson();
                try {
                    ActList actList = gson.fromJson(s, ActList.class);
                    // Clearing before addAll replaces the previous rows rather than appending to
                    // them.
                    list.clear();
                    // If the body parses but getData() returns null, addAll throws after the list
                    // was cleared, so the catch branch leaves an empty list.
                    list.addAll(actList.getData());
                    mAdapter.notifyDataSetChanged();
                    mRefresh.finishRefresh();
                    mRefresh.finishLoadMore();
                }catch (Exception ee){
                    // Notifies anyway so the view matches the list, which the try block may
                    // already have cleared, then stops both indicators and shows a toast.
                    mAdapter.notifyDataSetChanged();
                    mRefresh.finishRefresh();
                    mRefresh.finishLoadMore();
                    Toast.makeText(MyActListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected void onResume() {
        super.onResume();
        // StatService.onResume pairs with onPause for page statistics; the token refresh runs each
        // time this screen comes back to the foreground.
        StatService.onResume(this);
        BaseActivity.refreshToken(this);
    }

    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
