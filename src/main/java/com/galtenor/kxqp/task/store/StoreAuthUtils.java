package com.galtenor.kxqp.task.store;

import android.content.Context;

import com.galtenor.kxqp.gs.ui.googlecard.GoogleCardHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

/** Whether the store pages run in store mode, and whether the user may pay there. */
public class StoreAuthUtils {

    /** Store mode: the app's store switch ("is_new_store_enabled"). */
    public static boolean isStoreEnabled(Context context) {
        return GSUtil.isNewStoreEnabled(context);
    }

    /** Paying needs a signed-in user; otherwise the sign-in page opens and this gives false. */
    public static boolean canPay(Context context) {
        return GoogleCardHelper.checkGoogleCard(context);
    }

    /** A store sub-page (the buy record) slides in from the right... */
    public static int getEnterAnim(Context context) {
        return ResourceUtil2.getAnimId(context, "slide_right_in");
    }

    /** ...and slides back out to the right. */
    public static int getExitAnim(Context context) {
        return ResourceUtil2.getAnimId(context, "slide_right_out");
    }
}
