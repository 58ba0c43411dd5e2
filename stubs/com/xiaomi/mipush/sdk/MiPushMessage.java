/*
 * Stand-in for the Xiaomi push SDK (MiPush), which no registry serves. Push from Xiaomi is not
 * available here: registering sends no result and no message arrives.
 */
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private String title;
    private String description;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
