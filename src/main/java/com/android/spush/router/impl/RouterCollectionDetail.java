package com.android.spush.router.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.router.BaseRouter;
import com.android.spush.router.OpUri;
import com.galtenor.game.collection.detail.ActivityCollectionDetail;

/**
 * 打开游戏合集详情; cid is the collection id.
 */
public class RouterCollectionDetail extends BaseRouter {

    @Override
    public boolean accept(Context ctx, OpUri opUri) {
        if (opUri == null) {
            return false;
        }
        if (!TextUtils.equals("collection/detail", opUri.path)) {
            return false;
        }
        long cid;
        try {
            cid = Long.parseLong(opUri.params.get("cid"));
        } catch (NumberFormatException e) {
            return false;
        }
        Intent intent = new Intent(ctx, ActivityCollectionDetail.class);
        intent.putExtra("cid", cid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        doLaunch(ctx, intent);
        return true;
    }
}
