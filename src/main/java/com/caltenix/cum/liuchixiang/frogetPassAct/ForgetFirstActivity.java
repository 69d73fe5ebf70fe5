/*
 * Collects an 11-character phone number and asks the server to send a password-reset code to it. A
 * tap on the send button stores the number in phone. sendMs then runs the request on an IO thread
 * and reads the JSON reply on the main thread as a ValidateInfo. A reply with code 1 passes the
 * number as the phone extra to ForgetSecondActivity and closes this screen. Back and the close
 * button return to LoginFirstPassActivity instead.
 */
package com.caltenix.cum.liuchixiang.frogetPassAct;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.loginAct.LoginFirstPassActivity;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.WeiboDialogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

public class ForgetFirstActivity extends AppCompatActivity {
    /**
     * Set on each send tap and read later by the background request and by the success branch, so
     * it must be assigned before sendMs runs.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_first);
    }

    /**
     * Shared click handler for the layout's views, dispatched on the view id.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.myFinish:
                myFinish();
                break;
            case R.id.sendMs:
                phone = ((EditText) findViewById(R.id.num)).getText().toString();

                // Passes only a non-empty value of exactly 11 characters. The characters
                // themselves are not checked, so "abcdefghijk" also passes. The toast below shows
                // as soon as the request starts, before any reply arrives.
                if (!(TextUtils.isEmpty(phone) || phone.length() != 11)) {
                    sendMs();
                    Toast.makeText(this, "验证码发送", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Runs the default back handling and then myFinish, so back leaves through the login screen
     * with the closing animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        myFinish();
    }


    /**
     * CLEAR_TOP brings an existing LoginFirstPassActivity in the task back to the top and removes
     * the activities above it; finish then drops this screen too.
     */
    public void myFinish() {
        Intent intent = new Intent(this, LoginFirstPassActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.finish_slide_in, R.anim.finish_slide_out);
        finish();
    }

    @SuppressLint("CheckResult")
    public void sendMs() {
        // The dialog is closed only in the consumer below, which is why the IOException branch
        // still emits a value.
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    // Blocking network call: subscribeOn(Schedulers.io()) keeps it off the main
                    // thread, and observeOn hands the reply back for UI work.
                    emitter.onNext(okHttp.sendMs(phone).body().string());
                } catch (IOException e) {
                    // emit a non-JSON value so the loading dialog still gets closed
                    emitter.onNext("s");
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {


                WeiboDialogUtils.closeDialog(loadingDialog);
                // Only a code sent (code 1) opens the next screen, which says it was sent.
                try {
                    // A body that is not a ValidateInfo JSON object, such as the "s" emitted on
                    // IOException, makes parsing throw and lands in the catch below, which shows
                    // the network toast.
                    ValidateInfo validateInfo = new Gson().fromJson(s, ValidateInfo.class);
                    if (validateInfo.getCode() == 1) {
                        Intent intent = new Intent(ForgetFirstActivity.this, ForgetSecondActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        finish();
                    } else {
                        // Any other code shows the server's own message and keeps this screen open
                        // for another try.
                        Toast.makeText(ForgetFirstActivity.this, validateInfo.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(ForgetFirstActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * The analytics calls in onResume and onPause bracket the time this page is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
