package com.galtenor.kxqp.gs.util;

import android.content.Context;

/**
 * Who may see the paid functions the flow (acceleration traffic) pages and the switcher page offer:
 * the restricted user, the Google card checks and the expense switch. It reads the application
 * context the start gives FlowManager.
 */
public class FlowFormatter {

    /**
     * A restricted user: the server did not allow the Google-account entrance (InitObserver saves
     * its answer and reports the opposite as "is_restricted_user").
     */
    public static boolean isRestricted() {
        Context context = FlowManager.getContext();
        if (context == null) {
            return true;
        }
        return !SharedPrefsHelper.open(context, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
    }

    /** The Google card is kept out of restricted channels. */
    public static boolean isCardBlocked() {
        Context context = FlowManager.getContext();
        return context == null || DeviceUtil.isRestrictedChannel(context);
    }

    /** The card is offered once the server has told how many cards there are. */
    public static boolean isCardSupported() {
        Context context = FlowManager.getContext();
        return context != null && SharedPrefsHelper.open(context, "global_config").getAll()
                .containsKey("sp_key_google_card_total_count");
    }

    /** A card is a purchase: like the other purchase pages, it asks for a verified (real-name) account. */
    public static boolean needsCardCheck() {
        return true;
    }

    /** The expense (paid flow) functions exist for this user when the server's VIP switch is on. */
    public static boolean isExpenseSupported() {
        return FunctionSwitch.isVipEnabled();
    }

    public static boolean isExpenseEnabled() {
        return FlowManager.getContext() != null && FlowManager.isExpenseEnabled();
    }

    public static boolean isCardCheckPassed() {
        Context context = FlowManager.getContext();
        return context != null && UserInfoHelper.getInstance().isRealNameVerified(context);
    }

    /** A flow amount in bytes as megabytes with two decimals (the flow pages add the "Mb" unit). */
    public static String formatFlow(long bytes) {
        return String.format(java.util.Locale.US, "%.2f", bytes / 1024f / 1024f);
    }
}
