/*
 * Holds a reply whose data pairs an img_url with an img_content object of three strings:
 * start_date, end_date and issue. Every field is read-only from code, and the top-level code has
 * no getter at all.
 */
package com.caltenix.cum.liuchixiang.model;

public class IdCardBack {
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
            /**
             * The dates stay as the raw strings received; nothing here parses or checks them.
             */
            private String start_date;
            private String end_date;
            private String issue;

            public String getStart_date() {
                return start_date;
            }

            public String getEnd_date() {
                return end_date;
            }

            public String getIssue() {
                return issue;
            }
        }
    }
}
