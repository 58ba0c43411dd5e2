package com.android.spush;

import android.content.Context;

import com.galtenor.kxqp.gs.util.UserUtil;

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

    public String getUserId() {
        return UserUtil.getInstance().getUserId(context);
    }
}
