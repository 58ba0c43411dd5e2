/*
 * Builds a URL by appending key=value query pairs to a path in the order they were added. Keys and
 * values are written exactly as passed, so any escaping must happen before addParam.
 */
package com.galtenor.kxqp.util;

import android.util.Log;

import java.util.ArrayList;

public class UrlBuilder {

    private String path;

    public class QueryParam {

        String key;
        String value;

        public QueryParam(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Duplicates are kept, so the same key added twice appears twice.
     */
    private ArrayList<QueryParam> params = new ArrayList<>();

    /**
     * 添加参数
     */
    public void addParam(String key, String value) {
        // A null key or value is logged and dropped; empty strings are accepted.
        if (key == null || value == null) {
            Log.e("UrlUtil", "key:" + key + " value:" + value);
            return;
        }
        params.add(new QueryParam(key, value));
    }

    /**
     * 设置url路径
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 构建url
     */
    public String build() {
        // Without a path, build returns null even when parameters exist.
        if (path == null) {
            Log.e("UrlUtil", "path is null");
            return null;
        }
        boolean isFirst = true;
        StringBuilder buff = new StringBuilder(path);
        for (QueryParam param : params) {
            // Example: path /a with (x,1) and (y,2) gives /a?x=1&y=2. A path that already contains
            // ? still gets another ?.
            if (isFirst) {
                isFirst = false;
                buff.append("?");
            } else {
                buff.append("&");
            }
            buff.append(param.key);
            buff.append("=");
            buff.append(param.value);
        }
        Log.v("UrlUtil", buff.toString());
        return buff.toString();
    }
}
