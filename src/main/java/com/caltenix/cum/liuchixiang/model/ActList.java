/*
 * Gson reply shape: code plus a list of activity entries. The entries are Serializable, so a whole
 * entry can travel in an Intent or Bundle extra.
 */
package com.caltenix.cum.liuchixiang.model;

import java.io.Serializable;
import java.util.List;

public class ActList {
    private int code;
    /**
     * Null if the reply has no "data" key; an empty JSON array gives an empty list.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Each field is an int or String, so plain Java serialization works; a field of a
     * non-Serializable type would make writing the entry fail.
     */
    public static class DataBean implements Serializable {
        private int id;
        private int uid;
        private String title;
        private String title_img;
        private String address;
        private String address_details;
        private String lag_lat;
        /**
         * The raw contents string, as sent by the server.
         */
        private String contents;
        private int fei;
        private int man_num;
        private int enroll_num;
        private int browse;
        /**
         * An int here, unlike the String is_can in ActBean.
         */
        private int is_can;
        private int state;
        private int suspend;
        /**
         * An int here, unlike the long in ActBean.
         */
        private int time_start;
        private int time_end;

        public int getId() {
            return id;
        }

        public int getUid() {
            return uid;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_img() {
            return title_img;
        }

        public String getAddress() {
            return address;
        }

        public String getAddress_details() {
            return address_details;
        }

        public String getLag_lat() {
            return lag_lat;
        }

        public String getContents() {
            return contents;
        }

        public int getFei() {
            return fei;
        }

        public int getMan_num() {
            return man_num;
        }

        public int getEnroll_num() {
            return enroll_num;
        }

        public int getBrowse() {
            return browse;
        }

        public int getIs_can() {
            return is_can;
        }

        public int getState() {
            return state;
        }

        public int getSuspend() {
            return suspend;
        }

        public int getTime_start() {
            return time_start;
        }

        public int getTime_end() {
            return time_end;
        }
    }
}
