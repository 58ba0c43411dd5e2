/*
 * Stand-in for the vivo push SDK, which no registry serves. Push from vivo is not available here:
 * the device is never reported as supported and turning push on answers a failure state.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onForegroundMessageArrived(UPSNotificationMessage message) {
    }
}
