package com.android.spush.router;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the screen of one kind of push action link.
 */
public interface IRouter {
    /**
     * Opens the screen when the link is of this router's kind; true when it did.
     */
    boolean accept(Context ctx, OpUri opUri);

    void doLaunch(Context context, Intent intent);
}
