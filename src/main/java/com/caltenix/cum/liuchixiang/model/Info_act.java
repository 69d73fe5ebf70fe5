/*
 * Holds a reply with a code and a list of read-only entries, each with a title, a name, an int
 * number and an int time; code has no getter.
 */
package com.caltenix.cum.liuchixiang.model;

import java.util.List;

public class Info_act {
    private int code;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String name;
        private int number;
        private int time;

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public int getNumber() {
            return number;
        }

        public int getTime() {
            return time;
        }
    }
}
