/*
 * Serializable record for one OBB download: the fetch URL and cookie, size, hash, gzip flag, local
 * path, version code and progress fields. Unlike the sibling records it stores no type string;
 * getType derives one from the main flag.
 */
package com.galtenor.kxqp.gs.download.info;

import java.io.Serializable;
import java.util.Arrays;

public class ObbInfo implements Serializable {
    public String packageName;
    public String url;
    public String cookieString;
    public long size;
    public byte[] hash;
    public boolean gzipped;
    public String filePath;
    public boolean main;
    public int versionCode;

    public long currentPos;
    public int downloadStatus;

    /**
     * If main is true the result is "OBB_MAIN"; if main is false, which is also the default, the
     * result is "OBB_PATCH".
     */
    public String getType() {
        return main ? "OBB_MAIN" : "OBB_PATCH";
    }

    @Override
    public String toString() {
        return "ObbInfo{" +
                "packageName='" + packageName + '\'' +
                ", url='" + url + '\'' +
                ", cookieString='" + cookieString + '\'' +
                ", size=" + size +
                ", hash=" + Arrays.toString(hash) +
                ", gzipped=" + gzipped +
                ", filePath='" + filePath + '\'' +
                ", main=" + main +
                ", versionCode=" + versionCode +
                ", current_pos=" + currentPos +
                ", download_status=" + downloadStatus +
                '}';
    }
}
