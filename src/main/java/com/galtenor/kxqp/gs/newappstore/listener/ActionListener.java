package com.galtenor.kxqp.gs.newappstore.listener;

import android.content.Intent;

/**
 * Receives a store action, such as opening a category, as an intent whose extras name it.
 */
public interface ActionListener {
    void onAction(Intent intent);
}
