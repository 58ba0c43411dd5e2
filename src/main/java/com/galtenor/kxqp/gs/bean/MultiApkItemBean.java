/*
 * Serializable download description: a primary and backup URL, the expected length and an md5,
 * plus an optional Diff entry.
 */
package com.galtenor.kxqp.gs.bean;

import java.io.Serializable;

public class MultiApkItemBean implements Serializable {
    public String url;
    public String backupUrl;
    public int cdnType;
    public long length;
    public String md5;
    public String type;
    public String name;
    public Diff diff;

    /**
     * Nests the same URL, length and checksum fields, plus separate newMd5 and oldMd5 values.
     */
    public static class Diff implements Serializable {
        public String url;
        public String backupUrl;
        public int cdnType;
        public long length;
        public String md5;
        public String newMd5;
        public String oldMd5;
    }
}
