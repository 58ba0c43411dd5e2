/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves under the names the
 * code calls. Weibo share and sign-in are not available here.
 */
package com.sina.weibo.sdk.auth;

/** A Weibo access token; never valid here. */
public class c {
    /** Whether the token is valid. */
    public boolean a() {
        return false;
    }
}
