/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves under the names the
 * code calls. Weibo share and sign-in are not available here.
 */
package com.sina.weibo.sdk.auth;

/** Listener of a Weibo sign-in. */
public interface e {
    void onSuccess(c token);

    void cancel();

    void onFailure(f error);
}
