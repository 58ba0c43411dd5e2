/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves under the names the
 * code calls. Weibo share and sign-in are not available here.
 */
package com.sina.weibo.sdk.api;

/** A Weibo share message: its text (a) and image (b). */
public class a {
    public TextObject a;
    public ImageObject b;
}
