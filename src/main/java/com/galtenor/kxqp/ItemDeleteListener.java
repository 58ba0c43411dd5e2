package com.galtenor.kxqp;

import com.android.spush.PushItem;

/**
 * Hears that a message was deleted.
 */
public interface ItemDeleteListener {
    void onItemDelete(PushItem item);
}
