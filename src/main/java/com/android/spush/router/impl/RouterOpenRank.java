package com.android.spush.router.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.router.BaseRouter;
import com.android.spush.router.OpUri;
import com.galtenor.kxqp.gs.main.MainActivity;

/**
 * 打开排行榜页; the secondId parameter picks its sub-list.
 */
public class RouterOpenRank extends BaseRouter {

    @Override
    public boolean accept(Context ctx, OpUri opUri) {
        if (opUri == null) {
            return false;
        }
        if (!TextUtils.equals("open/rank", opUri.path)) {
            return false;
        }
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("shortcut", "openRank");
        String secondId = opUri.params.get("secondId");
        if (!TextUtils.isEmpty(secondId)) {
            intent.putExtra("secondId", secondId);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        doLaunch(ctx, intent);
        return true;
    }
}
