/*
 * First step of the login: it checks the typed phone number and opens the password step with it,
 * or opens the registration, or closes the screen.
 */
package com.caltenix.cum.liuchixiang.activity.loginAct;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.activity.BaseActivity;
import com.caltenix.cum.liuchixiang.activity.NewRegisterAct.NewRegFirstActivity;

/**
 * Phone step of the login ("已有账号，立即登录" from the registration): the number is checked and
 * the password step opens with it.
 */
public class LoginFirstActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_first);
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.next:
                String phone = ((EditText) findViewById(R.id.num)).getText().toString();
                // Only the length is checked here, so any 11 characters pass on to the password
                // step.
                if (phone.length() == 11) {
                    MainLoginActivity.open(this, LoginFirstPassActivity.class, phone);
                } else {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.register:
                // Register passes null where the next branch passes the typed number.
                MainLoginActivity.open(this, NewRegFirstActivity.class, null);
                break;
            case R.id.myFinish:
                finish();
                break;
        }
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
