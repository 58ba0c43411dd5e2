package com.galtenor.kxqp.swipe;

import android.content.Context;

/**
 * Something shown for one screen (a dialog and its state) that LifeCycleUtil resets and destroys
 * when that screen goes away; register it with LifeCycleUtil.addDialogCycle.
 */
public abstract class ContextCycleManager {
    public final Context mContext;

    protected ContextCycleManager(Context context) {
        mContext = context;
    }

    public abstract void reset();

    public abstract void destroy();
}
