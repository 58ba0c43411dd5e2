/*
 * Holds one ConstraintLayout as the ViewBinding root; getRoot forwards to
 * getPlanetExperienceTipRoot, so callers can use either accessor and receive the same
 * ConstraintLayout instance.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewPlanetExceprienceTipBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout root;

    @Override
    @NonNull
    public View getRoot() {
        return getPlanetExperienceTipRoot();
    }

    @NonNull
    public ConstraintLayout getPlanetExperienceTipRoot() {
        return root;
    }
}
