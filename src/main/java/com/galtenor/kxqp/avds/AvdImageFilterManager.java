/*
 * Keeps one process-wide list of banner image strings, reached through getInstance. Adding ignores
 * empty strings and skips duplicates, removing ignores empty strings, and cleanBannerList empties
 * the list, while containForBanner answers without reading it.
 */
package com.galtenor.kxqp.avds;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AvdImageFilterManager {
    private static AvdImageFilterManager sInstance = new AvdImageFilterManager();
    private List<String> bannerImgList; // banner常贴已经加载的图

    private AvdImageFilterManager() {
        bannerImgList = new ArrayList<>();
    }

    public static AvdImageFilterManager getInstance() {
        if (sInstance == null) {
            synchronized (AvdImageFilterManager.class) {
                if (sInstance == null) {
                    sInstance = new AvdImageFilterManager();
                }
            }
        }
        return sInstance;
    }

    // 不再检查列表，始终返回false
    synchronized public boolean containForBanner(String content) {
        return false;
    }

    public void addImgIntoBannerList(String content) {
        // Null or empty content is ignored, and a string already present is not added again, so
        // each value appears in the list at most once.
        if (!TextUtils.isEmpty(content) && !bannerImgList.contains(content)) {
            bannerImgList.add(content);
        }
    }

    public void removeImgFromBannerList(String content) {
        if (!TextUtils.isEmpty(content) && bannerImgList.contains(content)) {
            bannerImgList.remove(content);
        }
    }

    public void cleanBannerList() {
        bannerImgList.clear();
    }
}
