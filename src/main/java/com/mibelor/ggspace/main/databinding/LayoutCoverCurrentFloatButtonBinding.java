/*
 * ViewBinding holder whose whole layout root is a CoverOpenVipCard, returned by getRoot typed as
 * CoverOpenVipCard rather than View.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.gs.ui.abtestap.ui.CoverOpenVipCard;

public final class LayoutCoverCurrentFloatButtonBinding implements ViewBinding {
    @NonNull
    private CoverOpenVipCard rootView;

    @NonNull
    @Override
    public CoverOpenVipCard getRoot() {
        return rootView;
    }
}
