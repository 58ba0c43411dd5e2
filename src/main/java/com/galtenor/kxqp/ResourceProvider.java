package com.galtenor.kxqp;

import android.content.Context;
import android.content.res.Resources;

/**
 * The app's own resources, for components that look resources up by name (the package receiver)
 * or hand them out from their own getResources() (the statistics service).
 */
public class ResourceProvider {

    public static Resources getResources(Context context) {
        return context.getApplicationContext().getResources();
    }

    /**
     * Taken from the application context, so a component that returns this from its own
     * getResources() does not call back into itself.
     */
    public static Resources getCustomResources(Context context) {
        return getResources(context);
    }
}
