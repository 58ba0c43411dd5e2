/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves under the names the
 * code calls. Weibo share and sign-in are not available here.
 */
package com.sina.weibo.sdk.auth;

/** A Weibo sign-in error. */
public class f {
    private final String message;

    public f(String message) {
        this.message = message;
    }

    /** The error message. */
    public String a() {
        return message;
    }
}
