/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuikit / tuicore), the IM UI kit that no registry
 * serves: only the members the app calls; IM data comes from the served IM SDK (V2TIMManager).
 */
package com.tencent.qcloud.tuicore.component.interfaces;

public abstract class IUIKitCallback<T> {
    public void onSuccess(T data) {
    }

    public void onError(String module, int errCode, String errMsg) {
    }
}
