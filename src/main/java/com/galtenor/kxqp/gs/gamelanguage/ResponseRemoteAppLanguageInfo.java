/*
 * Gson model of a remote language package entry, with identifying data, a checksum, a size, a
 * download URL, a zip flag and an optional nested Diff. Fields are filled from the JSON keys given
 * in SerializedName, and both classes print all of their values through toString.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class ResponseRemoteAppLanguageInfo {

    @SerializedName("name")
    public String name;

    /**
     * md5值
     */
    @SerializedName("md5")
    public String md5;

    @SerializedName("versionCode")
    public long versionCode;

    @SerializedName("size")
    public long size;

    @SerializedName("url")
    public String downloadUrl;

    @SerializedName("packageName")
    public String packageName;

    @SerializedName("type")
    public String type;

    /**
     * Package-private, so it can only be read from this package. It is null when the JSON has no
     * "diff" key.
     */
    @SerializedName("diff")
    Diff diff;

    /**
     * Stays false when "isZip" is absent, because Gson builds the object through the implicit
     * no-argument constructor and so runs this initializer.
     */
    @SerializedName("isZip")
    public boolean isZip = false;

    /**
     * Nested object read from the "diff" key. oldVer and newVer are ints, while the outer
     * versionCode is a long.
     */
    public static class Diff {
        @SerializedName("md5")
        String md5;

        @SerializedName("size")
        long size;
        @SerializedName("oldVer")
        public int oldVer;
        @SerializedName("newVer")
        public int newVer;
        @SerializedName("url")
        public String downloadUrl;

        /**
         * Wraps the int versions in quotes even though they are numbers.
         */
        @Override
        @NonNull
        public String toString() {
            return "ResponseRemoteAppLanguageInfo.Diff{" +
                    "oldVer='" + oldVer + '\'' +
                    ", newVer='" + newVer + '\'' +
                    ", size=" + size +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", md5='" + md5 + '\'' +
                    '}';
        }
    }

    /**
     * Embeds diff through Diff.toString, or the text null when diff is absent.
     */
    @Override
    public String toString() {
        return "ResponseRemoteAppLanguageInfo{" +
                "name='" + name + '\'' +
                ", md5='" + md5 + '\'' +
                ", versionCode=" + versionCode +
                ", size=" + size +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", isZip=" + isZip +
                ", type='" + type + '\'' +
                ", diff='" + diff + '\'' +
                '}';
    }
}
