package com.caltenix.cum.liuchixiang.others.NetWork;

import java.io.IOException;

import okhttp3.Response;

// 云信 IM 账号: the backend's /server calls (NetEase-style codes 200/414), synchronous like OkHttp.
public class OkHttpYx {

    public Response creatYxId(String token) throws IOException {
        return OkHttp.post(NetAdress.creatId, "token", token);
    }

    public Response getYxToken(String accid) throws IOException {
        return OkHttp.post(NetAdress.updateToken, "accid", accid);
    }
}
