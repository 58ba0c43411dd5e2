/*
 * Head step of every chain built by PushItemClickFactory. It accepts each item and always returns
 * false, handling nothing itself.
 */
package com.android.spush.handle.click;

import android.content.Context;

import com.android.spush.PushItem;
import com.galtenor.kxqp.push.chain.ChainPushHandler;

class OpPreHandler extends ChainPushHandler {

    public OpPreHandler(Context context) {
        super(context);
    }

    @Override
    protected boolean realHandle(PushItem pushItem) {
        // return true，不继续下一条链路;
        // return false，继续下一条链路
        return false;
    }

    @Override
    public boolean shouldHandle(PushItem pushItem) {
        return true;
    }
}
