/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves under the names the
 * code calls. Weibo share and sign-in are not available here.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Keeps a Weibo token; nothing is kept since no token is ever valid here. */
public class a_2 {
    public static void a(Context context, c token) {
    }
}
