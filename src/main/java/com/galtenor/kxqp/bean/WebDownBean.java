/*
 * Records one web download task, with its url and expected size, so that a new request can be
 * matched against it.
 */
package com.galtenor.kxqp.bean;

import android.text.TextUtils;

/**
 * 网页下载信息保存类
 */
public class WebDownBean {
    /**下载任务id*/
    public long downloadId;
    /**下载文件大小*/
    public long size;
    /**下载链接地址*/
    public String url;
    /**从服务器下载信息携带的包名*/
    public String fromServerDownloadPkg;
    /**轮询信息*/
    public String bannerId;

    @Override
    public String toString() {
        return "WebDownBean{" +
                "downloadId=" + downloadId +
                ", size=" + size +
                ", url='" + url + '\'' +
                ", fromServerDownloadPkg='" + fromServerDownloadPkg + '\'' +
                ", bannerId='" + bannerId + '\'' +
                '}';
    }
    /**是否是同一个*/
    public boolean isSame(String downUrl, Long downSize){
        // True only when both urls are non-empty and equal and the sizes match: url "a" with size
        // 100 matches ("a", 100L) but not ("a", 99L). downSize is unboxed, so a null size throws
        // once the urls match.
        return !TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(downUrl)
                && url.equals(downUrl)
                && size == downSize;
    }
}
