/*
 * Holds a reply with a code and a list of read-only entries, each with an img, a title, text
 * content and an int time.
 */
package com.caltenix.cum.liuchixiang.model;

import java.util.List;

public class MessNoti {
    private int code;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String img;
        private String title;
        private String content;
        /**
         * time is an int, not a long, so it cannot hold millisecond epoch values.
         */
        private int time;

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public int getTime() {
            return time;
        }
    }
}
