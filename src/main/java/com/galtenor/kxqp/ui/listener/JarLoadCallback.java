package com.galtenor.kxqp.ui.listener;

/**
 * Told when a dynamic jar has been copied out and can be loaded.
 */
public interface JarLoadCallback {
    /**
     * @param jarPath path of the jar file
     * @param dexPath path the jar is loaded from
     */
    void onJarLoaded(String jarPath, String dexPath);
}
