/*
 * ViewBinding holder whose layout root is an OpenVipCard, which getRoot returns typed as
 * OpenVipCard instead of View.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.gs.ui.abtestap.ui.OpenVipCard;

public final class LayoutCurrentFloatButtonBinding implements ViewBinding {
    @NonNull
    private OpenVipCard rootView;

    @NonNull
    @Override
    public OpenVipCard getRoot() {
        return rootView;
    }
}
