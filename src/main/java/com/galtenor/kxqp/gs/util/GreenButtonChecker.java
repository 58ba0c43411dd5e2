package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.repository.AppRepository;

/**
 * "Green button" games: games on the native-import white list (the device holds them natively, so
 * the detail page offers an open/import button instead of a download).
 */
public class GreenButtonChecker {

    /** True when the package is on the native-import white list. */
    public static boolean isGreenButton(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        return AppRepository.getInstance(context).getImportWhiteGame(packageName) != null;
    }
}
