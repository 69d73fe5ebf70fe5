/*
 * Shows the user's real-name and resident verification status and routes taps to the matching
 * verification screens. getVSecret first fills the status texts from the cached "Secret" JSON,
 * then getSecret fetches fresh data on an IO thread with the stored "UserToken". It updates the
 * same views on the main thread and rewrites the cache when the response code is 1. The field
 * mSecret holds the latest parsed status and drives click routing: without real-name verification
 * the user is sent to that screen, with auth 0 a choice dialog opens, and otherwise the manager
 * home opens.
 */
package com.caltenix.cum.liuchixiang.activity.ValidateInfoAct;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.Secret;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;


//线上活动，展示实名认证状态和住户认证状态
public class OnlineValidateActivity extends BaseActivity {

    private LinearLayout validateMenu;
    private TextView bottomTag, bottomTag2, realNameText, homeText, realName;
    /**
     * Stays null until a cached or fetched status parses, which is why click checks it for null
     * before reading it.
     */
    private Secret.DataBean mSecret;
    private  Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_validate);
        initView();
        initData();
    }

    public void initView() {
        validateMenu = findViewById(R.id.validateMenu);
        bottomTag = findViewById(R.id.bottomTag);
        bottomTag2 = findViewById(R.id.bottomTag2);
        realNameText = findViewById(R.id.realNameText);
        homeText = findViewById(R.id.homeText);
        realName = findViewById(R.id.realName);
    }

    public void initData() {
        // onResume calls getVSecret as well, so a fresh start runs it twice and issues two
        // requests.
        getVSecret();
    }

    public void getVSecret(){
        // Any exception while parsing the cache or filling views is swallowed, which leaves the
        // layout's texts in place, and the network refresh below still runs.
        String secretInfo = Utils.getAllInfo(OnlineValidateActivity.this, "Secret");
        try {
            Gson gson = new Gson();
            Secret secret = gson.fromJson(secretInfo, Secret.class);
            mSecret = secret.getData();
            // The status display treats only 1 as real-name verified, but click treats any nonzero
            // value as passed.
            if (mSecret.getReal_name() == 1){
                realNameText.setTextColor(getResources().getColor(R.color.normal157));
                realNameText.setText("已认证");
            }else {
                realName.setText("未进行实名认证");
            }
            // For auth, 2 shows under review, 1 shows verified with the address, and any other
            // value shows unverified.
            if (mSecret.getAuth() == 2){
                homeText.setTextColor(getResources().getColor(R.color.normal157));
                homeText.setText("审核中");
            }else if (mSecret.getAuth() == 1){
                homeText.setTextColor(getResources().getColor(R.color.normal157));
                homeText.setText("已认证");
                // For example, building 3, unit 2, layer 5 and room 501 give "3栋2单元5层501室". This
                // text replaces the real-name message set just above.
                realName.setText(mSecret.getDetails().getBuilding() + "栋" + mSecret.getDetails().getUnit() + "单元" + mSecret.getDetails().getLayer() + "层" + mSecret.getDetails().getRoom() + "室");
            }else {
                realName.setText("未认证");
            }
        }catch (Exception e){}
        getSecret(OnlineValidateActivity.this);
    }

    public void click(View view){
        switch (view.getId()){
            case R.id.managerMenu:
                switchLayout();
                break;
            case R.id.myFinish:
                finish();
                break;
            case R.id.menuRealName:
                // A null mSecret, from a missing or unreadable cache, is handled like an
                // unverified user.
                if (mSecret != null && mSecret.getReal_name() != 0){
                    Toast.makeText(this, "实名认证已通过", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(OnlineValidateActivity.this, ValidateRealNameActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.menuHomeHost:
                // Resident verification requires real-name verification first, so the user is sent
                // to that screen along with a hint.
                if (mSecret == null || mSecret.getReal_name() == 0){
                    Intent intent = new Intent(OnlineValidateActivity.this, ValidateRealNameActivity.class);
                    startActivity(intent);
                    Toast.makeText(this, "请实名认证后再进行住户认证", Toast.LENGTH_SHORT).show();
                }else {
                    // Clears the status line before leaving. Auth 0 gets the choice dialog, and
                    // auth 1 or 2 goes straight to the manager home.
                    realName.setText("");
                    if (mSecret.getAuth() == 0){
                        dialogValidateMenu();
                    }else {
                        Intent intent1 = new Intent(OnlineValidateActivity.this, ValidateManagerHomeActivity.class);
                        startActivity(intent1);
                    }
                }
                break;
        }
    }

    /**
     * Hides the menu and both bottom tags; no code here shows them again.
     */
    public void switchLayout(){
        validateMenu.setVisibility(View.GONE);
        bottomTag.setVisibility(View.GONE);
        bottomTag2.setVisibility(View.GONE);
    }

    /**
     * Opened by click only when auth is 0, so reOnline then leads to the resident verification
     * screen; the auth check inside covers a status that changed since. The returned dialog is not
     * used by the caller.
     */
    private Dialog dialogValidateMenu(){
        final Dialog menuDialog = new Dialog(this, R.style.MySelfDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_validate_menu, null);
        RelativeLayout reOnline = view.findViewById(R.id.reOnline);
        RelativeLayout reManager = view.findViewById(R.id.reManager);

        reOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if (mSecret.getAuth() != 0){
                    intent.setClass(OnlineValidateActivity.this, ValidateManagerHomeActivity.class);
                }else {
                    intent.setClass(OnlineValidateActivity.this, ValidateHomeHostActivity.class);
                }
                startActivity(intent);
                menuDialog.dismiss();
            }
        });

        reManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuDialog.dismiss();
            }
        });
        menuDialog.setCancelable(true);
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.setContentView(view);
        // Window attributes are set after setContentView so the dialog spans the full width and
        // sits centered with its own animation.
        Window window = menuDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        menuDialog.show();
        return menuDialog;
    }

    /**
     * Overrides the base activity's method. The subscription is not kept, hence the CheckResult
     * suppression, so a reply can still reach the views after the screen closes.
     */
    @SuppressLint("CheckResult")
    @Override
    public void getSecret(final Context context) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> data) throws Exception {
                OkHttp okHttp = new OkHttp();
                String tokenInfo = Utils.getAllInfo(context, "UserToken");
                // "s" marks that no token is stored, and the subscriber ignores it. A failed
                // request or an unreadable token emits nothing, so the screen keeps the cached
                // state.
                if (tokenInfo.isEmpty()){
                    data.onNext("s");
                }else {
                    try {
                        Gson gson = new Gson();
                        LoginToken loginToken = gson.fromJson(tokenInfo, LoginToken.class);
                        String token = loginToken.getData().getToken();
                        // The blocking HTTP call and body read run on the IO scheduler chosen by
                        // subscribeOn, never on the main thread.
                        String body = okHttp.getSecret(token).body().string();
                        data.onNext(body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        // Skips the no-token marker. Parse errors are swallowed, leaving the
                        // cached display.
                        if (!s.equals("s")){
                            try {
                                Gson gson = new Gson();
                                ValidateInfo infoData = gson.fromJson(s, ValidateInfo.class);
                                // Only a response with code 1 is cached and applied; any other
                                // code leaves the views, cache and mSecret untouched.
                                if (infoData.getCode() == 1){
                                    Utils.setAllInfo(context, s, "Secret");
                                    Secret secret = gson.fromJson(s, Secret.class);
                                    if (secret.getData().getReal_name() == 1){
                                        // For example, a card name of Wang gives "Wang  |  已实名".
                                        realName.setText(secret.getData().getCard().getName() + "  |  已实名");
                                        realNameText.setTextColor(getResources().getColor(R.color.normal157));
                                        realNameText.setText("已认证");
                                    }else {
                                        realName.setText("未进行实名认证");
                                    }
                                    // Unlike the cached path, an auth other than 1 or 2 leaves
                                    // homeText as it was.
                                    if (secret.getData().getAuth() == 2){
                                        homeText.setTextColor(getResources().getColor(R.color.normal157));
                                        homeText.setText("审核中");
                                    }else if (secret.getData().getAuth() == 1){
                                        homeText.setTextColor(getResources().getColor(R.color.normal157));
                                        homeText.setText("已认证");
                                    }
                                    // Assigned last, so if a view update throws, the cache already
                                    // holds the new JSON while mSecret keeps the old status until
                                    // the next getVSecret.
                                    mSecret = secret.getData();
                                }
                            }catch (Exception e){}
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the cache and refetches on each return, so the status reflects results from the
        // verification screens.
        getVSecret();
    }
}
