package com.galtenor.user.account.binding;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

/**
 * Network facts the password-free (carrier) login depends on: whether mobile data is on and
 * whether the SIM belongs to China Mobile.
 */
public class SessionManager {

    public interface SessionCallback {
        void onSuccess();

        void onFailure();
    }

    private static final String[] CHINA_MOBILE = {"46000", "46002", "46004", "46007", "46008"};

    public static boolean isMobileDataEnabled(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public static boolean isChinaMobileWithData(Context context) {
        if (!isMobileDataEnabled(context)) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null) {
            return false;
        }
        for (String code : CHINA_MOBILE) {
            if (code.equals(operator)) {
                return true;
            }
        }
        return false;
    }
}
