package com.galtenor.kxqp.push.chain;

import android.content.Context;

import com.android.spush.PushItem;

/**
 * One link of the chain that handles a push item's click: the first handler that wants the item
 * and consumes it ends the chain, otherwise the item goes to the next one.
 */
public abstract class ChainPushHandler {
    protected Context context;
    private ChainPushHandler next;

    public ChainPushHandler(Context context) {
        this.context = context;
    }

    /**
     * Sets the handler after this one and returns it, so links can be chained.
     */
    public ChainPushHandler setNext(ChainPushHandler next) {
        this.next = next;
        return next;
    }

    public void handlePushItem(PushItem pushItem) {
        if (shouldHandle(pushItem) && realHandle(pushItem)) {
            return;
        }
        if (next != null) {
            next.handlePushItem(pushItem);
        }
    }

    /**
     * Whether this handler wants the item.
     */
    public abstract boolean shouldHandle(PushItem pushItem);

    /**
     * Handles the item; true when it is consumed.
     */
    protected abstract boolean realHandle(PushItem pushItem);
}
