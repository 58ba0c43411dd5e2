/*
 * Wraps a list of app-name and package-name pairs for Gson, which maps the nested fields to the
 * JSON keys "name" and "pkgname".
 */
package com.galtenor.kxqp.gs.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestNativeJaccard {

    private List<RequestNativeAppBean> list;

    public List<RequestNativeAppBean> getList() {
        return list;
    }

    public void setList(List<RequestNativeAppBean> list) {
        this.list = list;
    }

    /**
     * Declared static, so Gson can build it without an outer instance.
     */
    public static class RequestNativeAppBean {
        @SerializedName("name")
        public String appName;
        @SerializedName("pkgname")
        public String pkgName;
    }
}
