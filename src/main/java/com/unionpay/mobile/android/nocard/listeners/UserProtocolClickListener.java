/*
 * Opens the user protocol on click: it resets the search presenter, then passes payInfo's protocol
 * title and URL to the owner's openProtocol.
 */
package com.unionpay.mobile.android.nocard.listeners;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;

final class UserProtocolClickListener implements View.OnClickListener {
    final NoCardPayPage owner;
    
    UserProtocolClickListener(NoCardPayPage nocardPayPage) {
        this.owner = nocardPayPage;
    }

    @Override
    public final void onClick(View v) {
        Tracker.onClick(v);
        owner.searchPresenter.reset();
        StringBuilder sb = new StringBuilder();
        sb.append(owner.tag).append("_open_user_protocol");
        // payInfo must already be set here, since this path has no null case.
        owner.openProtocol(owner.payInfo.getProtocolTitle(), owner.payInfo.getProtocolUrl());
    }
}
