package com.android.spush.handle.click;

import android.content.Context;
import android.text.TextUtils;

import com.android.spush.PushItem;
import com.android.spush.router.ActivityRouter;
import com.galtenor.kxqp.push.chain.BasePushHandler;

class OpActivityHandler extends BasePushHandler {
    private static final String TAG = "OpActivityHandler";

    public OpActivityHandler(Context context) {
        super(context);
    }

    @Override
    protected boolean realHandle(PushItem pushItem) {
        // A null item or an empty actionUrl returns false, so the item is not reported as handled
        // here.
        if (pushItem == null || TextUtils.isEmpty(pushItem.actionUrl)) {
            return false;
        }

        String activityData = pushItem.actionUrl;

        ActivityRouter.distribute(context, activityData);

        // True is returned once routing is tried, even if no router accepted the address.
        return true;
    }
}
