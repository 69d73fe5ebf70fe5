/*
 * Sends a report about an IM account to the server. Submit refuses an empty or whitespace-only
 * reason. toSever then reads the stored login and posts the token, the "id" extra and the reason
 * on an io thread. The reply is shown on the main thread.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.R;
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

/**
 * Report (举报) screen: the peer IM account comes in the "id" extra, the user writes the reason and
 * submits it. The server's message is shown; code 1 closes the screen.
 */
public class ToSeverActivity extends BaseActivity {
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_sever);
        content = findViewById(R.id.content);
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.myFinish:
                finish();
                break;
            case R.id.submit:
                // The check trims the text, but toSever gets the untrimmed text, so spaces around
                // the reason are sent as typed.
                if (TextUtils.isEmpty(content.getText().toString().trim())) {
                    Toast.makeText(this, "请输入举报原因", Toast.LENGTH_SHORT).show();
                } else {
                    toSever(content.getText().toString());
                }
                break;
        }
    }

    @SuppressLint("CheckResult")
    public void toSever(final String reason) {
        // The loading dialog stays up until the reply, or the "s" fallback, arrives in accept.
        final Dialog loadingDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp okHttp = new OkHttp();
                try {
                    // The login is kept as JSON under "UserToken" and parsed on the io thread; its
                    // token goes with the report.
                    LoginToken loginToken = new Gson().fromJson(Utils.getAllInfo(ToSeverActivity.this, "UserToken"), LoginToken.class);
                    e.onNext(okHttp.toSever(loginToken.getData().getToken(), getIntent().getStringExtra("id"), reason).body().string());
                } catch (Exception e1) {
                    // A network failure (or no stored login) emits "s", which fails to parse below
                    // and shows the network message.
                    e.onNext("s");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                WeiboDialogUtils.closeDialog(loadingDialog);
                try {
                    ValidateInfo validateInfo = new Gson().fromJson(s, ValidateInfo.class);
                    // The server's message is shown whatever the code, so a refused report
                    // explains itself while the screen stays open.
                    Toast.makeText(ToSeverActivity.this, validateInfo.getMsg(), Toast.LENGTH_SHORT).show();
                    if (validateInfo.getCode() == 1) {
                        // Only code 1 closes the screen; otherwise the typed reason stays for
                        // another try.
                        finish();
                    }
                } catch (Exception e) {
                    // Reached when the reply is not a ValidateInfo JSON object, as with the "s"
                    // fallback.
                    Toast.makeText(ToSeverActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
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
