package com.galtenor.kxqp.push.handler;

import android.content.Context;

import com.galtenor.kxqp.push.chain.ChainPushHandler;

/**
 * A chain link that decides for itself which items it handles.
 */
public abstract class PushHandler extends ChainPushHandler {

    public PushHandler(Context context) {
        super(context);
    }
}
