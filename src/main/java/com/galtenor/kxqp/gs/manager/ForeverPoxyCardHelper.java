package com.galtenor.kxqp.gs.manager;

import android.content.Context;

import com.galtenor.kxqp.gs.util.GSUtil;

/**
 * The forever (unlimited) poxy card: the paid card the server reports as bought.
 */
public class ForeverPoxyCardHelper {
    private static final ForeverPoxyCardHelper INSTANCE = new ForeverPoxyCardHelper();

    public static ForeverPoxyCardHelper getInstance() {
        return INSTANCE;
    }

    private ForeverPoxyCardHelper() {
    }

    /** True only when the server's switch says the card was paid for. */
    public boolean hasForeverCard(Context context) {
        return GSUtil.isPoxyCardPaid(context);
    }
}
