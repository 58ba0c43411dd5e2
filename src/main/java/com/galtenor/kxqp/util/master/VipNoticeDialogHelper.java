/*
 * Shows one market-offer VIP notice dialog at a time. The static currentVipDialog holds the dialog
 * built last, and a dismiss listener clears it. A new call dismisses any showing dialog, builds
 * the replacement with the store name in its message, and returns it, or returns null for a
 * finishing activity.
 */
package com.galtenor.kxqp.util.master;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class VipNoticeDialogHelper {

    private static CustomDialog currentVipDialog;

    public static CustomDialog showMarketOfferVipDialog(Context context, String storeName,
            CustomDialog.OnDialogButtonClickListener cancelListener,
            CustomDialog.OnDialogButtonClickListener confirmListener) {

        // Only an Activity that is finishing is rejected; other Context types go on to build the
        // dialog.
        if (context instanceof Activity && (context == null || ((Activity) context).isFinishing())) {
            return null;
        }
        // Dismissing the old dialog first keeps at most one VIP notice on screen.
        if (currentVipDialog != null && currentVipDialog.isShowing()) {
            currentVipDialog.dismiss();
        }
        currentVipDialog = new CustomDialog.CustomDialogBuilder(context)
                .setLayoutName("dialog_layout_market_offer_vip_notice")
                .setTitle(ResourceUtil2.getResString(context, "hint"))
                .setMessage(String.format(ResourceUtil2
                        .getResString(context, "market_offer_vip_dialog_content"), "" + storeName))
                .setRightText(ResourceUtil2
                        .getResString(context, "market_offer_vip_dialog_positive_text"))
                .setLeftText(ResourceUtil2
                        .getResString(context, "market_offer_vip_dialog_negative_text"))
                .setLeftListener(cancelListener)
                .setRightListener(confirmListener)
                .build();
        currentVipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check keeps a late dismiss of a replaced dialog from clearing the
                // reference to the newer one.
                if (currentVipDialog == dialog) {
                    currentVipDialog = null;
                }
            }
        });
        // The method makes no show call on the dialog; the caller gets the built instance.
        return currentVipDialog;
    }
}
