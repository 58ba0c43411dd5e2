/*
 * Opens the game comment ranking screen for the "comment/ranking" route. A null URI or any other
 * path returns false so that a different router can claim it.
 */
package com.android.spush.router.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.router.BaseRouter;
import com.android.spush.router.OpUri;
import com.galtenor.kxqp.community.ui.CommentHotActivity;

/**
 * 游戏评论排行榜
 */
public class RouterAppCommentRanking extends BaseRouter {

    @Override
    public boolean accept(Context ctx, OpUri opUri) {
        if (opUri == null) {
            return false;
        }
        if (!TextUtils.equals("comment/ranking", opUri.path)) {
            return false;
        }
        try {
            Intent intent = new Intent(ctx, CommentHotActivity.class);
            // A key_type of 1 is the only value this router ever sends to the ranking screen.
            intent.putExtra("key_type", 1);
            doLaunch(ctx, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Once the path matches, true is returned even if the launch threw, because the exception
        // is only printed.
        return true;
    }
}
