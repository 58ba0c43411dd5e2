/*
 * Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect), which no registry serves.
 * QQ sign-in and sharing are not available here: each request answers its listener with an error.
 */
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }
}
