package com.galtenor.kxqp.gs.bean;

/**
 * Where PlatSdkHelper finds a game's apk installed (the 32-bit side, the 64-bit assistant) and the
 * apk path it checked.
 */
public class InstallPositionBeanResult {
    public boolean isInstall32;
    public boolean isInstall64;
    public String filePath;
}
