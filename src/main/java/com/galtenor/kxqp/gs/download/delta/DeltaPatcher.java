package com.galtenor.kxqp.gs.download.delta;

import android.content.Context;
import android.text.TextUtils;

import com.fred.patcher.PatcherInstall;
import com.galtenor.kxqp.gs.download.info.YAppInfo;

import java.io.File;

/**
 * Rebuilds an updated APK from the installed one and a downloaded delta: the original APK
 * (originalApkFilePath) patched with deltaInfo.filePath gives destinationApkFilePath. The binary
 * patching is done by the patcher library (PatcherInstall).
 */
public class DeltaPatcher {
    private static final DeltaPatcher INSTANCE = new DeltaPatcher();

    public static DeltaPatcher getInstance() {
        return INSTANCE;
    }

    /** True when the patched APK was written. */
    public boolean apply(Context context, YAppInfo yAppInfo) {
        if (yAppInfo == null || yAppInfo.deltaInfo == null || TextUtils.isEmpty(yAppInfo.originalApkFilePath)
                || TextUtils.isEmpty(yAppInfo.deltaInfo.filePath) || TextUtils.isEmpty(yAppInfo.destinationApkFilePath)) {
            return false;
        }
        if (!new File(yAppInfo.originalApkFilePath).isFile() || !new File(yAppInfo.deltaInfo.filePath).isFile()) {
            return false;
        }
        File out = new File(yAppInfo.destinationApkFilePath);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        int result = PatcherInstall.applyPatch(yAppInfo.originalApkFilePath, yAppInfo.deltaInfo.filePath, out.getAbsolutePath());
        return result == 0 && out.isFile();
    }
}
