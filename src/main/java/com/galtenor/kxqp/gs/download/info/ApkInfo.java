/*
 * Serializable record for one APK download: the fetch URL and cookie string, the expected size and
 * hash, whether the payload is gzipped, the local file path, and the currentPos and downloadStatus
 * progress fields. The type field starts as "APK".
 */
package com.galtenor.kxqp.gs.download.info;

import java.io.Serializable;
import java.util.Arrays;

public class ApkInfo implements Serializable {

    public String packageName;
    public String url;
    public String cookieString;
    public long size;
    public byte[] hash;
    public boolean gzipped;
    public String filePath;
    public String type = "APK";

    public long currentPos;
    public int downloadStatus;

    @Override
    public String toString() {
        return "ApkInfo{" +
                "packageName='" + packageName + '\'' +
                ", url='" + url + '\'' +
                ", cookieString='" + cookieString + '\'' +
                ", size=" + size +
                ", hash=" + Arrays.toString(hash) +
                ", gzipped=" + gzipped +
                ", filePath='" + filePath + '\'' +
                ", TYPE='" + type + '\'' +
                ", current_pos=" + currentPos +
                ", download_status=" + downloadStatus +
                '}';
    }
}
