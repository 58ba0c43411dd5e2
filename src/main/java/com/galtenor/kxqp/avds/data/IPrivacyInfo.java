package com.galtenor.kxqp.avds.data;

/**
 * The app facts an app-download ad must show: developer, app name, version, and links to its
 * permissions and privacy policy.
 */
public interface IPrivacyInfo {
    String getDeveloper();

    String getAppName();

    String getVersion();

    String getPermission();

    String getPrivacy();
}
