package com.android.spush.router.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.router.BaseRouter;
import com.android.spush.router.OpUri;
import com.galtenor.kxqp.gs.main.MainActivity;

/**
 * 打开启动页 (the launch tab of the main screen).
 */
public class RouterOpenLaunch extends BaseRouter {

    @Override
    public boolean accept(Context ctx, OpUri opUri) {
        if (opUri == null) {
            return false;
        }
        if (!TextUtils.equals("open/launch", opUri.path)) {
            return false;
        }
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("shortcut", "openLaunch");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        doLaunch(ctx, intent);
        return true;
    }
}
