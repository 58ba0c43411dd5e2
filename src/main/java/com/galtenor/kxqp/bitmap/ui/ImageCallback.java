package com.galtenor.kxqp.bitmap.ui;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * Told which app a load could not finish for (the user must sign in first).
 */
public interface ImageCallback {
    void onCallback(GaltenorAppInfo appInfo);
}
