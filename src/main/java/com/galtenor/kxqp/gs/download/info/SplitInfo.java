/*
 * Serializable record for one split APK download: the fetch URL and cookie, size, hash, gzip flag,
 * local path, the split's name and progress fields. The type field starts as "SPLIT". YAppInfo
 * keeps a list of these and checks that every entry has a URL.
 */
package com.galtenor.kxqp.gs.download.info;

import java.io.Serializable;
import java.util.Arrays;

public class SplitInfo implements Serializable {
    public String packageName;
    public String url;
    public String cookieString;
    public long size;
    public byte[] hash;
    public boolean gzipped;
    public String filePath;
    public String type ="SPLIT";

    public String name;

    public long currentPos;
    public int downloadStatus;

    @Override
    public String toString() {
        return "SplitInfo{" +
                "packageName='" + packageName + '\'' +
                ", url='" + url + '\'' +
                ", cookieString='" + cookieString + '\'' +
                ", size=" + size +
                ", hash=" + Arrays.toString(hash) +
                ", gzipped=" + gzipped +
                ", filePath='" + filePath + '\'' +
                ", TYPE='" + type + '\'' +
                ", name='" + name + '\'' +
                ", current_pos=" + currentPos +
                ", download_status=" + downloadStatus +
                '}';
    }
}
