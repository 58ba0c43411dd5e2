/*
 * Obtains the device OAID through MdidSdkHelper and caches it under one key in the "sp_config"
 * shared preferences. initSdk registers a listener whose OnSupport callback stores the identifier.
 * getOaid only reads that stored value, so it returns an empty string until the callback has run
 * at least once.
 */
package com.example.oaidsdk.router.helper;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

public class OAIDHelper {

    public static int initSdk(Context cxt) {
        try {
            Log.d(TAG, "initSdk: cxt=" + cxt);
            // The second argument and the returned code are passed through as
            // MdidSdkHelper.InitSdk defines them; the OAID itself arrives only through the
            // listener below.
            int initSdk = MdidSdkHelper.InitSdk(cxt, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean b, IdSupplier idSupplier) {
                    Log.d(TAG, "OnSupport: idSupplier=" + idSupplier.getOAID() + ", " + b);
                    SharedPrefsHelper.getInstance(cxt, "sp_config").putString(OAIDHelper.SP_KEY_CURRENT_OAID, idSupplier.getOAID());
                }
            });
            Log.d(TAG, "initSdk: initSdk=" + initSdk);
            return initSdk;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when InitSdk throws; the exception is printed and 0 is returned.
        return 0;

    }

    public static String getOaid(Context cxt) {
        String oaid = SharedPrefsHelper.getInstance(cxt, "sp_config").getString(SP_KEY_CURRENT_OAID, "");
        Log.d(TAG, "getOaid oaid=" + oaid);
        return oaid;
    }

    private static final String TAG = "OAIDHelper";
    private static final String SP_KEY_CURRENT_OAID = "sp_key_current_oaid";
}
