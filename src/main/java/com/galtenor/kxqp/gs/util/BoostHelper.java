package com.galtenor.kxqp.gs.util;

import android.content.Context;

/**
 * 高速线路状态
 */
public class BoostHelper {
    private static final BoostHelper INSTANCE = new BoostHelper();

    public static BoostHelper getInstance() {
        return INSTANCE;
    }

    /** High speed (the paid VIP lines) is offered only while expense is enabled. */
    public boolean isHighSpeedEnabled(Context context) {
        return FlowManager.isExpenseEnabled();
    }

    /** High speed is open (开通高速) for a VIP user. */
    public boolean isHighSpeedActive(Context context) {
        return UserInfoHelper.getInstance().isVip(context);
    }
}
