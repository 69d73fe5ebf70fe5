/*
 * Second step of the older sign-up flow: shows where the code was sent, runs the resend countdown
 * and checks the four-character code the user types. The countdown lives in the static
 * secondsLeft, shared with RegFirstActivity. It is driven by a java.util.Timer per instance whose
 * ticks reach the views through a Handler on the main thread. timer() counts down and timerSet()
 * only mirrors a count kept elsewhere; both schedule only while the timer field is null, so at
 * most one runs per screen. A complete code goes to vfCode, whose success opens
 * RegisterThirdAcitivity, while back returns to RegFirstActivity with the number.
 */
package com.caltenix.cum.liuchixiang.activity.OldRegisterAct;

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

public class RegisterSecondActivity extends AppCompatActivity {
    // Seconds left before another code may be requested; 59 means no countdown is running
    public static int secondsLeft = 59;
    /**
     * Code entry view; its completion listener passes the typed code to vfCode once four
     * characters are in.
     */
    private VerificationCodeView codeView;
    private TextView sendSms;
    private TextView phoneTip;
    /**
     * Non-null while a countdown or mirror is scheduled. The handlers cancel it and set it back to
     * null, which lets timer() schedule again after a resend.
     */
    private Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_second);
        phoneTip = findViewById(R.id.f);
        phoneTip.setText("已发送至手机 "+getPhone());
        sendSms = findViewById(R.id.msSecond);
        // Shows the current count before the first tick arrives, e.g. 42 if a countdown from an
        // earlier screen is partway through.
        sendSms.setText("重新发送（"+secondsLeft+"s）");
        // At 59 no countdown is running, so a new one starts. Otherwise timerSet only shows secondsLeft
        // each second and never decrements it: the timer of the earlier screen still counts.
        if (secondsLeft==59){
            timer();
        }else {
            timerSet();
        }
        codeView = findViewById(R.id.icv);
        codeView.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // Requires exactly four characters; inputComplete with any other length does
                // nothing.
                if (!TextUtils.isEmpty(codeView.getInputContent())&&codeView.getInputContent().length()==4){
                    vfCode(codeView.getInputContent());
                }
            }

            @Override
            public void deleteContent() {

            }
        });
    }
    public void click(View v){
        switch (v.getId()){
            case R.id.msSecond:
                // Resending is allowed only when no countdown is running; taps during the count
                // are ignored without a message.
                if (secondsLeft==59){
                    sendMs();
                }
                break;
            case R.id.myFinish:
                myFinish();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        myFinish();
    }
    public String getPhone(){
        return getIntent().getStringExtra("phone");
    }

    public void myFinish(){
        Intent intent = new Intent(RegisterSecondActivity.this,RegFirstActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Passing the number back lets RegFirstActivity pre-fill it and, while the countdown runs,
        // skip a second request.
        intent.putExtra("phone",getPhone());
        startActivity(intent);
        overridePendingTransition(R.anim.finish_slide_in,R.anim.finish_slide_out);
        finish();
    }

    /**
     * Ticks every second, starting immediately, on the Timer's thread. Each tick posts the current
     * secondsLeft and then decrements it, so the label shows 59, 58, … 1. The tick that posts 0 resets it to
     * 59 and cancels, about 60 seconds after the start.
     */
    public void timer(){
        // Created on the main thread, so handleMessage runs there and may update sendSms; the
        // timer thread only posts messages.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==0){
                    sendSms.setText("获取验证码");
                    // Setting 59 marks that no countdown is running, which re-enables resending
                    // here and in RegFirstActivity.
                    secondsLeft = 59;
                    if (timer!=null){
                        timer.cancel();
                        timer = null;
                    }
                }else {
                    sendSms.setText("重新发送（"+msg.what+"s）");
                }
            }
        };
        if (timer==null){
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    // msg.what carries the count read before the decrement, so the handler shows
                    // the value as it was at this tick.
                    message.what = secondsLeft;
                    secondsLeft--;
                    handler.sendMessage(message);
                }
            };
            timer = new Timer();
            // A delay of 0 gives the first tick right away, then one every 1000 ms.
            timer.schedule(timerTask,0,1000);
        }
    }

    /**
     * Shows the shared secondsLeft once a second without changing it. When it reaches 0, or is back
     * at 59, it stops; resetting secondsLeft is left to the timer that counts it, which would otherwise
     * read 59 again and count a hidden minute.
     */
    public void timerSet(){
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what<=0||msg.what==59){
                    sendSms.setText("获取验证码");
                    if (timer!=null){
                        timer.cancel();
                        timer = null;
                    }
                }else {
                    sendSms.setText("重新发送（"+msg.what+"s）");
                }
            }
        };
        if (timer==null){
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    // Reads secondsLeft without changing it; the count only moves if a counting
                    // timer on another instance is still running.
                    message.what = secondsLeft;
                    handler.sendMessage(message);
                }
            };
            timer = new Timer();
            timer.schedule(timerTask,0,1000);
        }
    }
    @SuppressLint("CheckResult")
    public void sendMs(){
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    // The number comes from the intent extra, so a resend goes to the same number
                    // RegFirstActivity sent.
                    e.onNext(okHttp.sendMs(getPhone()).body().string());
                } catch (IOException e1) {
                    // emit a non-JSON value so the loading dialog still gets closed
                    e.onNext("s");
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                // Only a code sent (code 1) restarts the countdown; otherwise resending stays open.
                WeiboDialogUtils.closeDialog(loadingDialog);
                try {
                    ValidateInfo validateInfo = new Gson().fromJson(s,ValidateInfo.class);
                    if (validateInfo.getCode()==1){
                        // timer() schedules only when the timer field is null, so a resend while a
                        // mirror is still scheduled does not start a second count.
                        timer();
                    }else {
                        Toast.makeText(RegisterSecondActivity.this,validateInfo.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex){
                    Toast.makeText(RegisterSecondActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @SuppressLint("CheckResult")
    public void vfCode(final String code){
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this,"加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    // Posts the phone and the typed code to the code-check endpoint;
                    // body().string() reads the whole reply on the IO thread.
                    e.onNext(okHttp.validateCode("https://www.service.example/api3/login/mobile_code",getPhone(),code).body().string());
                } catch (IOException e1) {
                    // emit a non-JSON value so the loading dialog still gets closed
                    e.onNext("s");
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                WeiboDialogUtils.closeDialog(loadingDialog);
                try {
                    Gson gson = new Gson();
                    ValidateInfo validateInfo = gson.fromJson(s,ValidateInfo.class);
                    // Code 1 opens step three with the same number, and finish removes this
                    // screen; other codes show the server's msg.
                    if (validateInfo.getCode()==1){
                        Intent intent = new Intent(RegisterSecondActivity.this,RegisterThirdAcitivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("phone",getPhone());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                        finish();
                    }else {
                        Toast.makeText(RegisterSecondActivity.this,validateInfo.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex){
                    // not JSON: the network failed or the server sent no reply to read
                    Toast.makeText(RegisterSecondActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause so the statistics SDK can time visits to this screen.
        StatService.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);

    }
}
