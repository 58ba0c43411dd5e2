package com.galtenor.kxqp.bitmap.cache;

import android.content.Context;

import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

/**
 * Keeps the state of the local game cache.
 */
public class CacheManager {
    private static final String SP_NAME = "sp_game_cache";
    private static final String KEY_IMPORT_FINISHED = "import_finished";

    /**
     * Records whether the last import of games into the space has finished.
     */
    public static void setImportFinished(Context context, boolean finished) {
        SharedPrefsHelper.getInstance(context, SP_NAME).putBoolean(KEY_IMPORT_FINISHED, finished);
    }
}
