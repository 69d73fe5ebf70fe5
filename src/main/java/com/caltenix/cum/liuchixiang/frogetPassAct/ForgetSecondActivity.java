/*
 * Shows where the reset code went, runs a 59-second resend countdown and checks the 4-character
 * code the user types. The countdown lives in the static field countdown, so it outlives one
 * instance of the screen. A Timer decrements it once per second off the main thread and posts each
 * value to a Handler that relabels the resend button; when 0 arrives, the Handler resets the field
 * to 59 and cancels the timer. Resending through sendMs is allowed only while countdown is 59,
 * that is, when no countdown is running. A completed code goes to vfCode, and a reply with code 1
 * forwards the phone extra to ForgetThirdActivity.
 */
package com.caltenix.cum.liuchixiang.frogetPassAct;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.VerifyText.VerificationCodeView;
import com.caltenix.cum.liuchixiang.others.WeiboDialogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetSecondActivity extends AppCompatActivity{

    /**
     * Static, so a new instance of this screen sees the value the last one left; 59 means no
     * countdown is running. It is written both by the timer thread and by the main-thread handler.
     */
    private static int countdown=59;
    /**
     * Non-null only while a countdown runs. timer() and timerSet() start one only when this is
     * null, so no second Timer is scheduled on top of a running one.
     */
    private Timer timer;
    private TextView sentToPhone;
    private TextView sendSms;
    private VerificationCodeView codeView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_second);
        sentToPhone = findViewById(R.id.f);
        sentToPhone.setText("已发送至手机 " + getPhone());
        sendSms = findViewById(R.id.msSecond);
        // The label starts from the stored value, for example 42 if a previous instance stopped
        // mid-count.
        sendSms.setText("重新发送（" + countdown + "s）");
        // At 59, start a fresh countdown that decrements. Otherwise, resume with timerSet, which
        // counts down from the leftover value.
        if(countdown ==59){
            timer();
        }else {
            timerSet();
        }


        codeView = findViewById(R.id.icv);
        codeView.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // Calls vfCode only when exactly four characters have been entered; fewer or more
                // do nothing.
                if (!(TextUtils.isEmpty(codeView.getInputContent()) || codeView.getInputContent().length() != 4)) {
                    vfCode(codeView.getInputContent());
                }
            }

            @Override
            public void deleteContent() {

            }
        });
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.myFinish:
                myFinish();
                break;
            case R.id.msSecond:
                // Ignores taps while a countdown runs. countdown returns to 59 only when the
                // handler receives the tick with value 0.
                if (countdown ==59) {
                    sendMs();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        myFinish();
    }


    /**
     * Returns to the phone-entry screen. CLEAR_TOP reuses a ForgetFirstActivity already in the
     * task, and finish removes this screen.
     */
    public void myFinish() {
        Intent intent = new Intent(this, ForgetFirstActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.finish_slide_in, R.anim.finish_slide_out);
        finish();
    }

    /**
     * 定时器时间
     */
    public void timer() {
        // Created on the main thread, so handleMessage runs there and may update sendSms.
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what holds the count at that tick, so 0 marks the last one. The label returns to
                // the request text, countdown goes back to 59, and the timer is stopped and
                // cleared so the next start creates a new one.
                if (msg.what == 0) {
                    sendSms.setText("获取验证码");
                    countdown =59;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;

                    }
                } else {
                    sendSms.setText("重新发送（" + msg.what + "s）");
                }

            }
        };

        // Skipped when a timer already exists, so a second call while counting leaves the running
        // one alone.
        if (timer == null) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {

                    // The message carries the value before the decrement. The first tick (delay 0)
                    // shows 59, then 58 down to 1, and the 60th tick, about 59 seconds in, carries
                    // 0 and triggers the reset. By then countdown has gone to -1, which the
                    // handler overwrites with 59.
                    Message message = new Message();
                    message.what = countdown;
                    countdown--;
                    handler.sendMessage(message);
                }
            };
            timer = new Timer();
            // Zero initial delay, then one tick every 1000 ms on the Timer's own thread.
            timer.schedule(task, 0, 1000);
        }
    }

    /**
     * 定时器时间
     */
    public void timerSet() {
        // Builds the same handler and task as timer(); the starting point is whatever countdown
        // holds when onCreate calls this.
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    sendSms.setText("获取验证码");
                    countdown =59;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;

                    }
                } else {
                    sendSms.setText("重新发送（" + msg.what + "s）");
                }

            }
        };

        if (timer == null) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {

                    Message message = new Message();
                    // Starting from 42, the ticks carry 42 down to 0, so the reset arrives on the
                    // 43rd tick.
                    message.what = countdown;
                    // Counts on from the leftover value, as timer does from 59, so the tick with
                    // what=0 comes and resets to 59.
                    countdown--;
                    handler.sendMessage(message);
                }
            };
            timer = new Timer();
            timer.schedule(task, 0, 1000);
        }
    }

    /**
     * Reads the phone extra set by the previous screen; it is null if the activity was started
     * without it.
     */
    public String getPhone(){
        return getIntent().getStringExtra("phone");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so nothing is posted after the activity is gone. countdown keeps its
        // last value, for example 30, which the next instance resumes through timerSet.
        if (timer!=null){
            timer.cancel();
        }
    }

    @SuppressLint("CheckResult")
    public void sendMs() {
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    // Requests a new code for the same phone number taken from the intent.
                    emitter.onNext(okHttp.sendMs(getPhone()).body().string());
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
                        // Only a code sent (code 1) restarts the countdown; otherwise resending
                        // stays open.
                        try {
                            ValidateInfo validateInfo = new Gson().fromJson(s,ValidateInfo.class);
                            // countdown is 59 here, because resending is only reachable at 59, so
                            // timer() starts a full 59-second count.
                            if (validateInfo.getCode()==1){
                                timer();
                            }else {
                                Toast.makeText(ForgetSecondActivity.this,validateInfo.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(ForgetSecondActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void vfCode(final String code) {
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    // Sends the phone and the typed code to the code-check endpoint; the reply is
                    // read as a ValidateInfo below.
                    emitter.onNext(okHttp.validateCode("https://app.example/api3/login/mobile_code",getPhone(),code).body().string());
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
                            ValidateInfo validateInfo = new Gson().fromJson(s,ValidateInfo.class);
                            // Code 1 means the code was accepted. The phone extra is passed on
                            // because the next screen sends it together with the new password.
                            if (validateInfo.getCode()==1){
                                Intent intent = new Intent(ForgetSecondActivity.this, ForgetThirdActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("phone",getPhone());
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                finish();
                            }else {
                                // Shows the server's message and keeps this screen open.
                                Toast.makeText(ForgetSecondActivity.this,validateInfo.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(ForgetSecondActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
                        }


                    }
                });
    }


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
