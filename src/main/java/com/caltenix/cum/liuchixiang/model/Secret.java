/*
 * Holds a reply whose data combines three int fields (real_name, auth, sex) with two nested
 * objects. card holds a name, and details holds building, unit, layer and room strings plus an int
 * state.
 */
package com.caltenix.cum.liuchixiang.model;

public class Secret {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int real_name;
        private int auth;
        private int sex;
        /**
         * card and details are separate objects that stay null unless the reply fills them, so
         * check each before reading its fields.
         */
        private CardBean card;
        private DetailsBean details;

        public int getReal_name() {
            return real_name;
        }

        public int getAuth() {
            return auth;
        }

        public int getSex() {
            return sex;
        }

        public CardBean getCard() {
            return card;
        }

        public DetailsBean getDetails() {
            return details;
        }

        public static class CardBean {
            private String name;

            public String getName() {
                return name;
            }
        }

        public static class DetailsBean {
            /**
             * building, unit, layer and room are strings, so they are compared and shown as text,
             * not numbers.
             */
            private String building;
            private String unit;
            private String layer;
            private String room;
            private int state;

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

            public int getState() {
                return state;
            }
        }
    }
}
