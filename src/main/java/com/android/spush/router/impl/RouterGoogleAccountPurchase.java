package com.android.spush.router.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.router.BaseRouter;
import com.android.spush.router.OpUri;
import com.galtenor.kxqp.gs.ui.gaccount.GAccountActivity;

/**
 * 打开谷歌账号购买页; pkg names the game it is bought for.
 */
public class RouterGoogleAccountPurchase extends BaseRouter {

    @Override
    public boolean accept(Context ctx, OpUri opUri) {
        if (opUri == null) {
            return false;
        }
        if (!TextUtils.equals("googleAccount/purchase", opUri.path)) {
            return false;
        }
        Intent intent = new Intent(ctx, GAccountActivity.class);
        intent.putExtra("from", "push");
        String pkg = opUri.params.get("pkg");
        if (!TextUtils.isEmpty(pkg)) {
            intent.putExtra("pkg", pkg);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        doLaunch(ctx, intent);
        return true;
    }
}
