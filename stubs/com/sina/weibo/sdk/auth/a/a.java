/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves under the names the
 * code calls. Weibo share and sign-in are not available here.
 */
package com.sina.weibo.sdk.auth.a;

import android.content.Intent;

/** The Weibo sign-in handler; results are not handled since sign-in is not available. */
public class a {
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
