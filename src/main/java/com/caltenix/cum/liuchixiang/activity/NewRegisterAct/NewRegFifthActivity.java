/*
 * Shows the community-choice step of registration. On creation it fetches the region list off the
 * main thread and fills two parallel lists, names for display and full records for ids. It then
 * renders one clickable text tag per name. Tapping an allowed tag submits the stored registration
 * token, the name, sex and icon extras from the launch intent, and the chosen id. On success the
 * response is saved under "UserToken" and MainActivity opens; back navigation returns to
 * NewRegFourthAcitivity.
 */
package com.caltenix.cum.liuchixiang.activity.NewRegisterAct;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.model.CumList;
import com.caltenix.cum.liuchixiang.model.OnlyToken;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.others.WarpLinearLayout;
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

public class NewRegFifthActivity extends AppCompatActivity {
    /**
     * Display names, index-aligned with realLocList: entry m of each list describes the same
     * community, which is what lets a tag's listener find the id by position.
     */
    private List<String> listLoc = new ArrayList<>();
    /**
     * Full community records from the last successful fetch; both lists are cleared and refilled
     * together in the callback so their indexes stay aligned.
     */
    private List<CumList.DataBean> realLocList = new ArrayList<>();
    private WarpLinearLayout communityLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_reg_fifth);
        // communityLayout is looked up first; the fetch started next fills it later, when the
        // response reaches the main thread.
        initView();
        initData();
    }

    public void initView() {
        communityLayout = findViewById(R.id.myTextView);
    }

    public void initData() {
        getCumList();
    }

    public void scrollViewLayout() {
        // Clearing first keeps a re-render from appending a second copy of every tag.
        communityLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        if (listLoc != null && listLoc.size() != 0) {
            for (int m = 0; m < listLoc.size(); m++) {
                // Passing the parent with attachToRoot false gives the item the parent's layout
                // params without adding it; addView below adds it once.
                View view = inflater.inflate(R.layout.mytext_item, communityLayout, false);
                TextView txt = view.findViewById(R.id.textView);
                txt.setText(listLoc.get(m));
                // Final copy of the loop index so the anonymous listener can capture it; for
                // example the third tag captures 2 and reads realLocList.get(2) when tapped.
                final int finalM = m;
                txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // only the community with id 1 is open for registration
                        if (realLocList.get(finalM).getId() == 1) {
                            setUserData(realLocList.get(finalM).getId());
                        } else {
                            // Any other id shows a toast saying the community is not open yet.
                            Toast.makeText(NewRegFifthActivity.this, "当前社区暂未开放，敬请期待", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                communityLayout.addView(view);
            }
        }
    }

    /**
     * Click handler for views routed here by id; only R.id.myFinish is handled and any other id
     * does nothing.
     */
    public void click(View view) {

        int id = view.getId();
        switch (id) {
            case R.id.myFinish:
                myFinish();
                break;
        }
    }

    public void myFinish() {
        // Returns to the fourth step; CLEAR_TOP drops activities above an existing instance of it
        // in the task, and finish then closes this one.
        Intent intent = new Intent(this, NewRegFourthAcitivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.finish_slide_in, R.anim.finish_slide_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        myFinish();
        super.onBackPressed();
    }

    @SuppressLint("CheckResult")
    public void getCumList() {
        // Loading dialog shown while the region request runs; the callback closes it before it
        // looks at the response at all.
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "");
        // The blocking request runs on the io scheduler, and its body string is delivered to the
        // consumer on the main thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    emitter.onNext(okHttp.getData("https://www.app.example/api3/show/region").body().string());
                } catch (IOException e) {
                    // emit a non-JSON value so the loading dialog still gets closed
                    emitter.onNext("s");
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        WeiboDialogUtils.closeDialog(loadingDialog);
                        try {
                            // Any exception here, including parsing the placeholder emitted after
                            // an IOException, ends in the check-network toast below.
                            CumList cumList = new Gson().fromJson(s, CumList.class);
                            // Code 1 means success; any other code shows the server's msg text.
                            if (cumList.getCode() == 1) {
                                realLocList.clear();
                                listLoc.clear();
                                realLocList.addAll(cumList.getData());
                                for (int i = 0; i < cumList.getData().size(); i++) {
                                    listLoc.add(cumList.getData().get(i).getName());
                                }
                                // Rendering is skipped when the server returns no communities.
                                if (listLoc.size() != 0)
                                    scrollViewLayout();
                            } else {
                                Toast.makeText(NewRegFifthActivity.this, cumList.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(NewRegFifthActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Submits the profile with the chosen community id. The request runs on the io scheduler, and
     * the main-thread callback stores the raw response and opens MainActivity when the code is 1.
     * Otherwise it shows the server's msg, or the check-network toast for any parse failure. The
     * loading dialog is closed separately in each of the three branches.
     */
    @SuppressLint("CheckResult")
    public void setUserData(final int id) {

        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttp okHttp = new OkHttp();
                Gson gson = new Gson();
                // The registration token is read from the stored "registerToken" JSON; name, sex
                // and icon come from this activity's launch intent.
                OnlyToken onlyToken = gson.fromJson(Utils.getAllInfo(NewRegFifthActivity.this, "registerToken"), OnlyToken.class);
                try {
                    // id is sent as its decimal string, so id 1 becomes "1".
                    emitter.onNext(okHttp.setUserData(onlyToken.getData().getToken(),
                            getIntent().getStringExtra("name"),
                            getIntent().getStringExtra("sex"),
                            id + "",
                            getIntent().getStringExtra("icon")).body().string());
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
                        Gson gson = new Gson();
                        try {
                            ValidateInfo validateInfo = gson.fromJson(s, ValidateInfo.class);
                            if (validateInfo.getCode() == 1) {
                                // The raw success JSON is stored as it arrived under "UserToken",
                                // not a re-serialised object.
                                Utils.setAllInfo(NewRegFifthActivity.this, s, "UserToken");
                                // Clears the shared MyApplication.refresh flag before MainActivity
                                // starts.
                                MyApplication.refresh = false;
                                Intent intent = new Intent(NewRegFifthActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                WeiboDialogUtils.closeDialog(loadingDialog);
                                finish();
                            } else {
                                Toast.makeText(NewRegFifthActivity.this, validateInfo.getMsg(), Toast.LENGTH_SHORT).show();
                                WeiboDialogUtils.closeDialog(loadingDialog);
                            }
                        } catch (Exception e) {
                            WeiboDialogUtils.closeDialog(loadingDialog);
                            Toast.makeText(NewRegFifthActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
    }
}
