/*
 * Holds a reply whose data pairs an img_url with an img_content object of six strings: name, num,
 * sex, nationality, address and birth. There are getters but no setters, and the top-level code
 * has no getter, so callers can only inspect data.
 */
package com.caltenix.cum.liuchixiang.model;

public class IdCardFace {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String img_url;
        private ImgContentBean img_content;

        public String getImg_url() {
            return img_url;
        }

        public ImgContentBean getImg_content() {
            return img_content;
        }

        public static class ImgContentBean {
            private String name;
            private String num;
            /**
             * sex is a string here, unlike the int sex in LoginToken and Secret, so compare it as
             * text.
             */
            private String sex;
            private String nationality;
            private String address;
            private String birth;

            public String getName() {
                return name;
            }

            public String getNum() {
                return num;
            }

            public String getSex() {
                return sex;
            }

            public String getNationality() {
                return nationality;
            }

            public String getAddress() {
                return address;
            }

            public String getBirth() {
                return birth;
            }
        }
    }
}
