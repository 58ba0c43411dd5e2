/*
 * Stand-in for the Huawei push SDK (HMS Core Push), which no registry serves. Push from Huawei is
 * not available here: no token is issued and no message arrives.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onNewToken(String token, Bundle bundle) {
    }

    public void onTokenError(Exception e) {
    }

    public void onTokenError(Exception e, Bundle bundle) {
    }
}
