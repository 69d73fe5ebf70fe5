/*
 * Gson reply shape: code plus a list of entries that carry user fields (nickname, user_img,
 * follow) and the name, building, unit, layer and room values as Strings.
 */
package com.caltenix.cum.liuchixiang.model;

import java.util.List;

public class AddressBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    /**
     * Null if the reply has no "data" key.
     */
    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String nickname;
        private String user_img;
        private int follow;
        private String name;
        private String building;
        private String unit;
        /**
         * building, unit, layer and room are Strings, so values arrive exactly as the server wrote
         * them.
         */
        private String layer;
        private String room;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUser_img() {
            return user_img;
        }

        public int getFollow() {
            return follow;
        }

        public String getName() {
            return name;
        }

        public String getBuilding() {
            return building;
        }

        public String getUnit() {
            return unit;
        }

        public String getLayer() {
            return layer;
        }

        public String getRoom() {
            return room;
        }
    }
}
