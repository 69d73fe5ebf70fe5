/*
 * Holds a reply with a code and a list of users. Each has an id, a nickname, a user_img, the
 * myfollow and follow counts, and two int flags, myisfollow and youisfollow.
 */
package com.caltenix.cum.liuchixiang.model;

import java.util.List;

public class XiaoHong {
    private int code;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String nickname;
        private String user_img;
        private int myfollow;
        private int follow;
        private int myisfollow;
        private int youisfollow;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUser_img() {
            return user_img;
        }

        public int getMyfollow() {
            return myfollow;
        }

        public int getFollow() {
            return follow;
        }

        public int getMyisfollow() {
            return myisfollow;
        }

        /**
         * This is the only setter, so myisfollow can be flipped on a held entry while youisfollow
         * and the counts stay as received.
         */
        public void setMyisfollow(int myisfollow) {
            this.myisfollow = myisfollow;
        }

        public int getYouisfollow() {
            return youisfollow;
        }
    }
}
