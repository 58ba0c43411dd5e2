package com.galtenor.kxqp.platforms.gameservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Local service of the game platform. A client that binds to it receives its GaltenorPlatHelper
 * binder (ShortCutActivity keeps it in a static field while connected).
 */
public class PlatService extends Service {
    private final GaltenorPlatHelper helper = new GaltenorPlatHelper();

    @Override
    public IBinder onBind(Intent intent) {
        return helper;
    }

    /** The binder handed to bound clients of this process. */
    public static class GaltenorPlatHelper extends Binder {
    }
}
