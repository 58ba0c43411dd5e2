package com.galtenor.kxqp.gs.util;

import android.content.Context;

import com.galtenor.kxqp.util.ToastUtil;

/**
 * Shows a toast from any thread: the toast is posted to the main thread when called off it.
 */
public class ToastOnMain {

    public static void makeText(Context context, int stringId, int duration) {
        ToastUtil.showToast(context, stringId, duration);
    }

    public static void makeText(Context context, String text, int duration) {
        ToastUtil.showToast(context, text, duration);
    }
}
