/*
 * Stand-in for the vivo push SDK, which no registry serves. Push from vivo is not available here:
 * the device is never reported as supported and turning push on answers a failure state.
 */
package com.vivo.push.model;

public class UPSNotificationMessage {
    private String title;
    private String content;
    private String skipContent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSkipContent() {
        return skipContent;
    }

    public void setSkipContent(String skipContent) {
        this.skipContent = skipContent;
    }
}
