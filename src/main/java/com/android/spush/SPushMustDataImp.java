package com.android.spush;

import android.content.Context;

/**
 * The data the message-center push needs about the current user.
 */
public class SPushMustDataImp {
    private final Context context;

    public SPushMustDataImp(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
