/*
 * Stand-in for the Honor push SDK, which no registry serves. Push from Honor is not available
 * here: the device is never reported as supported and no token or message arrives.
 */
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(HonorPushDataMsg message) {
    }

    public void onNewToken(String token) {
    }
}
