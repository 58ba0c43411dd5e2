package com.android.spush.router.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.router.BaseRouter;
import com.android.spush.router.OpUri;
import com.galtenor.kxqp.gs.ui.novice.NoviceGuideActivity;

/**
 * 打开新手引导页
 */
public class RouterNoviceGuide extends BaseRouter {

    @Override
    public boolean accept(Context ctx, OpUri opUri) {
        if (opUri == null) {
            return false;
        }
        if (!TextUtils.equals("novice/guide", opUri.path)) {
            return false;
        }
        Intent intent = new Intent(ctx, NoviceGuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        doLaunch(ctx, intent);
        return true;
    }
}
