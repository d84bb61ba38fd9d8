package com.ixvozo.lock.ui.more.module;

/**
 * One app of the list; the field names are the JSON keys that JsonUtil fills them from.
 */
public class AppComment {
    private String app_name;
    private String dlink;

    public String getApp_name() {
        return app_name;
    }

    public String getDlink() {
        return dlink;
    }
}
