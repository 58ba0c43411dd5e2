package com.galtenor.kxqp.gs.ui.home;

import android.content.Context;

import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Flags the home page keeps in "global_config".
 */
public class HomeHelper {

    /**
     * Makes the app store the home's operate_tourist_game receiver looks games up in
     * (AppRepository) ready before a page sends it a broadcast.
     */
    public static void prepare(Context context) {
        com.galtenor.kxqp.repository.AppRepository.getInstance(context);
    }

    /** Removes every stored flag whose key starts with the prefix. */
    public static void clearFlag(Context context, String prefix) {
        SharedPrefsHelper prefs = SharedPrefsHelper.open(context, "global_config");
        List<String> keys = new ArrayList<>();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        for (String key : keys) {
            prefs.remove(key);
        }
    }
}
