/*
 * Opens the game detail screen for the "game/detail" route, passing the "pkg" parameter through
 * unchanged. GameDetailHelper decides which activity class receives it.
 */
package com.android.spush.router.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.router.BaseRouter;
import com.android.spush.router.OpUri;
import com.galtenor.kxqp.community.helper.GameDetailHelper;

/**
 * 游戏详情
 */
public class RouterGameDetail extends BaseRouter {

    @Override
    public boolean accept(Context ctx, OpUri opUri) {
        if (opUri == null) {
            return false;
        }
        if (!TextUtils.equals("game/detail", opUri.path)) {
            return false;
        }
        // A missing pkg is passed on as a null extra.
        String pkg = opUri.params.get("pkg");
        Intent intent = new Intent(ctx, GameDetailHelper.getDetailClass());
        intent.putExtra("pkg", pkg);
        // Unlike most sibling routers there is no try/catch here, so an exception from the launch
        // reaches the caller.
        doLaunch(ctx, intent);
        return true;
    }
}
