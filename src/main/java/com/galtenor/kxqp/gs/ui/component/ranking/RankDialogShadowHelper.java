/*
 * Shows or hides a shadow view in response to two local broadcast actions, which RankItemMenu
 * sends when its popup opens and when it is dismissed. The constructor registers the receiver with
 * the activity's LocalBroadcastManager right away, so the owner must call unregister when the view
 * goes away. A null activity skips both registration and unregistration.
 */
package com.galtenor.kxqp.gs.ui.component.ranking;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RankDialogShadowHelper extends BroadcastReceiver {
    private View shadowView;
    private Activity activity;

    public RankDialogShadowHelper(Activity activity, View shadowView) {
        this.shadowView = shadowView;
        this.activity = activity;
        registerShadowReceiver(activity);
    }

    private void registerShadowReceiver(Context context) {
        if (context == null) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.hide.window.shadow");
        filter.addAction("action.show.window.shadow");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        // A null intent, an empty action or a null shadow view makes the broadcast a no-op, and
        // any action other than the two below is ignored.
        if (!TextUtils.isEmpty(action) && shadowView != null) {
            switch (action) {
                case "action.show.window.shadow":
                    shadowView.setVisibility(View.VISIBLE);
                    break;
                case "action.hide.window.shadow":
                    shadowView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public void unregister() {
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
        }
    }
}
