package com.mibelor.op.support;

import com.mibelor.lysdk.LYSdk;
import com.mibelor.lysdk.LYUser;
import com.mibelor.lysdk.data.UserStateParam;
import com.mibelor.lysdk.engine.Engine;
import com.mibelor.lysdk.task.ApiResponse;

/**
 * Stand-in for the host app's login engine of the game SDK (the subclass of
 * {@link com.mibelor.lysdk.engine.LoginEngine} that opens the app's own sign-in), which exists
 * nowhere: it signs no one in. A user already signed in to the SDK is answered as
 * {@link UserStateParam}; otherwise the request fails with 114 ("not logged in").
 */
public class OurLoginEngine extends Engine<UserStateParam> {

    @Override
    public void run() {
        LYUser user = LYSdk.getCurrentUser();
        if (user != null && user.isLogin()) {
            postValue(ApiResponse.success(new UserStateParam(user)));
        } else {
            postValue(ApiResponse.<UserStateParam>failureWithMessage(114, "not logged in"));
        }
    }
}
