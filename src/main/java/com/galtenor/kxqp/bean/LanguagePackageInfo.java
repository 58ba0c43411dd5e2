/*
 * Describes one language package for an app: its type, download status, progress, size and
 * version. The finished checks pair the type with STATUS_DONE, so a package that is idle, ongoing
 * or in STATUS_ANALYSIS counts as unfinished.
 */
package com.galtenor.kxqp.bean;

public class LanguagePackageInfo {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_ONGOING = 2;

    public static final int STATUS_ONGOING_DONE = 3;
    public static final int STATUS_ANALYSIS = 5;
    public static final int CHINESE_TYPE = 1;
    public static final int ORIGINAL_TYPE = 2;
    public String packageName;
    public String path;
    public int languageType;
    public int downloadStatus;
    public int downloadProgress;
    /**
     * currentPos and size sit beside downloadProgress, and nothing here derives one from the
     * others.
     */
    public long currentPos;
    public long size;
    public int languageVersion;

    /**
     * Tests only the type, so it is true for a Chinese package at any download status, even
     * STATUS_IDLE.
     */
    public boolean isChinese() {
        return languageType == CHINESE_TYPE;
    }

    /** The Chinese package is in use (LanguageChangeRepository's test). */
    public boolean isChineseFinished() {
        return languageType == CHINESE_TYPE && downloadStatus == STATUS_DONE;
    }

    /** Back on the original language. */
    public boolean isOriginalFinished() {
        return languageType == ORIGINAL_TYPE && downloadStatus == STATUS_DONE;
    }

    @Override
    public String toString() {
        return "LanguagePackageInfo{" +
                "packageName='" + packageName + '\'' +
                ", path='" + path + '\'' +
                ", languageType=" + languageType +
                ", downloadStatus=" + downloadStatus +
                ", downloadProgress=" + downloadProgress +
                ", currentPos=" + currentPos +
                ", size=" + size +
                ", languageVersion=" + languageVersion +
                '}';
    }
}
