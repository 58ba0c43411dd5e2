/*
 * Holds a layout root as a plain View and returns it directly from getRoot.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class FragmentHomeContentV2Binding implements ViewBinding {

    private View rootView;

    @Override
    public View getRoot() {
        return rootView;
    }
}
