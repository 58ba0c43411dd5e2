/*
 * Result of one report: a message, which is null when none should be shown, and a level, packed
 * into a Bundle under indulgenceMessage and indulgenceLevel.
 */
package com.mibelor.lysdk.indulgence;

import android.os.Bundle;

import com.mibelor.lysdk.work.BundleConverter;

public class IndulgenceState implements BundleConverter {
    private String message;
    private int level;

    public IndulgenceState(String message, int level) {
        this.message = message;
        this.level = level;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("indulgenceMessage", message);
        bundle.putInt("indulgenceLevel", level);
        return bundle;
    }
}
