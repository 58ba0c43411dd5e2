/*
 * Base for actions gated on VIP status. runStep returns onPrecheck's result for VIP users and the
 * negation of onFallback for others, so the defaults give true and false.
 */
package com.galtenor.kxqp.gs.vip;

import android.content.Context;

import com.galtenor.kxqp.gs.util.UserInfoHelper;

public class VipStep {

    protected Context context;

    public VipStep(Context context) {
        this.context = context;
    }

    public boolean runStep() {
        if (UserInfoHelper.getInstance().isVip(context)) {
            return onPrecheck();
        } else {
            return !onFallback();
        }
    }

    protected boolean onPrecheck() {
        return true;
    }

    protected boolean onFallback() {
        return true;
    }
}
