/*
 * Login screen that checks a phone and password locally, then logs in off the main thread and
 * opens the main screen. click routes the buttons: the login button reads both fields and calls
 * the static login. login shows a loading dialog, runs the OkHttp request on an io thread and
 * parses the reply on the main thread with Gson. On code 1 it stores the raw reply and raises
 * static reload flags on MyApplication and MainActivity before it starts MainActivity, so the
 * pages see the flags when they first check. open is the shared step that moves on to another
 * screen and closes the caller.
 */
package com.caltenix.cum.liuchixiang.activity.loginAct;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
import com.caltenix.cum.liuchixiang.activity.NewRegisterAct.NewRegFirstActivity;
import com.caltenix.cum.liuchixiang.frogetPassAct.ForgetFirstActivity;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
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

import java.io.IOException;

/**
 * Login entry: phone and password. "注册" opens the registration, "忘记密码" the password reset.
 * LoginFirstPassActivity is the same screen in its own layout.
 */
public class MainLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
    }

    /**
     * A subclass may return another layout, but it must still hold views with the ids num and pass
     * and the button ids that click switches on.
     */
    protected int getLayout() {
        return R.layout.activity_main_login;
    }

    /**
     * Acts on the clicked view's id; any other id falls through and does nothing.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.loginBtn:
                // Both fields are read at click time and passed untrimmed, so spaces count toward
                // the length checks in login.
                login(this, ((EditText) findViewById(R.id.num)).getText().toString(),
                        ((EditText) findViewById(R.id.pass)).getText().toString());
                break;
            case R.id.register:
                // A null phone adds no extra, and open also finishes this screen.
                open(this, NewRegFirstActivity.class, null);
                break;
            case R.id.forget:
                // The login screen stays under the reset, which returns to it when done.
                startActivity(new Intent(this, ForgetFirstActivity.class));
                break;
            case R.id.myFinish:
                finish();
                break;
        }
    }

    /**
     * Goes on to another account screen; the login screen closes, as the screens it leads to
     * start the login screen again on back.
     */
    static void open(Activity activity, Class<?> target, String phone) {
        Intent intent = new Intent(activity, target);
        // With CLEAR_TOP, if the target is already in the task, the activities above it are closed
        // and it is brought forward instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (phone != null) {
            intent.putExtra("phone", phone);
        }
        activity.startActivity(intent);
        // Called right after startActivity so the slide animations apply to this transition.
        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        activity.finish();
    }

    /**
     * Logs in with phone and password (checked first: 11 characters, at least 6). On code 1 the
     * whole reply is kept as "UserToken", every page of MainActivity is told to reload and
     * MainActivity opens; otherwise the server's message is shown.
     */
    @SuppressLint("CheckResult")
    public static void login(final Activity activity, final String phone, final String pass) {
        // Only the length is checked, not the characters: "1380013800" (10 characters) is
        // rejected, and any 11 characters pass.
        if (phone.length() != 11) {
            Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // "12345" is rejected and "123456" passes; there is no upper limit.
        if (pass.length() < 6) {
            Toast.makeText(activity, "密码不得小于6位", Toast.LENGTH_SHORT).show();
            return;
        }
        // Closed first thing in the consumer, before parsing, so it goes away on each reply path,
        // including the network toast.
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(activity, "加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Runs on the io scheduler because of subscribeOn below, which keeps the blocking
                // request off the main thread.
                OkHttp okHttp = new OkHttp();
                try {
                    // body().string() reads the whole body into memory; only IOException is caught
                    // here.
                    e.onNext(okHttp.login(phone, pass).body().string());
                } catch (IOException e1) {
                    // "s" fails to parse below, which shows the network message.
                    e.onNext("s");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                WeiboDialogUtils.closeDialog(loadingDialog);
                ValidateInfo validateInfo;
                try {
                    // A non-JSON body such as "s" makes Gson throw, which lands in the catch and
                    // shows the network toast.
                    validateInfo = new Gson().fromJson(s, ValidateInfo.class);
                } catch (Exception e) {
                    Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (validateInfo.getCode() == 1) {
                    // The unparsed reply string is stored, not validateInfo, so whoever reads
                    // "UserToken" parses it again.
                    Utils.setAllInfo(activity, s, "UserToken");
                    MyApplication.refresh = false;
                    // Set before MainActivity starts, so each page finds its flag raised when it
                    // first checks.
                    MainActivity.oneFresh = true;
                    MainActivity.twoFresh = true;
                    MainActivity.threeSonFresh = true;
                    MainActivity.threeSonFresh1 = true;
                    MainActivity.fourFresh = true;
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    // Finishing removes the login screen, so back from MainActivity does not come
                    // here.
                    activity.finish();
                } else {
                    Toast.makeText(activity, validateInfo.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService calls are paired in onResume and onPause, so the time this screen is visible
        // is recorded.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
