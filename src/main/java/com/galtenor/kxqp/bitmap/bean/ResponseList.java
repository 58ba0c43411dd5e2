/*
 * Holds a list response: a category string and the AppInfo entries returned for it, with plain
 * accessors and no checks, so an unset list stays null.
 */
package com.galtenor.kxqp.bitmap.bean;

import com.galtenor.kxqp.bitmap.model.AppInfo;

import java.util.List;

public class ResponseList {
    public String cate;
    public List<AppInfo> list;

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public List<AppInfo> getList() {
        return list;
    }

    public void setList(List<AppInfo> list) {
        this.list = list;
    }
}
