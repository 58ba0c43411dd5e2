package com.galtenor.kxqp.api.model;

/**
 * The server's cache-clear setting: a flag value that changes when apps' caches should be
 * cleared.
 */
public class AppCacheClearResult {

    private int clearFlag;

    public int getClearFlag() {
        return clearFlag;
    }
}
