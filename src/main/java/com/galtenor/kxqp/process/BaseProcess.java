/*
 * Base for per-process startup handlers: subclasses must supply attachBaseContext and onCreate,
 * while setApplication and the Application callbacks do nothing by default and getTopActivity
 * returns null.
 */
package com.galtenor.kxqp.process;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public abstract class BaseProcess {
    protected final String simpleName = getClass().getSimpleName();

    public void setApplication(Application application) {
    }


    /**
     * Returns null unless a subclass keeps track of activities.
     */
    public Activity getTopActivity() {
        return null;
    }

    public abstract void attachBaseContext(Context context);

    public abstract void onCreate(Context context);

    public void onTerminate() {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }


    public void onLowMemory() {

    }

    public void onTrimMemory(int level) {

    }
}
