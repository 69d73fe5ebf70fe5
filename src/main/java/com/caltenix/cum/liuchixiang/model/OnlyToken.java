/*
 * Holds a reply whose data carries only a token string; code has no getter.
 */
package com.caltenix.cum.liuchixiang.model;

public class OnlyToken {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
