/*
 * Binding whose root is a ConstraintLayout. getRoot forwards to getRootLayout, so callers can take
 * the one shared rootLayout reference typed as View or as ConstraintLayout.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * 星球组队卡邀请。
 */
public final class DialogPlanetTeamCardInvitationBinding implements ViewBinding {
    private ConstraintLayout rootLayout;

    @Override
    public View getRoot() {
        return getRootLayout();
    }

    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }
}
