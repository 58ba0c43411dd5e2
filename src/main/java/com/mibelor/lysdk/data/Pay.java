package com.mibelor.lysdk.data;

import android.view.View;

import com.mibelor.lysdk.app.vo.CloverObject;
import com.mibelor.lysdk.router.EventBus;

/**
 * A payment platform a game's order may be paid with ({@link PayType#getAvailablePlatforms()}).
 * Choosing it (its button on the pay-way dialog) posts it on the SDK's {@link EventBus}, where the
 * pay engine's dispatchPay for that platform takes it.
 */
public class Pay extends CloverObject {

    public void onClick(View view) {
        EventBus.get().post(this);
    }
}
