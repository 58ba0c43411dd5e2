/*
 * Exposes a LinearLayout as the ViewBinding root. getRoot reaches the field only through
 * getRootLayout, which returns it with its concrete type.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * 开通会员介绍。
 */
public final class DialogOpenVipIntroductionBinding implements ViewBinding {
    private LinearLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }
}
