/*
 * Collects the phone number for the first registration step. The send button stays disabled until
 * exactly 11 characters are typed. A valid number then either requests a registration code off the
 * main thread or goes straight to NewRegisterSecondActivity. Both paths pass the number as the
 * "phone" extra. Other taps switch to LoginFirstActivity or back to MainLoginActivity, and resume
 * and pause are reported to a statistics service.
 */
package com.caltenix.cum.liuchixiang.activity.NewRegisterAct;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.loginAct.LoginFirstActivity;
import com.caltenix.cum.liuchixiang.activity.loginAct.MainLoginActivity;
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

public class NewRegFirstActivity extends AppCompatActivity {
    /**
     * Number read from the input when send is tapped; the background request and the success
     * callback both read this field, so it must be set before sendMs runs.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_first);
        // Prefills the input when the launching intent carries a phone extra, as when step two
        // hands the number back.
        if (!TextUtils.isEmpty(getPhone())) {
            ((EditText) findViewById(R.id.num)).setText(getPhone());
        }

        ((TextView) findViewById(R.id.login)).setText(addContent("已有账号，", "立即登录"));
        changeButtonColor();
    }

    /**
     * Reads the extra on every call; it is null when the intent has none, which TextUtils.isEmpty
     * treats as empty.
     */
    public String getPhone() {
        return getIntent().getStringExtra("phone");
    }

    public void changeButtonColor() {

        final Button button = findViewById(R.id.sendMs);
        // The button starts unclickable; the watcher below toggles both its selected and clickable
        // state on every text change.
        button.setClickable(false);

        EditText editText = findViewById(R.id.num);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // enable the send button only for an 11-digit phone number
                if (s.length() == 11) {
                    button.setSelected(true);
                    button.setClickable(true);
                } else {
                    button.setSelected(false);
                    button.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void click(View view) {

        switch (view.getId()) {
            case R.id.login: {
                // Switches to the login screen, clearing activities above an existing instance and
                // closing this one.
                Intent intent = new Intent(this, LoginFirstActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out
                );
                finish();
                break;
            }

            case R.id.myFinish: {
                myFinish();
                break;
            }

            case R.id.sendMs: {
                phone = ((EditText) findViewById(R.id.num)).getText().toString();
                // The length is checked again here, and a number of any other length shows the
                // enter-a-correct-number toast.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    // a countdown still running means a code was already sent, to the number step
                    // two handed back; another number needs its own code
                    if (NewRegisterSecondActivity.secondsLeft == 59 || !phone.equals(getPhone())) {
                        sendMs();
                    } else {
                        Intent intent = new Intent(this, NewRegisterSecondActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // No new request is made: the number is passed on so step two keeps using
                        // the code already sent.
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        finish();
                    }
                } else {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    /**
     * Builds a + b as one span string, with a in grey, b in blue and the whole text at 12 dp
     * (AbsoluteSizeSpan with dip true). With the 5-character a and 4-character b used in onCreate,
     * the colours cover [0,5) and [5,9) and the size covers [0,9).
     */
    public SpannableString addContent(String a, String b) {
        SpannableString result = new SpannableString(a + b);
        result.setSpan(new ForegroundColorSpan(Color.parseColor("#9D9D9D")),
                0, a.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new ForegroundColorSpan(Color.parseColor("#468CF2")),
                a.length(), a.length() + b.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new AbsoluteSizeSpan(12, true),
                0, a.length() + b.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    @Override
    public void onBackPressed() {
        myFinish();
    }

    public void myFinish() {
        Intent intent = new Intent(this, MainLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.finish_slide_in, R.anim.finish_slide_out);
        finish();
    }

    @SuppressLint("CheckResult")
    public void sendMs() {

        // Loading dialog shown during the request; the callback closes it before it parses the
        // response.
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    // Blocking call on the io scheduler using the phone field; the body string is
                    // delivered to the main thread.
                    emitter.onNext(okHttp.sendRegisterMs(phone).body().string());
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
                            //解析字符串
                            Gson gson = new Gson();
                            ValidateInfo result = gson.fromJson(s, ValidateInfo.class);
                            // Code 1 means the code was sent, so the number moves on to step two;
                            // any other code shows the server's msg.
                            if (result.getCode() == 1) {
                                Intent intent = new Intent(NewRegFirstActivity.this, NewRegisterSecondActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("phone", phone);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                finish();

                            } else {

                                Toast.makeText(NewRegFirstActivity.this
                                        , result.getMsg()
                                        , Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Reached for the placeholder emitted after an IOException and for any
                            // other parse or access failure.
                            Toast.makeText(NewRegFirstActivity.this
                                    , "请检查网络"
                                    , Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause below so the statistics service records each visible period of this
        // screen.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
