package com.galtenor.kxqp.gs.helper;

import java.util.List;

/**
 * Tells whether games picked for import depend on the in-space login step.
 */
public class GameDependencyChecker {

    /**
     * True when the selection holds the one package that supports the inner login
     * (the package InnerLoginHelper checks).
     */
    public static boolean needsInnerLogin(List<String> pkgs) {
        return pkgs != null && pkgs.contains("com.tencent.ig");
    }
}
