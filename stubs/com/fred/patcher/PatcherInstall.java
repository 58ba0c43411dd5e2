/*
 * Stand-in for the com.fred.patcher native binary patcher, which no registry serves. Patching is
 * not available here: the patcher reports itself off and unsupported, so downloads fetch whole
 * files, and a patch that is applied anyway fails with a non-zero result.
 */
package com.fred.patcher;

public class PatcherInstall {
    public static boolean enabled = false;
    public static boolean isSupported = false;

    /** Returns 0 on success; here always -1, as no patcher is loaded. */
    public static int applyPatch(String oldFile, String patchFile, String outFile) {
        return -1;
    }
}
