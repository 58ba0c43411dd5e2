package com.galtenor.kxqp.task.store;

import android.content.Context;

import com.galtenor.kxqp.gs.ui.googlecard.GoogleCardHelper;
import com.galtenor.kxqp.gs.util.GSUtil;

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
}
