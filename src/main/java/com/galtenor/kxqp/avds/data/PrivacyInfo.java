package com.galtenor.kxqp.avds.data;

/**
 * The privacy facts of an app-download ad, with a link to the app's function description.
 */
public class PrivacyInfo implements IPrivacyInfo {
    private String developer;
    private String appName;
    private String version;
    private String permission;
    private String privacy;
    private String function;

    public PrivacyInfo(String developer, String appName, String version, String permission, String privacy,
                       String function) {
        this.developer = developer;
        this.appName = appName;
        this.version = version;
        this.permission = permission;
        this.privacy = privacy;
        this.function = function;
    }

    @Override
    public String getDeveloper() {
        return developer;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getPermission() {
        return permission;
    }

    @Override
    public String getPrivacy() {
        return privacy;
    }

    public String getFunction() {
        return function;
    }

    @Override
    public String toString() {
        return "PrivacyInfo{developer=" + developer + ", appName=" + appName + ", version=" + version + "}";
    }
}
