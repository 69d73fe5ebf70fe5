/*
 * Holds a reply of an int code and an info object with token and accid strings. Unlike the other
 * replies, its payload sits under info rather than data.
 */
package com.caltenix.cum.liuchixiang.model.YxModel;

public class YxToken {
    private int code;
    private InfoBean info;

    public int getCode() {
        return code;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String token;
        private String accid;

        public String getToken() {
            return token;
        }

        public String getAccid() {
            return accid;
        }
    }
}
