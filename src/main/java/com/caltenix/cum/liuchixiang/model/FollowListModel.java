/*
 * Gson reply shape: code plus a list of users with id, nickname, user_img, isfollow and
 * follow_num. Only isfollow has a setter, so it is the one field that can be changed after
 * parsing.
 */
package com.caltenix.cum.liuchixiang.model;

import java.util.List;

public class FollowListModel {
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
        private String nickname;
        private String user_img;
        /**
         * An int here, unlike the String isfollow in ActBean's UserBean.
         */
        private int isfollow;
        private int follow_num;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUser_img() {
            return user_img;
        }

        public int getIsfollow() {
            return isfollow;
        }

        /**
         * Changes only this object; the server's value stays as it was.
         */
        public void setIsfollow(int isfollow) {
            this.isfollow = isfollow;
        }

        public int getFollow_num() {
            return follow_num;
        }
    }
}
