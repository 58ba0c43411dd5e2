/*
 * Stand-in for part of TUIKit TUICore (com.tencent.qcloud.tuicore), the IM UI kit that no registry
 * serves: the call router between kit modules. The modules the app calls through it (the audio and
 * video calling service) are not part of this app, so a call finds no service.
 */
package com.tencent.qcloud.tuicore;

import android.util.Log;

import java.util.Map;

public class TUICore {
    private static final String TAG = "TUICore";

    /** Calls method of the named service; null, as no service is registered here. */
    public static Object callService(String serviceName, String method, Map<String, Object> param) {
        Log.w(TAG, "service not available: " + serviceName + "." + method);
        return null;
    }
}
