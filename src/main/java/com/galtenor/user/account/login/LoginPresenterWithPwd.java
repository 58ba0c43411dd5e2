/*
 * Handles the decoded login reply as LoginPresenterBase does, except that flag 33 leads to
 * onComplete rather than onSkip. A missing uinfo is caught as a JSONException instead of being
 * checked for null.
 */
package com.galtenor.user.account.login;

import android.content.Context;

import com.galtenor.user.account.AccountCallbacks.StepListener;
import com.galtenor.user.account.binding.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenterWithPwd extends LoginPresenterBase {
    public LoginPresenterWithPwd(Context context, StepListener listener) {
        super(context, listener);
    }

    @Override
    protected void handleResponse(String decrypt) {
        try {
            JSONObject json = new JSONObject(decrypt);
            DebugLog.logDebug("PresenterLoginWithPwd", "handleResponse/decrypt:"+decrypt);
            // getJSONObject throws when uinfo is absent, so the catch sends onComplete, the same
            // outcome as the base class's null check.
            JSONObject userInfo = json.getJSONObject("uinfo");
            int flag = userInfo.optInt("flag");
            int isFirstPay = userInfo.optInt("firstPay");
            int diamond = userInfo.optInt("diamond");

            if (flag == 1) {
                view.onAccept(userInfo.toString());
            } else if (flag == 2) {
                view.onNext();
            } else if (flag == 3) {
                view.onBack();
            } else if (flag == 33) {
                // Flag 33 takes the same onComplete path as an unknown flag.
                view.onComplete();
            } else {
                view.onComplete();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            view.onComplete();
        }
    }
}
