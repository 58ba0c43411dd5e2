/*
 * Builds a CustomDialog from the dialog_periodical_subscribed layout with the
 * vip_already_periodical message. It has an empty left button text and a right button labelled
 * agree_and_continue.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.mibelor.ggspace.main.R;

public class PeriodicalSubscribedDialogFactory {

    public static CustomDialog buildPeriodicalSubscribedDialog(Context context) {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
        builder.setLeftText("").setRightText(context.getResources().getString(R.string.agree_and_continue)).setRightListener(new CustomDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick4(View v, Dialog d) {
                // The right button only closes the dialog and does nothing else.
                d.dismiss();
            }
        });
        return builder.setLayoutName("dialog_periodical_subscribed").setMessage(context.getResources().getString(R.string.vip_already_periodical)).build();
    }

}
