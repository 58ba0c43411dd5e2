/*
 * Describes one downloadable resource as Gson reads it: its link, size, md5, local path and path
 * type, whether it is zipped or switched on, its version, and a list of key files across versions.
 */
package com.galtenor.kxqp.bean;

import com.google.gson.annotations.SerializedName;
import com.zero.support.core.api.ApiManager2;

import java.util.List;

public class ResourcesDownloadInfo {
    @SerializedName("size")
    public long size;
    @SerializedName("localPath")
    public String localPath;
    @SerializedName("md5")
    public String md5;
    @SerializedName("link")
    public String url;
    // 0不压缩，1压缩
    @SerializedName("iszip")
    public int iszip;
    /**
     * switchState is compared with SWITCH_STATE_ON to tell whether the resource is used.
     */
    public static final int SWITCH_STATE_ON = 1;
    // 0不使用，1使用
    @SerializedName("switch")
    public int switchState;
    @SerializedName("resourceVersion")
    public int resourceVersion;
    @SerializedName("pathType")
    public int pathType;
    /**
     * pathType is matched against these two constants.
     */
    public static final int PATH_TYPE_ANDROID_DATA = 1;
    public static final int PATH_TYPE_DATA_DATA = 2;
    @SerializedName("allVersionKeyFiles")
    public List<KeyResourceInfo> allVerResource;

    /**
     * The allVerResourceSize entry holds the whole list as JSON, built with the shared Gson from
     * ApiManager2, not a count; a null list prints as null.
     */
    @Override
    public String toString() {
        return "ResourcesDownloadInfo{" +
                "url='" + url + '\'' +
                ", size=" + size +
                ", md5='" + md5 + '\'' +
                ", iszip=" + iszip +
                ", localPath='" + localPath + '\'' +
                ", pathType=" + pathType +
                ", switchState=" + switchState +
                ", resourceVersion=" + resourceVersion +
                ", allVerResourceSize=" + ApiManager2.getGson().toJson(allVerResource) +
                '}';
    }
}
