/*
 * Holds a reply with a code and a list of read-only entries, each with an xid, a nickname, a
 * user_img, an img, an int state, text content and an int time.
 */
package com.caltenix.cum.liuchixiang.model;

import java.util.List;

public class InfoNes {
    private int code;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int xid;
        private String nickname;
        private String user_img;
        private String img;
        private int state;
        private String content;
        /**
         * time is a 32-bit int, so any value the reply carries must stay below 2,147,483,647.
         */
        private int time;

        public int getXid() {
            return xid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUser_img() {
            return user_img;
        }

        public String getImg() {
            return img;
        }

        public int getState() {
            return state;
        }

        public String getContent() {
            return content;
        }

        public int getTime() {
            return time;
        }
    }
}
