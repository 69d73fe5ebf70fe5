/*
 * Holds a reply of an int code and a single string data, both read-only.
 */
package com.caltenix.cum.liuchixiang.model;

public class UploadFeel {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
