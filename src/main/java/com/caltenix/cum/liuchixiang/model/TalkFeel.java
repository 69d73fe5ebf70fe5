/*
 * Holds a reply with a code and a list of posts. Each entry has its id and the poster's uid,
 * user_name and user_img, then words and imgurl. It also has the counters good_number, comment_sum
 * and browse_number, plus time, zan, position and lag_lat. Every entry field has a setter, so a
 * screen can change a held entry in place. Any other holder of the same object sees the change.
 */
package com.caltenix.cum.liuchixiang.model;

import java.io.Serializable;
import java.util.List;

public class TalkFeel {
    private int code;
    private List<DataBean> data;

    /**
     * code has a getter here, so callers can check it before reading data.
     */
    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Every field is a String or an int, so the whole entry can be serialized into an Intent or
     * Bundle with nothing else needing to be Serializable.
     */
    public static class DataBean implements Serializable {
        private int id;
        private int uid;
        private String user_name;
        private String user_img;
        private String words;
        private String imgurl;
        private int good_number;
        private int comment_sum;
        private int browse_number;
        private int time;
        /**
         * zan is a separate int beside good_number; the setters do not tie them together, so
         * changing one leaves the other as it was.
         */
        private int zan;
        private String position;
        private String lag_lat;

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

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public int getGood_number() {
            return good_number;
        }

        /**
         * This is a plain assignment with no bounds check, so a caller decrementing from 0 stores
         * -1.
         */
        public void setGood_number(int good_number) {
            this.good_number = good_number;
        }

        public int getComment_sum() {
            return comment_sum;
        }

        public void setComment_sum(int comment_sum) {
            this.comment_sum = comment_sum;
        }

        public int getBrowse_number() {
            return browse_number;
        }

        public void setBrowse_number(int browse_number) {
            this.browse_number = browse_number;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getZan() {
            return zan;
        }

        public void setZan(int zan) {
            this.zan = zan;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getLag_lat() {
            return lag_lat;
        }

        public void setLag_lat(String lag_lat) {
            this.lag_lat = lag_lat;
        }
    }
}
