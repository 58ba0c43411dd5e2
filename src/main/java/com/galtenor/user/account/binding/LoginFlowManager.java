package com.galtenor.user.account.binding;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.galtenor.user.account.ActivityLogin;

import io.github.prototypez.service.account.request.LoginRequest;

/**
 * Stand-in for the carrier one-click login service: it is not available here, so every login
 * goes through the app's own login screen (ActivityLogin).
 */
public class LoginFlowManager {

    private static final LoginFlowManager INSTANCE = new LoginFlowManager();

    public static LoginFlowManager getInstance() {
        return INSTANCE;
    }

    /**
     * The carrier login service is not available.
     */
    public boolean isAvailable(Context context) {
        return false;
    }

    public boolean isCarrierSupported(Context context) {
        return isAvailable(context);
    }

    /**
     * "1" China Mobile, "2" China Unicom, "3" China Telecom, "" otherwise (from the SIM operator).
     */
    public String getCarrierType(Context context) {
        TelephonyManager tm = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null) {
            return "";
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "1";
            case "46001":
            case "46006":
            case "46009":
                return "2";
            case "46003":
            case "46005":
            case "46011":
                return "3";
            default:
                return "";
        }
    }

    public void login(Context context, LoginRequest request) {
        ActivityLogin.startWithRequest(request);
    }

    public void loginWithRequest(Context context, LoginRequest request) {
        ActivityLogin.startWithRequest(request);
    }
}
