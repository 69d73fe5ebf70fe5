/*
 * Gson reply shape for one mood with its user and comment list. Only CommentBean and SonBean have
 * setters, so a loaded comment can be changed in place while MoodBean and UserBean stay as parsed.
 * Gson fills every field by name, setters or not.
 */
package com.caltenix.cum.liuchixiang.model;

import java.util.List;

public class FellDetail {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Null if the reply has no "mood" key.
         */
        private MoodBean mood;
        private UserBean user;
        /**
         * Null if the reply has no "comment" key; each entry carries its own SonBean list.
         */
        private List<CommentBean> comment;

        public MoodBean getMood() {
            return mood;
        }

        public UserBean getUser() {
            return user;
        }

        public List<CommentBean> getComment() {
            return comment;
        }

        public static class MoodBean {
            private int uid;
            private String words;
            /**
             * time is an int, with no String counterpart in this bean.
             */
            private int time;
            private int comment_sum;
            private int good_number;
            private int browse_number;
            private String imgurl;
            private String position;
            private String lag_lat;
            /**
             * An int, read as the server sends it.
             */
            private int iszan;

            public int getUid() {
                return uid;
            }

            public String getWords() {
                return words;
            }

            public int getTime() {
                return time;
            }

            public int getComment_sum() {
                return comment_sum;
            }

            public int getGood_number() {
                return good_number;
            }

            public int getBrowse_number() {
                return browse_number;
            }

            public String getImgurl() {
                return imgurl;
            }

            public String getPosition() {
                return position;
            }

            public String getLag_lat() {
                return lag_lat;
            }

            public int getIszan() {
                return iszan;
            }
        }

        public static class UserBean {
            private String nickname;
            private String user_img;
            /**
             * A String, read as the server sends it.
             */
            private String one_man;
            private int follow;

            public String getNickname() {
                return nickname;
            }

            public String getUser_img() {
                return user_img;
            }

            public String getOne_man() {
                return one_man;
            }

            public int getFollow() {
                return follow;
            }
        }

        /**
         * A comment entry with getters and setters for most fields; pid and fid have setters but
         * no getters.
         */
        public static class CommentBean {
            private int id;
            private int uid;
            /**
             * Written by Gson or setPid, but nothing in this class reads it back.
             */
            private int pid;
            /**
             * Written by Gson or setFid, but nothing in this class reads it back.
             */
            private int fid;
            private int type;
            private String user_name;
            private String user_img;
            private String content;
            private int time;
            /**
             * A String kept next to the int time; the two are separate fields filled from separate
             * keys.
             */
            private String notTime;
            private int good_number;
            private int iszan;
            /**
             * Null if the entry has no "son" key; setSon replaces the whole list.
             */
            private List<SonBean> son;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getUid() {
                return uid;
            }

            public void setUid(int uid) {
                this.uid = uid;
            }

            public void setPid(int pid) {
                this.pid = pid;
            }

            public void setFid(int fid) {
                this.fid = fid;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getUser_name() {
                return user_name;
            }

            public void setUser_name(String user_name) {
                this.user_name = user_name;
            }

            public String getUser_img() {
                return user_img;
            }

            public void setUser_img(String user_img) {
                this.user_img = user_img;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public int getTime() {
                return time;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public String getNotTime() {
                return notTime;
            }

            public void setNotTime(String notTime) {
                this.notTime = notTime;
            }

            public int getGood_number() {
                return good_number;
            }

            public void setGood_number(int good_number) {
                this.good_number = good_number;
            }

            public int getIszan() {
                return iszan;
            }

            public void setIszan(int iszan) {
                this.iszan = iszan;
            }

            public List<SonBean> getSon() {
                return son;
            }

            public void setSon(List<SonBean> son) {
                this.son = son;
            }

            /**
             * SonBean holds only user_name and content, each with a getter and setter.
             */
            public static class SonBean {
                private String user_name;
                private String content;

                public String getUser_name() {
                    return user_name;
                }

                public void setUser_name(String user_name) {
                    this.user_name = user_name;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }
            }
        }
    }
}
