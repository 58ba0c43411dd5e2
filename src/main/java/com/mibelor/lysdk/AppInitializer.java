/*
 * Starts the SDK singleton with app key "1" and channel "op", gives it the user from UserProvider,
 * registers the login receiver, and then sets the login and default pay engine classes.
 */
package com.mibelor.lysdk;

import android.app.Application;
import android.util.Log;

import com.mibelor.op.support.LoginReceiver;
import com.mibelor.op.support.OurLoginEngine;
import com.mibelor.op.support.OurPayEngine;
import com.mibelor.op.support.UserProvider;

public class AppInitializer {

    public static void initialize(Application context) {
        // Only the first init call builds the instance. Every getInstance call below depends on it
        // having run.
        LYSdk.init(context, "1", "op", null);
        long startTime = System.currentTimeMillis();
        LYSdk.getInstance().setUser(UserProvider.getUser());
        LoginReceiver.register(context);
        // The logged time covers only the user lookup and receiver registration, not init.
        Log.d("lysdk", "initialize consume " + (System.currentTimeMillis() - startTime));
        LYSdk.getInstance().setLoginEngine(OurLoginEngine.class);
        LYSdk.getInstance().setDefaultEngine(OurPayEngine.class);
    }
}
