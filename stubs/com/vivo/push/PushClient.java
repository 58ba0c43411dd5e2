/*
 * Stand-in for the vivo push SDK, which no registry serves. Push from vivo is not available here:
 * the device is never reported as supported and turning push on answers a failure state.
 */
package com.vivo.push;

import android.content.Context;

public class PushClient {
    /**
     * State passed to listeners when push is not available.
     */
    public static final int STATE_NOT_SUPPORTED = 101;
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize(PushConfig config) {
    }

    public boolean isSupport() {
        return false;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_NOT_SUPPORTED);
        }
    }
}
