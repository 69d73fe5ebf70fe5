/*
 * First step of the older sign-up flow: the user enters an 11-character phone number and asks for
 * a text code. The number is pre-filled when RegisterSecondActivity sends the user back with the
 * "phone" extra. The static countdown in RegisterSecondActivity decides whether a request is sent
 * at all: while it runs for the same number, the user goes straight to step two. A successful
 * sendMs reply also opens step two with the number. The back action and the login link leave for
 * the login screens.
 */
package com.caltenix.cum.liuchixiang.activity.OldRegisterAct;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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

public class RegFirstActivity extends AppCompatActivity{
    /**
     * Set from the input in click just before sendMs, which reads it on its IO thread and again in
     * the callback; it stays null until the first tap on the send button.
     */
    private String phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_first);
        if (!TextUtils.isEmpty(getPhone())){
            EditText editText = findViewById(R.id.num);
            editText.setText(getPhone());
        }
        TextView textView = findViewById(R.id.login);
        // addContent gives the two parts of each label different colors, so the prompt and the
        // link text look different.
        textView.setText(addContent("已有账号，","立即登录"));

        TextView textView2 = findViewById(R.id.bo);
        textView2.setText(addContent("点击按钮同意","《早安邻居用户服务协议》"));
    }
    public String getPhone(){
        return getIntent().getStringExtra("phone");
    }
    public void click(View v){
        Intent intent ;
        switch (v.getId()){
            case R.id.myFinish:
                myFinish();
                break;
            case R.id.login:
                // CLEAR_TOP reuses LoginFirstActivity if it is already in the task, and finish
                // removes this screen so back won't return here.
                intent = new Intent(RegFirstActivity.this, LoginFirstActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                finish();
                break;
            case R.id.sendMs:
                EditText editText = findViewById(R.id.num);
                phone = editText.getText().toString();
                // The only checks are non-empty and exactly 11 characters; anything else shows a
                // toast and sends nothing.
                if (!TextUtils.isEmpty(phone)&&phone.length()==11){
                    // A full countdown means no code is pending, so request a new one; so does a
                    // number other than the one step two handed back (its code went to that one)
                    if (RegisterSecondActivity.secondsLeft==59||!phone.equals(getPhone())){
                        sendMs();
                    }else {
                        // A countdown is still running, so a code was already sent to this number.
                        // This opens step two without asking for another one.
                        intent = new Intent(RegFirstActivity.this,RegisterSecondActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("phone",phone);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                        finish();
                    }
                }else {
                    Toast.makeText(RegFirstActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds a+b with the first color over a, the second over b and a 12dp size over all of it.
     * For example, a of length 5 and b of length 4 give color spans [0,5) and [5,9) and a size
     * span [0,9). SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing over text inserted at
     * their edges.
     */
    public SpannableString addContent(String a,String b){
        SpannableString spannableString = new SpannableString(a+b);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#9D9D9D")),0,a.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#468CF2")),a.length(),a.length()+b.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // true makes the 12 density-independent pixels rather than raw pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(12,true),0,a.length()+b.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    @Override
    public void onBackPressed() {
        // Back is routed through myFinish, so it lands on MainLoginActivity rather than whatever
        // is below in the stack.
        myFinish();
    }
    public void myFinish(){
        Intent intent = new Intent(RegFirstActivity.this,MainLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.finish_slide_in,R.anim.finish_slide_out);
        finish();
    }
    @SuppressLint("CheckResult")
    public void sendMs(){
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    e.onNext(okHttp.sendMs(phone).body().string());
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
                    // Only code 1 counts as sent. Step two starts a new countdown only if
                    // secondsLeft is 59 when it opens; otherwise it shows the one already running.
                    if (validateInfo.getCode()==1){
                        Intent intent = new Intent(RegFirstActivity.this,RegisterSecondActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("phone",phone);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
                        finish();
                    }else {
                        Toast.makeText(RegFirstActivity.this,validateInfo.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex){
                    Toast.makeText(RegFirstActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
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
