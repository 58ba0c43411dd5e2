package com.galtenor.kxqp.ui.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * The detail page's "subscribe to the game's fix?" question: confirm runs onConfirm, cancel (or
 * backing out) runs onCancel.
 */
public class DialogHelper {

    public static void showConfirmDialog(Context context, final Runnable onCancel, final Runnable onConfirm) {
        new AlertDialog.Builder(context)
                .setMessage(ResourceUtil2.getString(context, "ranking_fix_go_subscribe"))
                .setPositiveButton(ResourceUtil2.getString(context, "confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm.run();
                    }
                })
                .setNegativeButton(ResourceUtil2.getString(context, "cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel.run();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCancel.run();
                    }
                })
                .show();
    }
}
