/*
 * Lets a signed-in user join an activity. The activity id ("hid") and its maximum headcount
 * ("num") come from the launching intent, and the name field is prefilled from the stored login
 * token. The minus and plus buttons change the headcount text within 0..maxNum. Join checks the
 * three fields locally, then joinAct sends the request on an IO thread and parses the reply on the
 * main thread. The caller gets result 1 only on a successful join and result 0 on the back button
 * or a server rejection. onResume reports to StatService and refreshes the token on every return
 * to the screen.
 */
package com.caltenix.cum.liuchixiang.activity.MyActActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;
import com.caltenix.cum.liuchixiang.model.LoginToken;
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


public class JoinActivity extends AppCompatActivity {
    /**
     * Activity id from the "hid" extra, 0 when the extra is missing; it is sent to the server as
     * text.
     */
    private int id;
    private EditText name;
    private EditText phone;
    private EditText num;
    /**
     * Upper bound for the plus button; 0 (no "num" extra) means the plus button has no limit.
     */
    private int maxNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        initData();
        initView();
    }

    public void initData() {
        id = getIntent().getIntExtra("hid", 0);
        maxNum = getIntent().getIntExtra("num", 0);
    }

    public void initView() {
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        num = findViewById(R.id.num);
        Gson gson = new Gson();
        try {
            // A missing or malformed stored token throws here; the exception is swallowed and the
            // name field stays empty for the user to type.
            LoginToken loginToken
                    = gson.fromJson(Utils.getAllInfo(this, "UserToken"), LoginToken.class);
            name.setText(loginToken.getData().getNickname());
        } catch (Exception e) {

        }

    }

    public void click(View v) {
        String mNum;
        String mName;
        String mPhone;
        switch (v.getId()) {
            case R.id.myFinish:
                setResult(0);
                finish();
                break;
            case R.id.less:
                // parseCount maps empty or non-numeric text to 0, so minus stops there: "3"
                // becomes "2", while "" or "0" is left unchanged.
                if (parseCount(num.getText().toString()) == 0)
                    break;
                else {
                    num.setText(parseCount(num.getText().toString()) - 1 + "");
                }
                break;
            case R.id.add:
                // With maxNum 5 and text "5", a toast is shown and the count stays at 5; with
                // maxNum 0 this branch is never taken.
                if (parseCount(num.getText().toString()) == maxNum && maxNum != 0) {
                    Toast.makeText(this, "不能大于当前活动最大人数", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    // An empty field parses as 0, so the first tap writes "1".
                    num.setText(parseCount(num.getText().toString()) + 1 + "");
                    break;
                }
            case R.id.join:
                mNum = num.getText().toString();
                mName = name.getText().toString();
                mPhone = phone.getText().toString();
                if (!TextUtils.isEmpty(mNum) && !TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mPhone)) {
                    // The count is compared as text, so only the exact string "0" is stopped here
                    // before the request is sent.
                    if (!"0".equals(mNum))
                        joinAct(mNum, mName, mPhone, id + "");
                    else {
                        Toast.makeText(this, "报名人数不能为0", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请填写信息后报名", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @SuppressLint("CheckResult")
    public void joinAct(final String man_num, final String name, final String mobile, final String hid) {
        // The dialog opens before the request and is closed first thing in accept, whichever way
        // the reply turns out.
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "参加中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                Gson gson = new Gson();
                try {
                    LoginToken loginToken = gson.fromJson(Utils.getAllInfo(JoinActivity.this, "UserToken"), LoginToken.class);
                    String token = loginToken.getData().getToken();
                    // The call blocks, but subscribe runs on Schedulers.io(), so the main thread
                    // is not held; exactly one string is emitted on either path.
                    e.onNext(okHttp.joinAct(token, man_num, name, mobile, hid).body().string());
                } catch (Exception e1) {
                    // A non-JSON value makes the parse below fail, so the failure is shown.
                    e.onNext("s");
                    e1.printStackTrace();
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        WeiboDialogUtils.closeDialog(loadingDialog);
                        try {
                            ValidateInfo info = new Gson().fromJson(s, ValidateInfo.class);
                            // accept runs on the main thread, so it can show toasts and finish the
                            // screen.
                            if (info.getCode() == 1) {
                                Toast.makeText(JoinActivity.this, "参加成功", Toast.LENGTH_SHORT).show();
                                setResult(1);
                                finish();
                            } else {
                                // A null message throws here and falls into the catch below, which
                                // shows the generic failure toast.
                                if(info.getMsg().equals("活动人数错误，请重试"))
                                    Toast.makeText(JoinActivity.this, "报名人数过多", Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(JoinActivity.this, "参加失败", Toast.LENGTH_SHORT).show();
                                setResult(0);
                            }
                        } catch (Exception e) {
                            // Also reached for the "s" fallback and for any reply that Gson cannot
                            // read as ValidateInfo.
                            Toast.makeText(JoinActivity.this, "参加失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    /**
     * Returns 0 for null, empty or non-numeric text instead of throwing, so the buttons keep
     * working on any field content.
     */
    public int parseCount(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e1) {
            return 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        BaseActivity.refreshToken(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
