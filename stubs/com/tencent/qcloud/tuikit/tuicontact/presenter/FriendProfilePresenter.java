/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuikit / tuicore), the IM UI kit that no registry
 * serves: only the members the app calls.
 */
package com.tencent.qcloud.tuikit.tuicontact.presenter;

/**
 * The friend profile presenter; the app uses its yes/no result callback.
 */
public class FriendProfilePresenter {

    /**
     * Result of a yes/no operation, such as a confirm dialog or a profile setting change.
     */
    public interface BooleanCallback {
        void onResult(boolean result);
    }
}
