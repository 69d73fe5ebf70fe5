/*
 * Holds a reply describing one user: id, username, nickname, user_img, the myfollow and follow
 * counts, and isfollow. code has a getter, so callers can check it before trusting data.
 */
package com.caltenix.cum.liuchixiang.model;

public class OtherDetail {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String username;
        private String nickname;
        private String user_img;
        private int myfollow;
        private int follow;
        /**
         * isfollow is a string here, while XiaoHong's follow flags are ints, so compare it as
         * text.
         */
        private String isfollow;

        public int getId() {
            return id;
        }

        public String getUsername() {
            return username;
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

        public String getIsfollow() {
            return isfollow;
        }
    }
}
