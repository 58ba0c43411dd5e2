/*
 * Reports the tap to the Tracker and then hands it to the owning panel's performAction, which does
 * the actual work.
 */
package com.unionpay.mobile.android.nocard.listeners;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;

final class ActionClickListener implements View.OnClickListener {
    final NoCardPanel owner;

    ActionClickListener(NoCardPanel panel) { this.owner = panel; }

    @Override
    public final void onClick(View view) {
        Tracker.onClick(view);
        this.owner.performAction();
    }
}
