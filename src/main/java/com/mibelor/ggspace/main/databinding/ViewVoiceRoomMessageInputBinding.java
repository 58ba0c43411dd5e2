/*
 * Holds one DisallowParentInterceptTouchEventConstraintLayout as the ViewBinding root; getRoot
 * forwards to getMessageInputRoot, which returns it with that concrete type so callers can use its
 * own methods without casting.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.community.widgets.DisallowParentInterceptTouchEventConstraintLayout;

/**
 * 键盘消息发送栏
 */
public final class ViewVoiceRoomMessageInputBinding implements ViewBinding {
    @NonNull
    private DisallowParentInterceptTouchEventConstraintLayout root;

    @Override
    @NonNull
    public View getRoot() {
        return getMessageInputRoot();
    }

    @NonNull
    public DisallowParentInterceptTouchEventConstraintLayout getMessageInputRoot() {
        return root;
    }
}
