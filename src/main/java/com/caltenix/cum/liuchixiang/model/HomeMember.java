/*
 * Holds a reply with a code and a list of entries, each carrying an id, a name and a type. Name
 * and type can be changed on a held entry after loading; id and code cannot.
 */
package com.caltenix.cum.liuchixiang.model;

import java.util.List;

public class HomeMember {
    private int code;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private int type;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
