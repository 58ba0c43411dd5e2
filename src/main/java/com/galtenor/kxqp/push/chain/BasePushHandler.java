package com.galtenor.kxqp.push.chain;

import android.content.Context;

import com.android.spush.PushItem;

/**
 * Handles the items whose link opens a screen: activity://host/path?params.
 */
public abstract class BasePushHandler extends ChainPushHandler {

    public BasePushHandler(Context context) {
        super(context);
    }

    @Override
    public boolean shouldHandle(PushItem pushItem) {
        return pushItem != null && pushItem.actionUrl != null && pushItem.actionUrl.startsWith("activity://");
    }
}
