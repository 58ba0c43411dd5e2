/*
 * Stand-in for the dex optimizer of the virtual-space engine (the host program that runs games and
 * their plug-in jars, not rebuilt here). Ahead-of-time optimizing a plug-in jar into the oat folder
 * is the engine's work, so optimize() does nothing and answers false: the jar stays as it is.
 */
package com.galtenor.kxqp.utils;

import android.content.Context;

public class LBPackageDexOptimizer {
    private static volatile LBPackageDexOptimizer instance;

    private LBPackageDexOptimizer() {
    }

    public static LBPackageDexOptimizer getInstance(Context context) {
        if (instance == null) {
            synchronized (LBPackageDexOptimizer.class) {
                if (instance == null) {
                    instance = new LBPackageDexOptimizer();
                }
            }
        }
        return instance;
    }

    /** Answers whether dexPath was optimized into oatDir; the engine is absent, so never. */
    public boolean optimize(String isa, String dexPath, String oatDir, String classLoaderContext,
                            String compilerFilter, String reason) {
        return false;
    }
}
