/*
 * Stand-in for the Umeng ad SDK (U-Union, com.umeng.union), which no registry serves. Ads are not
 * available here: every ad request answers its listener with a failure and nothing is shown.
 */
package com.umeng.union;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.union.api.UMUnionApi;

import java.util.List;

/**
 * A native ad; none is ever loaded here.
 */
public class UMNativeAD implements UMUnionApi.AdDisplay {
    private final String title;
    private final String content;
    private final String iconUrl;
    private final String imageUrl;
    private final int ecpm;

    public UMNativeAD(String title, String content, String iconUrl, String imageUrl, int ecpm) {
        this.title = title;
        this.content = content;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.ecpm = ecpm;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getECPM() {
        return ecpm;
    }

    public void bindView(Context context, ViewGroup adLayout, List<View> clickViews) {
    }

    @Override
    public void setAdEventListener(UMUnionApi.AdEventListener listener) {
    }

    @Override
    public void setAdCloseListener(UMUnionApi.AdCloseListener listener) {
    }

    @Override
    public void show() {
    }

    @Override
    public void show(android.app.Activity activity) {
    }

    @Override
    public void destroy() {
    }
}
