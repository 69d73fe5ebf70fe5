/*
 * Shows the signed-in user's house (owner, address, residence state, verification badge) and a
 * grid of household members that ends in an add slot. onResume drives the loading: it fetches the
 * member list, renders house info from JSON cached under the key Secret, and also requests that
 * data again over the network, which refreshes the cache. Each request runs on an RxJava io thread
 * and emits either the response body or the sentinel "s"; the result is handled on the main
 * thread, where a parsed code of 1 is required before the list, mSecret or any view changes. The
 * activity passes itself to the adapter as the HomeMemberDeleteView whose homeMemberDelete removes
 * a member.
 */
package com.caltenix.cum.liuchixiang.activity.ValidateInfoAct;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.GridHousePeopleManageAdapter;
import com.caltenix.cum.liuchixiang.model.HomeMember;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.Secret;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.MyGridView;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;
import com.caltenix.cum.liuchixiang.view.HomeMemberDeleteView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ValidateManagerHomeActivity extends AppCompatActivity implements HomeMemberDeleteView {
    /**
     * Backing list handed to the adapter: fetched members followed by one add slot; every change
     * to it is followed by notifyDataSetChanged.
     */
    private List<HomeMember.DataBean> list = new ArrayList<>();
    private ImageView validated;
    private TextView realName, houseOwner, houseAddress, houseState;
    private MyGridView mGridView;
    private GridHousePeopleManageAdapter mAdapter;
    private Dialog dialog;
    private Boolean flag = false;
    private RelativeLayout reManage;
    /**
     * House and identity data used by setHomeInfo, which needs it non-null; set from the cached
     * JSON or from a successful getSecret response.
     */
    private Secret.DataBean mSecret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_manager_home);
        initView();
    }

    /**
     * addAdd runs before the adapter is built, so the grid first shows only the add slot until
     * getHomeMembers replaces the contents.
     */
    public void initView() {
        addAdd();
        validated = findViewById(R.id.validated);
        realName = findViewById(R.id.realName);
        reManage = findViewById(R.id.reManage);
        houseOwner = findViewById(R.id.houseOwner);
        houseAddress = findViewById(R.id.houseAddress);
        houseState = findViewById(R.id.houseState);
        mGridView = findViewById(R.id.mGridView);
        mAdapter = new GridHousePeopleManageAdapter(list, this, this);
        mGridView.setAdapter(mAdapter);


    }

    /**
     * Adds a type-10 entry at the end; callers clear and refill the list before calling this, so
     * the slot stays last and appears once.
     */
    public void addAdd() {
        HomeMember.DataBean addSlot = new HomeMember.DataBean();
        addSlot.setType(10);
        addSlot.setName("添加成员");
        list.add(addSlot);
    }

    /**
     * Same cache-or-fetch step as in onResume; a missing cache falls back to a network request,
     * and any parse error leaves the views unchanged.
     */
    public void initData() {
        Gson gson = new Gson();
        try {
            String secret = Utils.getAllInfo(this, "Secret");
            if (secret != null && !TextUtils.isEmpty(secret)) {
                mSecret = gson.fromJson(secret, Secret.class).getData();
                setHomeInfo();
            } else {
                getSecret(this);
            }
        } catch (Exception E) {

        }
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.myFinish:
                finish();
                break;
            case R.id.managerPeople:
                // showDelete is a static field of the adapter class, so this toggle is shared by
                // every instance; notifyDataSetChanged makes the grid redraw with the new mode.
                GridHousePeopleManageAdapter.showDelete = !GridHousePeopleManageAdapter.showDelete;
                mAdapter.notifyDataSetChanged();
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the member grid is refreshed after returning from another
        // screen.
        getHomeMembers();
        Gson gson = new Gson();
        try {
            String secret = Utils.getAllInfo(this, "Secret");
            if (secret != null && !TextUtils.isEmpty(secret)) {
                // Renders at once from the cache so the header is filled before the network reply
                // arrives.
                mSecret = gson.fromJson(secret, Secret.class).getData();
                setHomeInfo();
            } else {
                getSecret(this);
            }
        } catch (Exception E) {

        }
        // Requested even when the cache was used; a code-1 reply overwrites the cache and
        // re-renders with current data.
        getSecret(this);
    }

    @SuppressLint("CheckResult")
    public void getHomeMembers() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                OkHttp okHttp = new OkHttp();
                try {
                    // No stored token is treated like a network failure: the sentinel "s" is
                    // emitted and the consumer shows the error toast.
                    LoginToken.DataBean dataBean = Utils.getToken(ValidateManagerHomeActivity.this);
                    if (dataBean != null) {
                        Response response = okHttp.getHomeMembers(dataBean.getToken());
                        emitter.onNext(response.body().string());
                    } else {
                        emitter.onNext("s");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onNext("s");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                if (!"s".equals(s)) {
                    try {
                        Gson gson = new Gson();
                        // The body is parsed twice: first as ValidateInfo only to read code, then
                        // as HomeMember for the data.
                        if (gson.fromJson(s, ValidateInfo.class).getCode() == 1) {
                            // Clear before addAll and re-append the add slot; without the clear,
                            // each resume would duplicate members.
                            list.clear();
                            HomeMember homeMember = gson.fromJson(s, HomeMember.class);
                            list.addAll(homeMember.getData());
                            addAdd();
                            mAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {

                    }
                } else {
                    // Reached only through the sentinel, i.e. a missing token or an IOException.
                    Toast.makeText(ValidateManagerHomeActivity.this, "网络链接有误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    public void getSecret(final Context context) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                OkHttp okHttp = new OkHttp();
                // The token comes from JSON stored under UserToken and parsed as LoginToken, not
                // from Utils.getToken as in getHomeMembers.
                String string = Utils.getAllInfo(context, "UserToken");
                if (string.isEmpty()) {
                    emitter.onNext("s");
                } else {
                    try {
                        Gson gson = new Gson();
                        LoginToken token = gson.fromJson(string, LoginToken.class);
                        Response response = okHttp.getSecret(token.getData().getToken());
                        emitter.onNext(response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                if (!s.equals("s")) {
                    try {
                        Gson gson = new Gson();
                        if (gson.fromJson(s, ValidateInfo.class).getCode() == 1) {
                            // The raw body is cached under Secret, and that cache is what onResume
                            // and initData read on the next visit.
                            Utils.setAllInfo(context, s, "Secret");
                            Secret secret = gson.fromJson(s, Secret.class);
                            mSecret = secret.getData();
                            // Only this path sets realName, so a render from the cache alone
                            // leaves that field as it was.
                            realName.setText(mSecret.getCard().getName() + "  |  已实名");
                            setHomeInfo();
                        }
                    } catch (Exception E) {

                    }
                }
            }
        });

    }

    public void setHomeInfo() {
        // Auth 1 hides the badge and shows the manage row; any other value, e.g. 0, shows the
        // badge and hides the manage row.
        if (mSecret.getAuth() != 1) {
            validated.setVisibility(View.VISIBLE);
        } else {
            validated.setVisibility(View.GONE);
        }

        if (mSecret.getAuth() != 1) {
            reManage.setVisibility(View.GONE);
        } else {
            reManage.setVisibility(View.VISIBLE);
        }
        String s = "";
        // States 1 to 5 map to fixed labels; any other value leaves s empty, so the view shows
        // only its prefix.
        switch (mSecret.getDetails().getState()) {
            case 1:
                s="自住";
                break;
            case 2:
                s="亲友住";
                break;
            case 3:
                s="出租";
                break;
            case 4:
                s="出售";
                break;
            case 5:
                s="空闲";
                break;

        }
        Secret.DataBean.DetailsBean details = mSecret.getDetails();
        houseOwner.setText("房主："+mSecret.getCard().getName());
        // Joins the four detail fields with unit suffixes, e.g. building 3, unit 2, layer 5, room
        // 501 gives 3栋2单元5层501室.
        houseAddress.setText("房屋信息："+details.getBuilding()+"栋"+details.getUnit()+"单元"+details.getLayer()+"层"+details.getRoom()+"室");
        houseState.setText("居住状态："+s);
    }

    @Override
    @SuppressLint("CheckResult")
    public void homeMemberDelete(final int position) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                OkHttp okHttp = new OkHttp();
                String string = Utils.getAllInfo(ValidateManagerHomeActivity.this, "UserToken");
                if (string.isEmpty()) {
                    emitter.onNext("s");
                } else {
                    try {
                        Gson gson = new Gson();
                        LoginToken token = gson.fromJson(string, LoginToken.class);
                        // Reads the member id at position from the shared list on the io thread,
                        // before the server call.
                        Response response = okHttp.deleteHomeMember(token.getData().getToken(),list.get(position).getId()+"");
                        emitter.onNext(response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull String s) throws Exception {
                if (!s.equals("s")) {
                    try {
                        Gson gson = new Gson();
                        if (gson.fromJson(s, ValidateInfo.class).getCode() == 1) {
                            // Removes by the same position after the server confirms with code 1;
                            // on any other code or an exception the list is left intact.
                            list.remove(position);
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception E) {

                    }
                }
            }
        });

    }
}
