package com.caltenix.cum.liuchixiang.presents;

import com.caltenix.cum.liuchixiang.view.LoginView;

/**
 * Presenter for the login screen, bound to its view when constructed.
 */
public class LoginPres {
    private LoginView mView;

    public LoginPres(LoginView v) {
        this.mView = v;
    }
}
