package com.galtenor.kxqp.gs.bean;

/**
 * Told whether a system install of a game apk went through.
 */
public interface InstallResultcallBack {
    void onResult(boolean success);
}
