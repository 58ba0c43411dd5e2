/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves under the names the
 * code calls. Weibo share and sign-in are not available here.
 */
package com.sina.weibo.sdk.share;

/** The Weibo share handler; sharing is not available, so a message is not sent. */
public class b {
    public void a(com.sina.weibo.sdk.api.a message, boolean clientOnly) {
    }
}
