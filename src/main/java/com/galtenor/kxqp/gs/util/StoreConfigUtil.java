package com.galtenor.kxqp.gs.util;

import android.content.Context;

/**
 * Store settings that depend on the user: the new store's lists are fetched again when the
 * user logs out.
 */
public class StoreConfigUtil {

    public static boolean needRefreshStore(Context context) {
        return GSUtil.isNewStoreEnabled(context);
    }
}
