/*
 * Exposes a PrizeRecordView root as a ViewBinding, with getRoot forwarding to getRootView so one
 * instance serves both the typed and the View call.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galtenor.kxqp.community.widgets.PrizeRecordView;

public final class ItemPrizeRecordBinding implements ViewBinding {

    @NonNull
    private PrizeRecordView rootView;

    @NonNull
    public PrizeRecordView getRootView() {
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return getRootView();
    }
}
