/*
 * Main settings screen: it shows the cache size and can clear it, opens the user and notification
 * settings, and logs out. logOut is public and static so any activity can call it. Type 1 asks the
 * server to log out and clears local state only if the reply code is 1; type 2 clears local state
 * whatever the reply. The request runs on an IO thread. The reply is handled on the main thread,
 * which wipes the stored tokens, preferences, files and the NIM session, then restarts
 * MainActivity and finishes the calling activity.
 */
package com.caltenix.cum.liuchixiang.activity.SettingGroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.activity.UserInfoActivity;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.DataCleanManager;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Response;

public class SettingActivity extends AppCompatActivity {
    /**
     * Shows the formatted size from DataCleanManager. It is set in initView and updated after a
     * clear.
     */
    private TextView cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initData();
        initView();
    }

    public void initView() {
        cache = findViewById(R.id.cache);
        String cacheSize;
        // If the size cannot be read, the exception is only printed and the label keeps its layout
        // text.
        try {
            cacheSize = DataCleanManager.getTotalCacheSize(this);
            cache.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.myFinish:
                finish();
                break;
            case R.id.exit:
                // Type 1 is the logout that depends on the server; local data is kept if the
                // server does not confirm.
                logOut(SettingActivity.this, 1);
                break;
            case R.id.reUserSetting:
                startActivity(new Intent(SettingActivity.this, UserInfoActivity.class));
                break;
            case R.id.reInfoSetting:
                startActivity(new Intent(SettingActivity.this, InfoSettingActivity.class));
                break;
            case R.id.reAgree:
                startActivity(new Intent(SettingActivity.this, NotifySettingActivity.class));
                break;
            case R.id.reComment:
                startActivity(new Intent(SettingActivity.this, NotifySettingActivity.class));
                break;
            case R.id.reFollow:
                startActivity(new Intent(SettingActivity.this, NotifySettingActivity.class));
                break;
            case R.id.reClear:
                try {
                    String cacheSize;
                    // The size is read again after cleaning so the label shows what remains. If
                    // cleaning throws, the label keeps the old size.
                    DataCleanManager.cleanApplicationData(this);
                    cacheSize = DataCleanManager.getTotalCacheSize(this);
                    cache.setText(cacheSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void initData() {

    }


    @SuppressLint("CheckResult")
    public static void logOut(final Activity context, final int type) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                // Reads the stored "UserToken" JSON. If it is empty, no request is sent and "s" is
                // emitted, which for type 1 ends in the failure toast.
                String allInfo = Utils.getAllInfo(context, "UserToken");
                if (!allInfo.isEmpty()) {
                    try {
                        // The token sent is data.token from the stored JSON, the same reply string
                        // that registration saves.
                        Response response = okHttp.logOut(new Gson().fromJson(allInfo, LoginToken.class).getData().getToken());
                        String s = response.body().string();
                        e.onNext(s);
                    } catch (Exception e1) {
                        // "s" is not a JSON object, so for type 1 Gson throws when parsing it, and
                        // the catch below shows the failure toast.
                        e.onNext("s");
                        e1.printStackTrace();
                    }
                } else {
                    e.onNext("s");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                //有网络退出和没网络退出
                Gson gson = new Gson();
                try {
                    // Type 2 (forced) clears local data whatever the reply, even the "s"
                    // placeholder, so only type 1 reads it.
                    ValidateInfo validateInfo = type == 2 ? null : gson.fromJson(s, ValidateInfo.class);
                    //有网络退出
                    if (type == 2 || validateInfo.getCode() == 1) {
                        // Logout sets refresh to true, the opposite of what registration sets.
                        MyApplication.refresh = true;
                        //清理所有信息
                        Utils.setAllInfo(context, "", "UserToken");
                        Utils.setAllInfo(context, "", "registerToken");
                        DataCleanManager.cleanSharedPreference(context);
                        DataCleanManager.cleanFiles(context);
                        // Ends the NetEase IM login along with the app's own session.
                        NIMClient.getService(AuthService.class).logout();
                        // Marks the app as on its first start again.
                        Utils.setFirstStart(context, true);
                        Intent intent = new Intent(context, MainActivity.class);
                        // CLEAR_TOP drops MainActivity and the screens above it; a fresh
                        // MainActivity starts as logged out.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("exit", "s");
                        context.startActivity(intent);
                        // Finishes the activity passed in, which can be any caller of logOut, not
                        // just this screen.
                        context.finish();
                    }
                    //退出失败
                    else{
                        Toast.makeText(context, "退出失败,请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    // Any exception ends here with the generic toast, including Gson failing on
                    // "s". The "check network" toast appears only when the reply parses but its
                    // code is not 1.
                    Log.e("s",e.toString());
                    Toast.makeText(context, "退出失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // The token is refreshed each time this screen comes back into view.
        BaseActivity.refreshToken(SettingActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
