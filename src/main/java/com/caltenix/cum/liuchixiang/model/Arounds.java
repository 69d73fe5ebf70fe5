/*
 * Gson reply shape: code plus a list of entries with id, man_count and is_follow, all ints.
 */
package com.caltenix.cum.liuchixiang.model;

import java.util.List;

public class Arounds {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private int man_count;
        private int is_follow;

        public int getId() {
            return id;
        }

        public int getMan_count() {
            return man_count;
        }

        /**
         * An int here, read as the server sends it.
         */
        public int getIs_follow() {
            return is_follow;
        }
    }
}
