/*
 * Restarts payment when the dialog shown after a successful device real-name check is cancelled.
 * It reuses the bean and tracking data held by the success task's callback.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import android.content.DialogInterface;

public class DeviceRealNameCancelListener implements DialogInterface.OnCancelListener {
    private final DeviceRealNameSuccessTask successTask;

    public DeviceRealNameCancelListener(DeviceRealNameSuccessTask successTask) {
        this.successTask = successTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        successTask.callback.fragment.startPay(successTask.callback.bean,
                successTask.callback.trackInfo);
    }
}
