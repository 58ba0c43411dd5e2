/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry serves. Sharing to
 * Douyin is not available here: the app is never reported installed and a share request is refused.
 */
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }
}
