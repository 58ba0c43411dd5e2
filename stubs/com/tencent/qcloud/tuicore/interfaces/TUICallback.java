/*
 * Stand-in for part of TUIKit TUICore (com.tencent.qcloud.tuicore), the IM UI kit that no registry
 * serves. Only the members the app calls; IM work is handed on to the served IM SDK (V2TIMManager).
 */
package com.tencent.qcloud.tuicore.interfaces;

public abstract class TUICallback {
    public abstract void onSuccess();

    public abstract void onError(int errorCode, String errorMessage);

    public static void onSuccess(TUICallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void onError(TUICallback callback, int errorCode, String errorMessage) {
        if (callback != null) {
            callback.onError(errorCode, errorMessage);
        }
    }
}
