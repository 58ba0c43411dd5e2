package com.galtenor.kxqp.gs.manager;

import android.content.Context;

import com.galtenor.kxqp.gs.util.GSUtil;

/**
 * The free poxy card granted at app start, and the RxBus events about it.
 */
public class StartAppFreePoxyHelper {
    private static final StartAppFreePoxyHelper INSTANCE = new StartAppFreePoxyHelper();

    public static StartAppFreePoxyHelper getInstance() {
        return INSTANCE;
    }

    private StartAppFreePoxyHelper() {
    }

    /** True only when the server's switch set grants the free card (stored as sp_key_has_free_poxy). */
    public boolean hasFreePoxy(Context context) {
        return GSUtil.isSwitchOn(context, "has_free_poxy");
    }

    /** Posted when granting the free card has finished. */
    public static class FreePoxyCompleteEvent {
        public final boolean complete;

        public FreePoxyCompleteEvent(boolean complete) {
            this.complete = complete;
        }
    }

    /** Posted when the pay state of the card changed. */
    public static class FreePoxyPayStateEvent {
    }
}
