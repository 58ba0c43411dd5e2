package com.galtenor.kxqp.gs.dialog;

import android.content.Context;

/**
 * The tip shown when the acceleration flow has run out: the dialog of
 * {@link OptimalCityListDialog#showFlowTipDialog(Context)}.
 */
public class FlowTipDialog {

    public static void show(Context context) {
        OptimalCityListDialog.showFlowTipDialog(context);
    }
}
