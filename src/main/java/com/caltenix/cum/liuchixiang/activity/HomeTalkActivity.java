/*
 * Shows the user's own talk entries in a vertical RecyclerView and lets rows be deleted through a
 * popup. getFeelList runs an OkHttp request on the io scheduler, then parses the TalkFeel JSON on
 * the main thread and appends it to the list that the adapter holds. showPopup, the HomeTalkView
 * method, anchors a share/delete popup under a row view. Delete sends deleteMyFeel and removes the
 * row locally at once. Scrolling or Back dismisses the popup. onResume reports to StatService and
 * calls BaseActivity.refreshToken.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.MyTalkListAdapter;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.TalkFeel;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.view.HomeTalkView;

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

public class HomeTalkActivity extends AppCompatActivity implements HomeTalkView{

    private RecyclerView talkList;
    private PopupWindow popup;
    private List<TalkFeel.DataBean> list = new ArrayList<>();
    /**
     * The adapter holds this same list from field initialization, so every later add or remove
     * must happen on this object and be followed by an adapter notify call.
     */
    private MyTalkListAdapter mAdapter = new MyTalkListAdapter(this,list);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_talk);
        // The request can start before the RecyclerView is set up because its result comes back
        // through the main-thread scheduler after onCreate has returned, and it only touches list
        // and mAdapter, which already exist.
        initData();
        initView();

    }

    public void initView(){
        talkList = findViewById(R.id.talkList);
        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        talkList.setLayoutManager(manager);
        talkList.setAdapter(mAdapter);
        // Any scroll state change closes an open popup, so it does not stay under a row that has
        // moved.
        talkList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(popup != null){
                    if(popup.isShowing()){
                        popup.dismiss();
                    }
                }
            }
        });
    }
    public void initData(){
        getFeelList();
    }
    public void click(View v){
        int id= v.getId();
        if(id== R.id.myFinish){
            finish();
        }
    }

    @SuppressLint("CheckResult")
    public void getFeelList(){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp http = new OkHttp();
                try {
                    // The token is read by parsing the stored "UserToken" JSON as LoginToken, and
                    // the raw response body is emitted as a string; on IOException nothing is
                    // emitted, so the subscriber never runs.
                    e.onNext(http.getMyFeelList(new Gson().fromJson(Utils.getAllInfo(HomeTalkActivity.this,"UserToken"),LoginToken.class).getData().getToken()).body().string());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        try{
                            Gson gson = new Gson();
                            TalkFeel feel = gson.fromJson(s,TalkFeel.class);
                            // Only code 1 changes the list, and its data is appended rather than
                            // replacing existing rows, so a second call adds the same entries
                            // again.
                            if(feel.getCode()==1){
                                list.addAll(feel.getData());
                                mAdapter.notifyDataSetChanged();
                            }
                        }catch (Exception e){

                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void deleteMyFeel(final int id){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp http = new OkHttp();
                try {
                    // The entry id is sent as its decimal string, for example 42 becomes "42".
                    e.onNext(http.deleteMyFeel(new Gson().fromJson(Utils.getAllInfo(HomeTalkActivity.this,"UserToken"),LoginToken.class).getData().getToken(),id+"").body().string());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        try{
                            Gson gson = new Gson();
                            ValidateInfo info = gson.fromJson(s,ValidateInfo.class);
                            int num = info.getCode();
                        }catch (Exception e){

                        }
                    }
                });
    }

    @Override
    public void showPopup(View view,final int position) {
        // With no anchor view no popup is built, and popup keeps its earlier value.
        if (view == null) return;
        View pView = LayoutInflater.from(this).inflate(R.layout.popup_item,null);
        final RelativeLayout share = pView.findViewById(R.id.pShare);
        final RelativeLayout del = pView.findViewById(R.id.pDelete);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The request is sent first, then the row is removed without waiting for the
                // server's answer. position is the value captured when the popup was shown.
                deleteMyFeel(list.get(position).getId());
                // When this is the last row the list is cleared and item 0 is reported removed,
                // which is the same as removing position 0.
                if(list.size() == 1){
                    list.clear();
                    mAdapter.notifyItemRemoved(0);
                }else {
                    list.remove(position);
                    mAdapter.notifyItemRemoved(position);
                    // Rows after the removed one are rebound so their stored positions shift down;
                    // for example, with 5 rows, deleting position 1 leaves 4 and rebinds positions
                    // 1 to 3 (count 4 - 1 = 3).
                    mAdapter.notifyItemRangeChanged(position, list.size() - position);
                }
            }
        });
        // The final true makes the popup focusable, so it takes key events such as Back while it
        // is open.
        popup = new PopupWindow(pView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popup.setOutsideTouchable(true);
        // 需要设置一个背景才能响应外部点击事件
        popup.setBackgroundDrawable(new PaintDrawable());
        // 设置好参数之后再show
        popup.showAsDropDown(view,0,0);
        popup.update();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup; only a press while no popup is showing finishes the
        // screen.
        if(popup != null){
            if(popup.isShowing()){
                popup.dismiss();
            }else {
                finish();
            }
        }else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // The token is refreshed on every resume, including the first one after onCreate.
        BaseActivity.refreshToken(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
