/*
 * Holds a reply with a code and a list of entries giving title, title_img, type_details, mobile,
 * lag_lat and address, all as strings. Unlike most replies here, code has a getter, so callers can
 * check it before using data. Xiaogong and ZhuangXiu extend this class unchanged, so any change
 * here alters all three.
 */
package com.caltenix.cum.liuchixiang.model;

import java.util.List;

public class Jiancai_Wujin {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String title_img;
        private String type_details;
        private String mobile;
        private String lag_lat;
        private String address;

        public String getTitle() {
            return title;
        }

        public String getTitle_img() {
            return title_img;
        }

        public String getType_details() {
            return type_details;
        }

        public String getMobile() {
            return mobile;
        }

        public String getLag_lat() {
            return lag_lat;
        }

        public String getAddress() {
            return address;
        }
    }
}
