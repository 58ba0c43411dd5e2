/*
 * Handles a tap that opens the user protocol: reports the click to the Tracker, closes the panel's
 * keyboard and the system soft input, then passes the protocol's title and URL to
 * openUserProtocol.
 */
package com.unionpay.mobile.android.nocard.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bytedance.applog.tracker.Tracker;

final class OpenProtocolClickListener implements View.OnClickListener {
    final NoCardPanel owner;

    OpenProtocolClickListener(NoCardPanel panel) { this.owner = panel; }

    @Override
    public final void onClick(View view) {
        Tracker.onClick(view);
        this.owner.keyboard.dismiss();
        ((InputMethodManager) this.owner.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.owner.getWindowToken(), 0);
        new StringBuilder().append(this.owner.eventPrefix).append("_open_user_protocol");
        // Title and URL are read from userProtocol on each click, not when the listener is built.
        this.owner.openUserProtocol(this.owner.userProtocol.getTitle(), this.owner.userProtocol.getUrl());
    }
}
