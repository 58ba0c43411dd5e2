/*
 * Gson model for a download response, holding a host string, a virtual device description and a
 * list of per-app download entries. Gson fills the public fields through their @SerializedName
 * keys. The toString methods nest, so printing the top object also prints the virtual info and
 * every list entry.
 */
package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoogleAppDownloadInfo {
    @SerializedName("host2")
    public String host2;

    @SerializedName("virtual_info")
    public VirtualInfoData virtualInfo;

    @SerializedName("list")
    public List<DownloadInfo> list; // 下载信息列表

    /**
     * Brand, device, model and name strings read from virtual_info; any key missing from the JSON
     * leaves its field null.
     */
    public static class VirtualInfoData {
        @SerializedName("virtual_brand")
        public String virtualBrand; // 手机品牌

        @SerializedName("virtual_device")
        public String virtualDevice; // 设备名称

        @SerializedName("virtual_model")
        public String virtualModel; // 手机型号

        @SerializedName("virtual_name")
        public String virtualName;

        @Override
        public String toString() {
            return "{" +
                    "virtualBrand:'" + virtualBrand + "\', " +
                    "virtualDevice:'" + virtualDevice + "\', " +
                    "virtualModel:'" + virtualModel + "\', " +
                    "virtualName:'" + virtualName + "\'" +
                    "}";
        }
    }

    public static class DownloadInfo {
        /**
         * With alternate, Gson fills this field from either the lowercase key or the camelCase
         * key, so responses using either spelling work.
         */
        @SerializedName(value = "pkgname", alternate = "packageName")
        public String pkgName; // app包名

        @SerializedName(value = "versionname", alternate = "versionName")
        public String versionName; // app版本名

        /**
         * Numeric fields are Integer rather than int, so a missing key stays null instead of
         * becoming 0, and toString then prints null.
         */
        @SerializedName(value = "versioncode", alternate = "versionCode")
        public Integer versionCode; // app版本号

        @SerializedName("isMulti")
        public Integer isMulti;

        @SerializedName("size")
        public Integer size;

        @SerializedName("md5")
        public String md5;

        @SerializedName("url")
        public String url;

        @Override
        public String toString() {
            // Strings are wrapped in single quotes and numbers are not; null values print as the
            // word null.
            return "{" +
                    "pkgName:'" + pkgName + "\', " +
                    "versionName:'" + versionName + "\', " +
                    "versionCode:" + versionCode + ", " +
                    "isMulti:" + isMulti + ", " +
                    "size:" + size + ", " +
                    "md5:'" + md5 + "\', " +
                    "url:'" + url + "\'" +
                    "}";
        }
    }

    @Override
    public String toString() {
        return "GoogleAppDownloadInfo{" +
                "host2:'" + host2 + "\', " +
                "virtualInfo:" + virtualInfo +
                ", list:" + list +
                "}";
    }
}
