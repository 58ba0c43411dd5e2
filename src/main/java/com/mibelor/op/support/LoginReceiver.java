package com.mibelor.op.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.galtenor.kxqp.gs.util.SpKeys;
import com.mibelor.lysdk.LYSdk;
import com.mibelor.lysdk.LYUser;

/**
 * Keeps the game SDK's user in step with the app's account: on the app's sign-in, sign-out and
 * sign-in-cancelled broadcasts it reads the account again ({@link UserProvider}), sets it as the
 * SDK's user and hands it to a login waiting for it (a cancelled sign-in hands on the user not
 * signed in, so that login fails).
 */
public class LoginReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        String packageName = context.getPackageName();
        IntentFilter filter = new IntentFilter();
        filter.addAction(packageName + ".user_login_in");
        filter.addAction(packageName + ".user_login_out");
        filter.addAction(packageName + ".user_login_cancel");
        ContextCompat.registerReceiver(context.getApplicationContext(), new LoginReceiver(), filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LYUser user = UserProvider.getUser();
        if ((context.getPackageName() + ".user_login_in").equals(intent.getAction())) {
            user.setRegister(intent.getBooleanExtra(SpKeys.USER_REGISTER_LOGIN, false));
        }
        LYSdk.getInstance().setUser(user);
        LYSdk.getInstance().postUser(user);
    }
}
