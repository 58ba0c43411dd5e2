/*
 * Stand-in for com.bytedance.applog.InitConfig of the analytics SDK RangersAppLog, which no
 * registry serves: the settings AppLog.init takes.
 */
package com.bytedance.applog;

import java.util.List;

public class InitConfig {
    private final String appId;
    private final String channel;
    private boolean abEnable;
    private boolean autoStart = true;
    private boolean autoTrackEnabled = true;
    private IEncryptor encryptor;
    private ILogger logger;
    private UriConfig uriConfig;
    private List<String> h5BridgeAllowlist;
    private boolean h5BridgeEnable;
    private boolean h5CollectEnable;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public String getAid() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public boolean isAbEnable() {
        return abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoTrackEnabled(boolean enabled) {
        this.autoTrackEnabled = enabled;
    }

    public boolean isAutoTrackEnabled() {
        return autoTrackEnabled;
    }

    public void setEncryptor(IEncryptor encryptor) {
        this.encryptor = encryptor;
    }

    public IEncryptor getEncryptor() {
        return encryptor;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public ILogger getLogger() {
        return logger;
    }

    public void setUriConfig(UriConfig uriConfig) {
        this.uriConfig = uriConfig;
    }

    public UriConfig getUriConfig() {
        return uriConfig;
    }

    public void setH5BridgeAllowlist(List<String> allowlist) {
        this.h5BridgeAllowlist = allowlist;
    }

    public void setH5BridgeEnable(boolean enable) {
        this.h5BridgeEnable = enable;
    }

    public void setH5CollectEnable(boolean enable) {
        this.h5CollectEnable = enable;
    }
}
