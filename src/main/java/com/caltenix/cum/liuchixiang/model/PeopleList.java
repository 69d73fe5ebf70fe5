/*
 * Holds a reply with a code and a list of entries, each with nickname, user_img, name, mobile, an
 * int man_num and an int time.
 */
package com.caltenix.cum.liuchixiang.model;

import java.io.Serializable;
import java.util.List;

public class PeopleList {
    private int code;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Only the entry type is Serializable, so a single entry can be passed whole in an Intent or
     * Bundle while the outer PeopleList cannot.
     */
    public static class DataBean implements Serializable {
        private String nickname;
        private String user_img;
        private String name;
        private String mobile;
        private int man_num;
        private int time;

        public String getNickname() {
            return nickname;
        }

        public String getUser_img() {
            return user_img;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public int getMan_num() {
            return man_num;
        }

        public int getTime() {
            return time;
        }
    }
}
