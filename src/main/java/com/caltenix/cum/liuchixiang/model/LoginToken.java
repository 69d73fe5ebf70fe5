/*
 * Holds a login reply whose data describes one user: id, token, username, session_token, profile
 * fields and the follow, my_follow and active counters. session_token and the profile fields
 * nickname, user_img, sex and birthday have setters, so code can update a held copy in place. Id,
 * token, username, village and the three counters are read-only.
 */
package com.caltenix.cum.liuchixiang.model;

public class LoginToken {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String token;
        private String username;
        private String session_token;
        private String nickname;
        private String user_img;
        /**
         * sex is an int here, while IdCardFace keeps sex as a string.
         */
        private int sex;
        private String birthday;
        private String village;
        private int follow;
        private int my_follow;
        private int active;

        public int getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public String getUsername() {
            return username;
        }

        public String getSession_token() {
            return session_token;
        }

        /**
         * This only changes this object; nothing here stores or sends the new value anywhere.
         */
        public void setSession_token(String session_token) {
            this.session_token = session_token;
        }

        public String getNickname() {
            return nickname;
        }

        /**
         * Like the other setters below, this is a plain assignment with no check, so null or empty
         * values are stored as given.
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getUser_img() {
            return user_img;
        }

        public void setUser_img(String user_img) {
            this.user_img = user_img;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getVillage() {
            return village;
        }

        public int getFollow() {
            return follow;
        }

        public int getMy_follow() {
            return my_follow;
        }

        public int getActive() {
            return active;
        }
    }
}
