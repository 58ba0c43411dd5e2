/*
 * Gson maps the JSON keys url, field and value onto the same-named fields; the getters only read
 * them, and toString quotes url but not field or value.
 */
package com.galtenor.kxqp.gs.bean;

import com.google.gson.annotations.SerializedName;

public class UserLocationRequestUrlInfo {

    @SerializedName("url")
    public String url;
    @SerializedName("field")
    public String field;
    @SerializedName("value")
    public String value;

    public String getUrl() {
        return url;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "UserLocationRequestUrlInfo{" +
                "url='" + url + '\'' +
                ", field=" + field +
                ", value=" + value +
                '}';
    }
}
