/*
 * Serializable record for a delta download. It has the same fetch, size, hash, gzip and path
 * fields as an APK record, plus baseHash and patchFormat and the currentPos and downloadStatus
 * progress fields. The type field starts as "DELTA".
 */
package com.galtenor.kxqp.gs.download.info;

import java.io.Serializable;
import java.util.Arrays;

public class DeltaInfo implements Serializable {
    public String packageName;
    public String url;
    public String cookieString;
    public long size;
    public byte[] hash;
    public boolean gzipped;
    public String filePath;

    public String type = "DELTA";
    /**
     * toString prints this with Arrays.toString, like hash, so an unset array shows as "null".
     */
    public byte[] baseHash;
    public int patchFormat;

    public long currentPos;
    public int downloadStatus;

    @Override
    public String toString() {
        return "DeltaInfo{" +
                "packageName='" + packageName + '\'' +
                ", url='" + url + '\'' +
                ", cookieString='" + cookieString + '\'' +
                ", size=" + size +
                ", hash=" + Arrays.toString(hash) +
                ", gzipped=" + gzipped +
                ", filePath='" + filePath + '\'' +
                ", TYPE='" + type + '\'' +
                ", baseHash=" + Arrays.toString(baseHash) +
                ", patchFormat=" + patchFormat +
                ", current_pos=" + currentPos +
                ", download_status=" + downloadStatus +
                '}';
    }
}
