/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry serves. Sharing to
 * Douyin is not available here: the app is never reported installed and a share request is refused.
 */
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

public class DouYinOpenApi {
    private final Activity activity;

    public DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * No Douyin app answers here, so no intent carries a response: false.
     */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (handler != null) {
            handler.onErrorIntent(intent);
        }
        return false;
    }

    public boolean isAppInstalled() {
        return false;
    }

    /**
     * Refused: Douyin is not available.
     */
    public boolean share(Share.Request request) {
        return false;
    }
}
