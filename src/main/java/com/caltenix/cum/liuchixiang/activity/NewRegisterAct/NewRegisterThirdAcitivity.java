/*
 * Collects a new password twice and registers it for the number passed in the "phone" extra. Text
 * watchers on both fields turn the confirm button on once the password is long enough. click
 * routes each tap by view id: the visibility toggles, back, the agreement page, and confirm, which
 * validates the input and calls register. register posts on an IO thread and handles the reply on
 * the main thread; on success it saves the reply and moves to NewRegFourthAcitivity. Going back,
 * by button or system key, reopens NewRegisterSecondActivity with the same phone.
 */
package com.caltenix.cum.liuchixiang.activity.NewRegisterAct;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseWebActivity;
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

public class NewRegisterThirdAcitivity extends AppCompatActivity {
    /**
     * Both fields are looked up in initView, so they are null until onCreate has run it; the
     * watchers, click and setCursorLocation all read them.
     */
    private EditText passInput,passConfirm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_third_acitivity);
        initView();

    }

    public void initView(){
        passInput = findViewById(R.id.pass);
        passConfirm = findViewById(R.id.passConfirm);
        // The layout's register view is hidden on this screen; submission goes through the confirm
        // button handled in click.
        findViewById(R.id.register).setVisibility(View.GONE);
        changeButtonColor();
    }

    public void changeButtonColor(){
        final Button button = findViewById(R.id.confirm);
        // The button starts unclickable; the watchers below flip clickable and selected together,
        // so its selected state tracks whether it can be pressed.
        button.setClickable(false);

        passInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // charSequence here is the password field's own new text, so the length comparison
                // always matches and only the length test counts: "abc123" enables the button,
                // "abc12" disables it.
                if (passInput.getText().toString().length()>5&&passInput.getText().toString().length()==charSequence.length()){
                    button.setClickable(true);
                    button.setSelected(true);
                }else {
                    button.setClickable(false);
                    button.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        passConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Here charSequence is the confirmation text, so the button is on only when the
                // password has six or more characters and the confirmation has the same length.
                // For example, "abc123" with "xyz789" enables it although they differ; contents
                // are compared later in click.
                if (passInput.getText().toString().length()>5&&passInput.getText().toString().length()==charSequence.length()){
                    button.setClickable(true);
                    button.setSelected(true);
                }else {
                    button.setClickable(false);
                    button.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Dispatches taps by view id; ids not listed fall through and do nothing.
     */
    public void click(View v){
        switch (v.getId()){
            case R.id.myFinish:
                myFinish();
                break;
            case R.id.passVis:
                ImageView imageView = findViewById(R.id.passVis);
                if (!imageView.isSelected()){
                    passInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passConfirm.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Changing the input type can move the cursor, so setCursorLocation puts it
                    // back at the end of both fields.
                    setCursorLocation();
                }else {
                    passInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                    passConfirm.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                    setCursorLocation();
                }
                // The icon's selected state records whether passwords are currently shown, so the
                // next tap takes the other branch.
                imageView.setSelected(!imageView.isSelected());
                break;
            case R.id.passVisConfirm:
                ImageView imageViewConfirm = findViewById(R.id.passVisConfirm);
                // Same as the toggle above, for the confirmation field alone.
                if (!imageViewConfirm.isSelected()){
                    passConfirm.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    setCursorLocation();
                }else {
                    passConfirm.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                    setCursorLocation();
                }
                imageViewConfirm.setSelected(!imageViewConfirm.isSelected());
                break;
            case R.id.confirm:
                String pass = passInput.getText().toString();
                String confirmPass = passConfirm.getText().toString();
                // An empty password does nothing, with no message. Otherwise length is checked
                // before equality, so "abc12" typed twice gives the too-short toast, not the
                // mismatch one.
                if (!pass.isEmpty()){
                    if (pass.length()<6){
                        Toast.makeText(this,"密码不得小于6位",Toast.LENGTH_SHORT).show();
                    }else if (pass.equals(confirmPass)){
                        register(pass);
                    }else {
                        Toast.makeText(this,"两次密码不一致，请确认密码",Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.agreementContent:
                // The agreement page opens in BaseWebActivity, which receives the page address, a
                // title and a "return" extra.
                Intent intent = new Intent(NewRegisterThirdAcitivity.this,BaseWebActivity.class);
                intent.putExtra("url","https://service.example/service_agreement");
                intent.putExtra("title","服务协议");
                intent.putExtra("return","s");
                startActivity(intent);
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // The back key goes through myFinish, so it navigates to the previous step explicitly
        // instead of only popping this activity.
        myFinish();
    }
    public void myFinish(){
        // FLAG_ACTIVITY_CLEAR_TOP reuses NewRegisterSecondActivity if it is already in the task
        // and clears activities above it; the phone extra is passed back so that screen still has
        // the number.
        Intent intent = new Intent(NewRegisterThirdAcitivity.this,NewRegisterSecondActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("phone",getPhone());
        startActivity(intent);
        overridePendingTransition(R.anim.finish_slide_in,R.anim.finish_slide_out);
        finish();
    }

    /**
     * Moves each field's cursor to the end of its text; an empty field gets 0, and "abc123" gets
     * 6.
     */
    public void setCursorLocation(){
        if (TextUtils.isEmpty(passInput.getText().toString())){
            passInput.setSelection(0);
        }else {
            passInput.setSelection(passInput.getText().toString().length());
        }

        if (TextUtils.isEmpty(passConfirm.getText().toString())){
            passConfirm.setSelection(0);
        }else {
            passConfirm.setSelection(passConfirm.getText().toString().length());
        }

    }

    /**
     * The number from an earlier step, read from the launching intent; null if the extra was not
     * supplied.
     */
    public String getPhone(){
        return getIntent().getStringExtra("phone");
    }
    /**
     * Sends the phone and password on an IO thread and reads the JSON reply on the main thread.
     * After an IOException a non-JSON value is emitted, so the dialog closes and a message shows.
     */
    @SuppressLint("CheckResult")
    public void register(final String pass){
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(NewRegisterThirdAcitivity.this, "");
        Observable.create(new ObservableOnSubscribe<String>(){
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    e.onNext(okHttp.newRegister(getPhone(),pass).body().string());
                } catch (IOException ex) {
                    e.onNext("s");
                    ex.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String string) throws Exception {
                WeiboDialogUtils.closeDialog(loadingDialog);
                try {
                    Gson gson = new Gson();
                    ValidateInfo validateInfo = gson.fromJson(string,ValidateInfo.class);
                    // Only code 1 counts as success. The whole JSON reply, not a single field, is
                    // saved by Utils.setAllInfo under "registerToken" before moving on.
                    if (validateInfo.getCode()==1){
                        Utils.setAllInfo(NewRegisterThirdAcitivity.this,string,"registerToken");
                        Intent intent = new Intent(NewRegisterThirdAcitivity.this, NewRegFourthAcitivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }else {
                        Toast.makeText(NewRegisterThirdAcitivity.this,validateInfo.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex){
                    Toast.makeText(NewRegisterThirdAcitivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause below so the statistics SDK can time each visit to this
        // screen.
        StatService.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);

    }
}
