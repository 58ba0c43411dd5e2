/*
 * Closes the page on click by dismissing the owner, recording the same statistics event as the
 * apply button, then finishing the page, with no processing check.
 */
package com.unionpay.mobile.android.nocard.listeners;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.unionpay.mobile.android.strings.StringTable;

final class CloseClickListener implements View.OnClickListener {
    final NoCardPayPage owner;
    
    CloseClickListener(NoCardPayPage nocardPayPage) {
        this.owner = nocardPayPage;
    }

    @Override
    public final void onClick(View v) {
        Tracker.onClick(v);
        owner.dismiss();
        owner.statistics.onEvent(StringTable.instance.applyText);
        owner.finishPage();
    }
}
