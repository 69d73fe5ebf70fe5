/*
 * Lets the user set a new password of at least 6 characters for the phone number passed in the
 * phone extra. The visibility icon toggles the field between plain and masked text and keeps the
 * cursor at the end. Submitting runs forgetPass on an IO thread. A reply with code 1 saves the
 * whole reply string under UserToken in private preferences, sets the refresh flags on
 * MainActivity, clears MyApplication.refresh and closes the screen; any other code shows the
 * server's message.
 */
package com.caltenix.cum.liuchixiang.frogetPassAct;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.MainActivity;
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

public class ForgetThirdActivity extends AppCompatActivity {

    /**
     * Looked up once in initView, so click and setCursorLocation depend on onCreate having run.
     */
    private EditText passInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_third);
        initView();
    }

    public void initView(){
        passInput = findViewById(R.id.pass);
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.myFinish:
                myFinish();
                break;
            case R.id.passVis:
                ImageView passV = findViewById(R.id.passVis);
                // The icon's selected state records visibility: unselected means the text is
                // masked now, so this tap reveals it. The state is flipped after the branch.
                if (!passV.isSelected()) {
                    //设置EditText的显示方式为可见的
                    passInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Places the cursor after the last character following the input-type change.
                    setCursorLocation();
                } else {
                    //否则设置为隐藏密码模式
                    passInput.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    setCursorLocation();
                }
                passV.setSelected(!passV.isSelected());
                break;
            case R.id.register:
                // Empty input is ignored silently, 1 to 5 characters gives the length toast, and 6
                // or more is sent. Only the length is checked, so "123456" passes.
                if (!passInput.getText().toString().isEmpty()) {
                    if (passInput.getText().toString().length() < 6) {
                        Toast.makeText(this, "密码不得小于6位", Toast.LENGTH_SHORT).show();
                    }else {
                        forgetPass(passInput.getText().toString());
                    }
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
     * Leaves the reset flow for the login screen rather than the code screen, clearing the
     * activities above a LoginFirstPassActivity in the task.
     */
    public void myFinish() {
        Intent intent = new Intent(this, LoginFirstPassActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.finish_slide_in, R.anim.finish_slide_out);
        finish();
    }

    /**
     * Moves the cursor to the end of the text. For empty text that end is position 0, so both
     * branches put it after the last character.
     */
    public void setCursorLocation() {
        if (TextUtils.isEmpty(passInput.getText().toString())) {
            passInput.setSelection(0);
        } else {
            passInput.setSelection(passInput.getText().toString().length());
        }
    }



    /**
     * Reads the phone extra set by the code screen; it is null if the activity was started without
     * it.
     */
    public String getPhone(){
        return getIntent().getStringExtra("phone");
    }

    @SuppressLint("CheckResult")
    public void forgetPass(final String pass) {
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    // Sends the phone number from the intent with the new password; this runs on
                    // the IO thread.
                    emitter.onNext(okHttp.forgetPass(getPhone(),pass).body().string());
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
                            if (validateInfo.getCode()==1){
                                // The full JSON reply, not a single field, is stored as the
                                // UserToken value. commit writes it synchronously before the
                                // screen closes.
                                SharedPreferences preferences = getSharedPreferences("UserToken", MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("UserToken", s);
                                editor.commit();
                                // Static flags shared with other classes: MyApplication.refresh is
                                // set to false and each of MainActivity's five flags to true
                                // before closing.
                                MyApplication.refresh = false;
                                MainActivity.oneFresh = true;
                                MainActivity.twoFresh = true;
                                MainActivity.threeSonFresh = true;
                                MainActivity.threeSonFresh1 = true;
                                MainActivity.fourFresh = true;
                                // Only finishes, without starting another activity, so the user
                                // returns to whatever lies below in the task.
                                finish();
                            }else {
                                Toast.makeText(ForgetThirdActivity.this,validateInfo.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Parsing failures, including the "s" emitted on IOException, end here
                            // with the network toast, and the password stays in the field.
                            Toast.makeText(ForgetThirdActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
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
