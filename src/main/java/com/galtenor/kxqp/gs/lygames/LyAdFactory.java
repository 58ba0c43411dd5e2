/*
 * Ad factory singleton that hands out one of two ad providers by numeric type, and always reports
 * personal-status changes as accepted after passing them to the base class.
 */
package com.galtenor.kxqp.gs.lygames;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.avds.AvdsFactory;

public class LyAdFactory extends AvdsFactory {

    private static final String TAG = "LyAdFactory";
    private static LyAdFactory factory;
    private LyAdFactory(Context context, String appKey) {
        super(context);
        Log.d(TAG, "LyAdFactory: " + appKey);
    }

    /**
     * Only the first call builds the instance; later context and appKey arguments are ignored.
     */
    public static LyAdFactory getInstance(Context context, String appKey) {
        if (null == factory) {
            synchronized (LyAdFactory.class) {
                if (null == factory) {
                    factory = new LyAdFactory(context, appKey);
                }
            }
        }
        return factory;
    }

    @Override
    public <T> T getAD(int type) {
        Log.d(TAG, "getAD: " + type);
        T ad = null;
        switch (type) {
            case 2:
                ad = (T) new AdProviderTwo(this);
                break;
            case 4:
                ad = (T) new AdProviderFour(this);
                break;
        }
        return ad;
    }


    @Override
    public boolean setPersonalStatus(boolean status) {
        super.setPersonalStatus(status);
        return true;
    }
}
