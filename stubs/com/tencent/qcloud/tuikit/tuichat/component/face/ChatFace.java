/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: one face of the face panel. Faces come from the app's emoji catalogue.
 */
package com.tencent.qcloud.tuikit.tuichat.component.face;

/**
 * A face: the key sent for it ("[name]") and the address of its picture.
 */
public class ChatFace {
    private String faceKey;
    private String faceUrl;

    public String getFaceKey() {
        return faceKey;
    }

    public void setFaceKey(String faceKey) {
        this.faceKey = faceKey;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }
}
