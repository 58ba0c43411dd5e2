/*
 * Describes a download of an incremental package together with the full package produced by
 * merging it into an old file. URLs, segment bounds, error counts and the rest of a task come from
 * DownBean. This class adds the old and new checksums and the old and merged file paths, which no
 * code here reads. Its toString prints these alongside the inherited fields.
 */
package com.galtenor.kxqp.gs.multi.down.model;

import java.util.Arrays;

/**
 * 增量更新包 + 合并后的全量包 下载信息
 */
public class DiffDownBean extends DownBean {

    /**
     * Extension string for incremental files; it has the same value as PatchDownBean.KEY_SUFFIX.
     */
    public static final String SUFFIX = ".diff";
    public String oldMd5;
    public String newMd5;

    //合并后的文件路径
    public String patchedFilePath;
    public String oldFilePath;

    @Override
    public String toString() {
        // The merged file path is printed under the label splitFilePath, so search logs for that
        // key; the nested patchDownBean and downBean are printed through their own toString.
        return "DiffDownBean{" +
                "oldMd5='" + oldMd5 + '\'' +
                ", newMd5='" + newMd5 + '\'' +
                ", splitFilePath='" + patchedFilePath + '\'' +
                ", oldFilePath='" + oldFilePath + '\'' +
                ", appName='" + appName + '\'' +
                ", name='" + name + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", downloadUrl2='" + downloadUrl2 + '\'' +
                ", packageName='" + packageName + '\'' +
                ", index=" + index +
                ", size=" + size +
                ", threadNum=" + threadNum +
                ", startPos=" + Arrays.toString(startPos) +
                ", endPos=" + Arrays.toString(endPos) +
                ", downloadState=" + downloadState +
                ", downloadSubState=" + downloadSubState +
                ", md5='" + md5 + '\'' +
                ", filePath='" + filePath + '\'' +
                ", count=" + count +
                ", type=" + type +
                ", downloadErrorCount=" + downloadErrorCount +
                ", versionCode=" + versionCode +
                ", group=" + group +
                ", patchDownBean=" + patchDownBean +
                ", lastPost=" + lastPost +
                ", offPost=" + offPost +
                ", errorType=" + errorType +
                ", needRemoveFile=" + needRemoveFile +
                ", downloadSource='" + downloadSource + '\'' +
                ", yalp_type=" + yalp_type +
                ", appId=" + appId +
                ", isGzip=" + isGzip +
                ", SHA=" + Arrays.toString(SHA) +
                ", split_name='" + split_name + '\'' +
                ", download_special_source=" + download_special_source +
                ", isZip=" + isZip +
                ", childType=" + childType +
                ", extra='" + extra + '\'' +
                ", mBiAppUploadInfo=" + mBiAppUploadInfo +
                ", hasPostPermissionError=" + hasPostPermissionError +
                ", downBean=" + downBean +
                '}';
    }
}
