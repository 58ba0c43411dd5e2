package com.galtenor.kxqp.gs.util;

import android.content.Context;

/**
 * Free space on external storage, under the name its callers use; SDCardUtil measures it.
 */
public class StorageUtil {

    public static long getAvailableSpace(Context context) {
        return SDCardUtil.getAvailableSpace();
    }

    public static long getAvailableSize() {
        return SDCardUtil.getAvailableSpace();
    }
}
