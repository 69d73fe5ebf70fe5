/*
 * Gson reply shape with code plus data holding one activity and its user. Gson fills the private
 * fields by name, so each field name must match its JSON key; the getters only read.
 */
package com.caltenix.cum.liuchixiang.model;

public class ActBean {
    /**
     * The result code of the reply.
     */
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
         * The activity part of data; null if the reply has no "activity" key.
         */
        private ActivityBean activity;
        /**
         * The user part of data; null if the reply has no "user" key.
         */
        private UserBean user;

        public ActivityBean getActivity() {
            return activity;
        }

        public UserBean getUser() {
            return user;
        }

        public static class ActivityBean {
            private int browse;
            /**
             * A String here, while ActList's is_can is an int, so each class follows its own
             * reply's JSON type.
             */
            private String is_can;
            private String title_img;
            private String title;
            private String address;
            private int fei;
            private int man_num;
            /**
             * A long here, while ActList and AlertList hold time_start as an int.
             */
            private long time_start;
            private long time_end;

            public int getBrowse() {
                return browse;
            }

            public String getIs_can() {
                return is_can;
            }

            public String getTitle_img() {
                return title_img;
            }

            public String getTitle() {
                return title;
            }

            public String getAddress() {
                return address;
            }

            public int getFei() {
                return fei;
            }

            public int getMan_num() {
                return man_num;
            }

            public long getTime_start() {
                return time_start;
            }

            public long getTime_end() {
                return time_end;
            }
        }

        public static class UserBean {
            private String user_img;
            private String nickname;
            private int follow;
            private int activity_num;
            /**
             * A String, while FollowListModel's isfollow is an int.
             */
            private String isfollow;

            public String getUser_img() {
                return user_img;
            }

            public String getNickname() {
                return nickname;
            }

            public int getFollow() {
                return follow;
            }

            public int getActivity_num() {
                return activity_num;
            }

            public String getIsfollow() {
                return isfollow;
            }
        }
    }
}
