/*
 * Holds a reply of an int code and a list of banner entries, each with an img, an imgurl, a title
 * and an int is_navigation. Only the list and the entry fields have getters, and nothing here sets
 * them.
 */
package com.caltenix.cum.liuchixiang.model;

import java.util.List;

public class HomeBanner {
    private int code;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String img;
        private String imgurl;
        private String title;
        private int is_navigation;

        public String getImg() {
            return img;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getTitle() {
            return title;
        }

        public int getIs_navigation() {
            return is_navigation;
        }
    }
}
