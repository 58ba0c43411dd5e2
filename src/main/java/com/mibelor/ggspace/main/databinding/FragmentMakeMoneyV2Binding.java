/*
 * Exposes a FrameLayout root through ViewBinding: getRoot delegates to getRootFrame, so both
 * accessors return one stored field.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class FragmentMakeMoneyV2Binding implements ViewBinding {

    private FrameLayout rootFrame;

    @Override
    public View getRoot() {
        return getRootFrame();
    }

    public FrameLayout getRootFrame() {
        return rootFrame;
    }
}
