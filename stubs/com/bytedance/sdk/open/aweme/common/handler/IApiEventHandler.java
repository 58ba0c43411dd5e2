/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry serves. Sharing to
 * Douyin is not available here: the app is never reported installed and a share request is refused.
 */
package com.bytedance.sdk.open.aweme.common.handler;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public interface IApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}
