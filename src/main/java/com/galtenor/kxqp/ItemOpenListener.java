package com.galtenor.kxqp;

import com.android.spush.PushItem;

/**
 * Hears that a message was opened.
 */
public interface ItemOpenListener {
    void onItemOpen(PushItem item);
}
