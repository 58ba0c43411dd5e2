/*
 * Opens the game comment detail screen for the "comment/detail" route. It forwards the "cid",
 * "rid" and "pkg" parameters as extras and returns true once the path matches.
 */
package com.android.spush.router.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.router.BaseRouter;
import com.android.spush.router.OpUri;
import com.galtenor.kxqp.community.ui.AppCommentDetailActivity;

/**
 * 游戏评论详情
 */
public class RouterCommentDetail extends BaseRouter {

    @Override
    public boolean accept(Context ctx, OpUri opUri) {
        if (opUri == null) {
            return false;
        }
        if (!TextUtils.equals("comment/detail", opUri.path)) {
            return false;
        }
        try {
            String cidStr = opUri.params.get("cid");
            // Integer.parseInt throws on a missing or non-numeric cid. The catch below then prints
            // the error, nothing is launched, and true is still returned.
            int cid = Integer.parseInt(cidStr);
            // The "rid" parameter is sent as the "user_id" extra and stays a string.
            String uid = opUri.params.get("rid");
            String pkg = opUri.params.get("pkg");
            Intent intent = new Intent(ctx, AppCommentDetailActivity.class);
            intent.putExtra("comment_id", cid);
            intent.putExtra("user_id", uid);
            intent.putExtra("pkg", pkg);
            doLaunch(ctx, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
