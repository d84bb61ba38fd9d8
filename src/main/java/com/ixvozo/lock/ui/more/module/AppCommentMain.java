/*
 * Shape of the app list response: data wraps a list of AppComment entries. AppCommentActivity
 * reads data.list after JsonUtil.getMode builds this object.
 */
package com.ixvozo.lock.ui.more.module;

import java.util.ArrayList;

public class AppCommentMain {
    private AppCommentMainBean data;

    public AppCommentMainBean getData() {
        return data;
    }

    public void setData(AppCommentMainBean data) {
        this.data = data;
    }

    public class AppCommentMainBean {
        private ArrayList<AppComment> list;

        public ArrayList<AppComment> getList() {
            return list;
        }

        public void setList(ArrayList<AppComment> list) {
            this.list = list;
        }
    }
}
