/*
 * BaseActivity gives activities shared helpers that call the server with the saved login token and
 * store its replies, plus a dialog for handling an expired login. Both network helpers follow the
 * same path. They read the "UserToken" entry through Utils and parse it with Gson into a
 * LoginToken. They then make the OkHttp call on the io scheduler and handle the reply body on the
 * main thread as a ValidateInfo. Which entry gets updated depends on the reply's code. The static
 * MyApplication.refresh flag is shared by refreshToken and the dialog buttons, and it decides
 * whether a code 0 reply triggers a logout.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caltenix.cum.liuchixiang.MyApplication;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.SettingGroup.SettingActivity;
import com.caltenix.cum.liuchixiang.activity.loginAct.MainLoginActivity;
import com.caltenix.cum.liuchixiang.model.LoginToken;
import com.caltenix.cum.liuchixiang.model.ValidateInfo;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;
import com.caltenix.cum.liuchixiang.others.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class BaseActivity extends AppCompatActivity {
    private Dialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Asks the server to renew the stored token. The request runs on the io scheduler and the
     * result is handled on the main thread. Code 0 logs the user out and code 1 stores the new
     * token. Other codes, a parse failure, a stored token that cannot be read or an IOException
     * change nothing, because the last two emit no item at all.
     */
    @SuppressLint("CheckResult")
    public static void refreshToken(final Activity context) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp mOkHttp = new OkHttp();
                //读取配置好的
                String userToken = Utils.getAllInfo(context, "UserToken");
                // The literal "s" marks that no token is saved. The consumer skips it, so no
                // request is made and nothing is stored.
                if (userToken.isEmpty()) {
                    e.onNext("s");
                } else {
                    Gson gson = new Gson();
                    // If the stored token cannot be read or the request throws IOException,
                    // nothing is emitted, so the subscriber's accept() never runs.
                    try {
                        LoginToken loginToken = gson.fromJson(userToken, LoginToken.class);
                        // Only the nested token from the saved data is sent. The whole reply body
                        // is emitted as a string, not just its token field.
                        e.onNext(mOkHttp.refreshToken(loginToken.getData().getToken()).body().string());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        if (!s.equals("s")) {
                            try {
                                ValidateInfo result = new Gson().fromJson(s, ValidateInfo.class);
                                if (result.getCode() == 0) {
                                    // The flag lets only the first code 0 reply call logOut. Once
                                    // it is true, later code 0 replies do nothing while it stays
                                    // true.
                                    if (!MyApplication.refresh) {
                                        MyApplication.refresh = true;
                                        SettingActivity.logOut(context, 2);
                                    }
                                } else if(result.getCode() == 1) {
                                    // The full reply body replaces the saved token. The next call
                                    // parses it as a LoginToken, so the reply must have that
                                    // shape.
                                    Utils.setAllInfo(context, s, "UserToken");
                                }
                            } catch (Exception ignored) {}
                        }
                    }
                });
    }

    /**
     * Uses the same read, request and hand-off as refreshToken, but calls the secret endpoint.
     * Only a code 1 reply is saved, under "Secret". Other codes, unreadable replies, a missing
     * token or a failed request leave the stored secret as it was.
     */
    @SuppressLint("CheckResult")
    public void getSecret(final Context context) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                OkHttp mOkHttp = new OkHttp();
                //读取配置好的
                String userToken = Utils.getAllInfo(context, "UserToken");
                if (userToken.isEmpty()) {
                    e.onNext("s");
                } else {
                    Gson gson = new Gson();
                    try {
                        LoginToken loginToken = gson.fromJson(userToken, LoginToken.class);
                        e.onNext(mOkHttp.getSecret(loginToken.getData().getToken()).body().string());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        if (!s.equals("s")) {
                            try {
                                ValidateInfo result = new Gson().fromJson(s, ValidateInfo.class);
                                if (result.getCode() == 1) {
                                    Utils.setAllInfo(context, s, "Secret");
                                }
                            } catch (Exception ignored) {}
                        }
                    }
                });
    }

    /**
     * Builds, shows and returns a dialog with two choices. Both buttons set MyApplication.refresh
     * to true, which keeps refreshToken from calling logOut on code 0 while the flag stays true.
     */
    public static Dialog createRefreshDialog(final Context context) {
        final Dialog loadingDialog = new Dialog(context, R.style.MySelfDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_refresh, null);
        TextView morePeople = view.findViewById(R.id.morePeople);
        TextView confirm = view.findViewById(R.id.confirm);

        morePeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.refresh = true;
                loadingDialog.dismiss();
                // Storing an empty string as the token sends later refreshToken and getSecret
                // calls down the "s" branch, so they contact no server until a new token is saved.
                Utils.setAllInfo(context, "", "UserToken");
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.refresh = true;
                // Opens the login screen from the given context, then closes the dialog. The
                // stored token is left as it is.
                Intent intent = new Intent(context, MainLoginActivity.class);
                context.startActivity(intent);
                loadingDialog.dismiss();
            }
        });

        // Back-press and outside-touch dismissal close the dialog without running either button's
        // code, so the refresh flag and the token are left untouched.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setContentView(view);

        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window spans the full width and is only as tall as its content, centred on screen.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        // The dialog is already shown when returned, so callers need only keep the reference if
        // they want to dismiss it later.
        loadingDialog.show();
        return loadingDialog;
    }



}
