/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves under the names the
 * code calls. Weibo share and sign-in are not available here.
 */
package com.sina.weibo.sdk.api;

/** The text part of a Weibo share. */
public class TextObject {
    public String text;
    public String title;
    public String actionUrl;
}
