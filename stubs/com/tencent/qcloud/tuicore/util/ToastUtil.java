/*
 * Stand-in for part of TUIKit TUICore (com.tencent.qcloud.tuicore), the IM UI kit that no registry
 * serves. Only the members the app calls; IM work is handed on to the served IM SDK (V2TIMManager).
 */
package com.tencent.qcloud.tuicore.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zero.support.core.AppContext;

public class ToastUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void toastShortMessage(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void toastLongMessage(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(String message, int duration) {
        if (AppContext.getApplication() == null) {
            return;
        }
        handler.post(() -> Toast.makeText(AppContext.getApplication(), message, duration).show());
    }
}
