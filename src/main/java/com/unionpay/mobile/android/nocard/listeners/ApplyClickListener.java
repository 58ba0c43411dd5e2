/*
 * Handles the apply button on the no-card pay page. Unless the owner is busy, it resets the search
 * presenter and reads its result. An invalid result shows the result's message. A valid result
 * with payInfo absent or accepted logs the apply event, then either finishes the page in simple
 * mode or sends the apply action to the controller.
 */
package com.unionpay.mobile.android.nocard.listeners;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.unionpay.mobile.android.search.SearchPresenter;
import com.unionpay.mobile.android.strings.StringTable;
import com.unionpay.mobile.android.utils.JsonUtils;

final class ApplyClickListener implements View.OnClickListener {
    final NoCardPayPage owner;
    
    ApplyClickListener(NoCardPayPage nocardPayPage) {
        this.owner = nocardPayPage;
    }

    @Override
    public final void onClick(View v) {
        Tracker.onClick(v);
        // Clicks are ignored entirely while the owner reports processing.
        if (!owner.isProcessing()) {
            String action;
            owner.searchPresenter.reset();
            SearchPresenter.SearchPresenterApi result = owner.searchPresenter.getResult();
            if (result.isValid()) {
                // A null payInfo counts as accepted; a rejected payInfo shows its own error
                // message instead.
                if (owner.payInfo == null || owner.payInfo.isAccepted()) {
                    owner.statistics.onEvent(StringTable.instance.applyText);
                    StringBuilder sb = new StringBuilder();
                    sb.append(owner.tag).append("_open_apply");
                    if (owner.simpleMode) {
                        owner.finishPage();
                        owner.state = 104;
                        return;
                    }
                    // The action name is read from the applyData JSON under the key "action"; the
                    // result message is sent along with it.
                    action = JsonUtils.getString(owner.requestInfo.applyData, "action");
                    owner.controller.sendAction(action, result.message);
                    owner.state = 102;
                    return;
                }
                owner.showMessage(owner.payInfo.getErrorMessage());
                return;
            }
            owner.showMessage(result.message);
        }
    }
}
