package com.caltenix.cum.liuchixiang.activity.loginAct;

import android.os.Bundle;
import android.widget.EditText;

import com.caltenix.cum.liuchixiang.R;

/**
 * Password step of the login: the phone from LoginFirstActivity (the "phone" extra) is filled in
 * and can still be changed; the password reset comes back here.
 */
public class LoginFirstPassActivity extends MainLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String phone = getIntent().getStringExtra("phone");
        if (phone != null) {
            ((EditText) findViewById(R.id.num)).setText(phone);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_login_first_pass;
    }
}
