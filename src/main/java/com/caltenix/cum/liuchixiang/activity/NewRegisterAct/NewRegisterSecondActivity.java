/*
 * Checks the SMS code for the registration and runs the resend countdown. The countdown lives in
 * the static secondsLeft, which every instance of this screen shares. A TimerTask ticks each
 * second on a timer thread and posts the value to a Handler made on the main thread, which updates
 * the label. Entering four characters calls vfCode, which on code 1 opens the password step with
 * the phone. Back and the close button both return to the phone step through myFinish. sendMs is
 * only reached while no countdown runs, and it starts a new owned countdown once the server
 * accepts.
 */
package com.caltenix.cum.liuchixiang.activity.NewRegisterAct;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.NetWork.NetAdress;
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

/**
 * Second registration step: the 4-character SMS code sent to the "phone" extra is checked, then the
 * password step opens. A new code can be asked for once the 60 s countdown is over.
 */
public class NewRegisterSecondActivity extends BaseActivity {
    // Seconds left before another code may be requested; 59 means no countdown is running
    // (NewRegFirstActivity sends a new code only then).
    public static int secondsLeft = 59;
    /**
     * The resend label, which also shows the countdown.
     */
    private TextView sendSms;
    /**
     * Non-null while this screen's timer runs; countdown starts a timer only when this is null,
     * and the handler cancels and clears it when the countdown ends.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register_second);
        ((TextView) findViewById(R.id.phoneTip)).setText("已发送至手机 " + getPhone());
        sendSms = findViewById(R.id.msSecond);
        // At 59 the code was just sent, so this screen runs the countdown. Otherwise the countdown
        // of an earlier visit is still running and is only shown.
        countdown(secondsLeft == 59);
        final VerificationCodeView codeView = findViewById(R.id.icv);
        codeView.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // Only a full four-character entry is sent to the server.
                if (!TextUtils.isEmpty(codeView.getInputContent()) && codeView.getInputContent().length() == 4) {
                    vfCode(codeView.getInputContent());
                }
            }

            @Override
            public void deleteContent() {

            }
        });
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.msSecond:
                // A tap during the countdown does nothing.
                if (secondsLeft == 59) {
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

    public String getPhone() {
        return getIntent().getStringExtra("phone");
    }

    public void myFinish() {
        Intent intent = new Intent(this, NewRegFirstActivity.class);
        // CLEAR_TOP returns to an existing phone step and closes the screens above it; the phone
        // extra goes back with it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("phone", getPhone());
        startActivity(intent);
        overridePendingTransition(R.anim.finish_slide_in, R.anim.finish_slide_out);
        finish();
    }

    /**
     * Shows secondsLeft once a second. The owner of the countdown also counts it down (59, 58, … 1);
     * at 0 it is back at 59, the label asks for a new code and the timer stops.
     */
    public void countdown(final boolean owner) {
        // Created on the calling thread, which is the main thread both from onCreate and from the
        // sendMs reply, so handleMessage may touch views.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A shown countdown is also over once secondsLeft is back at 59 (the owner reset it).
                if (msg.what <= 0 || (!owner && msg.what == 59)) {
                    sendSms.setText("获取验证码");
                    // Only the owner resets secondsLeft: reset by a shown countdown, the owner's timer
                    // would read 59 and count another hidden minute.
                    if (owner) {
                        secondsLeft = 59;
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                } else {
                    sendSms.setText("重新发送（" + msg.what + "s）");
                }
            }
        };
        // If a timer is still set, no second one starts, and the handler just made is never used.
        if (timer == null) {
            timer = new Timer();
            // The first run comes at once and then one every 1000 ms, so the label shows the count
            // straight away.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    // The value is read before the decrement, so the owner posts 59, 58, … 1 and
                    // then 0, which ends the countdown: 60 ticks in all.
                    message.what = secondsLeft;
                    if (owner) {
                        secondsLeft--;
                    }
                    handler.sendMessage(message);
                }
            }, 0, 1000);
        }
    }

    @SuppressLint("CheckResult")
    public void sendMs() {
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    // An IOException emits "s", which fails to parse in accept and shows the
                    // network toast.
                    e.onNext(okHttp.sendRegisterMs(getPhone()).body().string());
                } catch (IOException e1) {
                    e.onNext("s");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                WeiboDialogUtils.closeDialog(loadingDialog);
                try {
                    ValidateInfo result = new Gson().fromJson(s, ValidateInfo.class);
                    if (result.getCode() == 1) {
                        // Success starts an owned countdown from secondsLeft, which is 59 because
                        // sendMs is only called at 59.
                        countdown(true);
                    } else {
                        Toast.makeText(NewRegisterSecondActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(NewRegisterSecondActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    public void vfCode(final String code) {
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    // Failures follow the same rule as in sendMs: "s" cannot be parsed, so the
                    // network toast appears.
                    e.onNext(okHttp.validateCode(NetAdress.validateCode, getPhone(), code).body().string());
                } catch (IOException e1) {
                    e.onNext("s");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                WeiboDialogUtils.closeDialog(loadingDialog);
                ValidateInfo validateInfo;
                try {
                    validateInfo = new Gson().fromJson(s, ValidateInfo.class);
                } catch (Exception e) {
                    Toast.makeText(NewRegisterSecondActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Code 1 moves on; otherwise the server's message is shown and the user can type
                // again.
                if (validateInfo.getCode() == 1) {
                    Intent intent = new Intent(NewRegisterSecondActivity.this, NewRegisterThirdAcitivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("phone", getPhone());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    // This screen closes, so it is no longer in the stack behind the password
                    // step.
                    finish();
                } else {
                    Toast.makeText(NewRegisterSecondActivity.this, validateInfo.getMsg(), Toast.LENGTH_SHORT).show();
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
