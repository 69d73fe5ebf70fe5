/*
 * Gson reply shape whose data is a list of wrappers, each holding an inner DataBean. Readers go
 * two levels down: getData().get(i).getData().
 */
package com.caltenix.cum.liuchixiang.model;

import java.util.List;

public class AlertList {
    /**
     * Filled by Gson but has no getter, so callers cannot read it.
     */
    private int code;
    private List<DataBeanX> data;

    public List<DataBeanX> getData() {
        return data;
    }

    public static class DataBeanX {
        /**
         * The inner entry; null if a wrapper has no "data" key.
         */
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private String title;
            private String address_details;
            private String title_img;
            private int fei;
            private int time_start;
            private int time_end;

            public String getTitle() {
                return title;
            }

            public String getAddress_details() {
                return address_details;
            }

            public String getTitle_img() {
                return title_img;
            }

            public int getFei() {
                return fei;
            }

            public int getTime_start() {
                return time_start;
            }

            public int getTime_end() {
                return time_end;
            }
        }
    }
}
