package com.galtenor.kxqp.gs.util;

import com.zero.support.core.AppContext;

/**
 * Server feature switches read by the dialogs, kept like the other switches in "sp_total_info"
 * (GSUtil.isSwitchOn); a switch the config pull has not written reads as off.
 */
public class FunctionSwitch {

    public static boolean isVipEnabled() {
        return GSUtil.isVipEnabled(AppContext.getContext());
    }

    /** The charge notice before a purchase. */
    public boolean isPayTipEnabled() {
        return GSUtil.isSwitchOn(AppContext.getContext(), "is_pay_tip_enabled");
    }

    public boolean isWxShareHidden() {
        return GSUtil.isSwitchOn(AppContext.getContext(), "is_wx_share_hidden");
    }

    public static class Holder {
        private static final FunctionSwitch INSTANCE = new FunctionSwitch();

        public static FunctionSwitch get() {
            return INSTANCE;
        }
    }
}
