/*
 * Handles the return click by dismissing the owner and setting its state to 100, without finishing
 * the page or logging any event.
 */
package com.unionpay.mobile.android.nocard.listeners;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;

final class ReturnClickListener implements View.OnClickListener {
    final NoCardPayPage owner;
    
    ReturnClickListener(NoCardPayPage nocardPayPage) {
        this.owner = nocardPayPage;
    }

    @Override
    public final void onClick(View v) {
        Tracker.onClick(v);
        owner.dismiss();
        owner.state = 100;
    }
}
