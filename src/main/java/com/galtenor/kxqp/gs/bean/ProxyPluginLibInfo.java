/*
 * Describes a downloadable library read by Gson from the JSON keys link, ver, size and md5; with
 * private fields and no setters, values come only from deserialization.
 */
package com.galtenor.kxqp.gs.bean;

import com.google.gson.annotations.SerializedName;

public class ProxyPluginLibInfo {
    /**
     * The JSON key is "link," but the field and its getter use url.
     */
    @SerializedName("link")
    private String url;
    @SerializedName("ver")
    private int version;
    @SerializedName("size")
    private int size;
    @SerializedName("md5")
    private String md5;

    public String getUrl() {
        return url;
    }

    public int getSize() {
        return size;
    }

    public String getMD5() {
        return md5;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "ProxyPluginLibInfo{" +
                "url='" + url + '\'' +
                ", version=" + version +
                ", size=" + size +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
