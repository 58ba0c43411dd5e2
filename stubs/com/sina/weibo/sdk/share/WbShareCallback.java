/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves under the names the
 * code calls. Weibo share and sign-in are not available here.
 */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
