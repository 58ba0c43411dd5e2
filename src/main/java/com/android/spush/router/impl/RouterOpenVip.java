/*
 * Opens the membership page for the "open/vip" route, using the intent that CommunityHelper2
 * builds. Returns false for a null URI or any other path.
 */
package com.android.spush.router.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.router.BaseRouter;
import com.android.spush.router.OpUri;
import com.galtenor.kxqp.community.helper.CommunityHelper2;

/**
 * 打开会员页
 */
public class RouterOpenVip extends BaseRouter {
    @Override
    public boolean accept(Context ctx, OpUri opUri) {
        if (opUri == null) {
            return false;
        }
        if (!TextUtils.equals(opUri.path, "open/vip")) {
            return false;
        }
        Intent intent = CommunityHelper2.createVipIntent(ctx);
        // setFlags overwrites whatever flags createVipIntent set, so only NEW_TASK remains.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        doLaunch(ctx, intent);
        return true;
    }
}
