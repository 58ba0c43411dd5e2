package com.mibelor.op.support;

import com.galtenor.kxqp.community.helper.LoginHelper;
import com.mibelor.lysdk.LYSdk;
import com.mibelor.lysdk.engine.LoginEngine;

/**
 * The app's login engine of the game SDK: a user not signed in is sent to the app's sign-in
 * screen; the sign-in (or its cancelling) reaches the waiting login through {@link LoginReceiver}.
 */
public class OurLoginEngine extends LoginEngine {

    @Override
    protected void showLogin() {
        LoginHelper.login(LYSdk.getApplication());
    }
}
