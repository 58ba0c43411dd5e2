package com.galtenor.kxqp.gs.download;

import android.content.Context;

/**
 * Shows and hides the waiting dialog while an app's details are fetched before a download.
 */
public interface DialogVisibleCallback {
    void showDialog(String message, Context context);

    void dismissDialog(Context context);
}
