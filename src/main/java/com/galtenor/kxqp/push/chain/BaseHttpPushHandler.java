package com.galtenor.kxqp.push.chain;

import android.content.Context;

import com.android.spush.PushItem;

/**
 * Handles the items whose link is a web page.
 */
public abstract class BaseHttpPushHandler extends ChainPushHandler {

    public BaseHttpPushHandler(Context context) {
        super(context);
    }

    @Override
    public boolean shouldHandle(PushItem pushItem) {
        return pushItem != null && pushItem.actionUrl != null
                && (pushItem.actionUrl.startsWith("http://") || pushItem.actionUrl.startsWith("https://"));
    }
}
