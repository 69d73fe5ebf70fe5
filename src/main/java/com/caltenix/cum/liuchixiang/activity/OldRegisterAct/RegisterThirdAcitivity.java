/*
 * Takes the final password for registration, sends it with the phone number from the launching
 * Intent, and stores the server reply as the user token when it succeeds. initView reduces the
 * shared layout to one password field, and click handles the register, back and show-password
 * taps. register runs the request on an IO thread and handles the reply on the main thread, where
 * it closes the loading dialog. On success it saves the token, sets static refresh flags and
 * finishes; otherwise it shows a toast. Going back returns to RegisterSecondActivity and hands the
 * same phone extra back.
 */
package com.caltenix.cum.liuchixiang.activity.OldRegisterAct;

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

public class RegisterThirdAcitivity extends AppCompatActivity {

    /**
     * The only password entry, read by click when registering and by setCursorLocation after the
     * visibility toggle.
     */
    private EditText passInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_third_acitivity);
        initView();
    }

    public void initView() {
        passInput = findViewById(R.id.pass);
        // The layout also carries a confirm field, agreement text and a confirm-password row;
        // hiding them, and the passConfirm field's parent, leaves a single password entry.
        findViewById(R.id.confirm).setVisibility(View.GONE);
        findViewById(R.id.agreementContent).setVisibility(View.GONE);
        ((View) findViewById(R.id.passConfirm).getParent()).setVisibility(View.GONE);
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.myFinish:
                myFinish();
                break;
            case R.id.register:
                // An empty password does nothing, with no toast. One to five characters shows the
                // length toast, so "abc" is rejected. Six or more characters go to register.
                String passWord = passInput.getText().toString();
                if (!passWord.isEmpty()) {
                    if (passWord.length() < 6) {
                        Toast.makeText(this, "密码不得小于6位", Toast.LENGTH_SHORT).show();
                    } else {
                        register(passWord);
                    }
                }
                break;
            case R.id.passVis:
                ImageView passVis = findViewById(R.id.passVis);
                // Selected means the field is shown now. Each tap switches the input type to the
                // other mode, then flips the flag below.
                if (!passVis.isSelected()) {
                    //可见
                    passInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // After the input type changes, the cursor is put back at the end of the text.
                    setCursorLocation();
                } else {
                    //不可见
                    passInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    setCursorLocation();
                }
                passVis.setSelected(!passVis.isSelected());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        myFinish();
    }

    /**
     * The back key and the finish control both come here. Instead of just closing, this starts
     * RegisterSecondActivity with the phone extra so that screen gets the number again; CLEAR_TOP
     * drops the screens above an existing instance. The finish animations play before this screen
     * closes.
     */
    public void myFinish() {
        Intent intent = new Intent(RegisterThirdAcitivity.this, RegisterSecondActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("phone", getPhone());
        startActivity(intent);
        overridePendingTransition(R.anim.finish_slide_in, R.anim.finish_slide_out);
        finish();
    }

    /**
     * Both branches put the cursor at the end of the text: with "abc" it goes to 3, and with empty
     * text it goes to 0.
     */
    public void setCursorLocation() {
        if (TextUtils.isEmpty(passInput.getText().toString())) {
            passInput.setSelection(0);
        } else {
            passInput.setSelection(passInput.getText().toString().length());
        }
    }


    /**
     * Returns null if the screen was started without a "phone" extra.
     */
    public String getPhone() {
        return getIntent().getStringExtra("phone");
    }

    @SuppressLint("CheckResult")
    public void register(String pass) {
        // The dialog appears before the request starts and is closed first thing in accept,
        // whatever the reply is.
        Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    e.onNext(okHttp.register(getPhone(), pass).body().string());
                } catch (IOException e1) {
                    // emit a non-JSON value so the loading dialog still gets closed
                    e.onNext("s");
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        WeiboDialogUtils.closeDialog(loadingDialog);
                        try {
                            Gson gson = new Gson();
                            // Gson cannot parse the "s" value or a non-JSON body as an object, so
                            // it throws and the catch shows the network toast. An empty body gives
                            // null, and the getCode call then throws into the same catch.
                            ValidateInfo validateInfo = gson.fromJson(s, ValidateInfo.class);
                            // Code 1 is success. The whole reply string, not one field, is saved
                            // under "UserToken".
                            if (validateInfo.getCode() == 1) {
                                SharedPreferences.Editor editor = getSharedPreferences("UserToken", 0).edit();
                                editor.putString("UserToken", s);
                                // commit writes synchronously, so the token is stored before
                                // finish runs.
                                editor.commit();
                                // These static flags are set here for MainActivity and
                                // MyApplication to read: refresh is cleared and the five
                                // MainActivity flags are raised.
                                MyApplication.refresh=false;
                                MainActivity.oneFresh=true;
                                MainActivity.twoFresh=true;
                                MainActivity.threeSonFresh=true;
                                MainActivity.threeSonFresh1=true;
                                MainActivity.fourFresh=true;
                                finish();
                            } else {
                                // Any code other than 1 shows the server's msg text and leaves the
                                // user on this screen.
                                Toast.makeText(RegisterThirdAcitivity.this, validateInfo.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(RegisterThirdAcitivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService.onResume is paired with onPause below, so each visit to this screen is
        // reported as one page session.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
