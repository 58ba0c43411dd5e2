package com.galtenor.kxqp.gs.helper;

import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.zero.support.core.AppContext;

/**
 * Imports that take a game from its path on the device (the native install that waits to be
 * imported, GameTypeHelper's wait-for-import list) rather than from a download.
 */
public class ImportHelper {
    private static final ImportHelper INSTANCE = new ImportHelper();

    public static ImportHelper getInstance() {
        return INSTANCE;
    }

    public boolean isCopyPathImport(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        return GameTypeHelper.getInstance().getWaitForImportPkgs(AppContext.getApplication()).contains(pkg);
    }
}
