/*
 * Reads and writes the floating view's x/y position through two stores: DataProvider, and the
 * FloatingPrefs preferences file under the keys floating_pos_x and floating_pos_y. Each load
 * method pairs with the save method of the same store.
 */
package com.zm.floating.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qcloud.tuicore.floating.datasource.DataProvider;

public class FloatingLocation {

    public static int[] loadLocation(Context context) {
        return DataProvider.getFloatingLocation(context);
    }

    public static void saveLocation(Context context, int x, int y) {
        DataProvider.saveFloatingLocation(context, x, y);

    }

    public static int[] loadLocationFromPrefs(Context context) {
        SharedPreferences prefs = FloatingPrefs.getPrefs(context);
        if (prefs == null) {
            // With no preferences object this returns {0, 0}, the same as a position that was
            // never saved.
            return new int[2];
        }
        // Missing keys default to 0, so an unsaved coordinate loads as 0.
        int x = prefs.getInt("floating_pos_x", 0);
        int y = prefs.getInt("floating_pos_y", 0);
        return new int[]{x, y};
    }

    public static void saveLocationToPrefs(Context context, int x, int y) {
        SharedPreferences prefs = FloatingPrefs.getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            try {
                editor.putInt("floating_pos_x", x);
                editor.putInt("floating_pos_y", y);
                // Both coordinates go into one edit, so x and y are written together; apply()
                // writes to disk asynchronously.
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
