package com.android.spush;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * The app-wide lifecycle owner: observers bound to it stay active while the app is in the
 * foreground.
 */
public final class AppLifecycleOwner {
    private AppLifecycleOwner() {
    }

    public static LifecycleOwner get() {
        return ProcessLifecycleOwner.get();
    }
}
