/*
 * Holds a reply of an int code and a string msg, both read-only.
 */
package com.caltenix.cum.liuchixiang.model;

public class ValidateInfo {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
