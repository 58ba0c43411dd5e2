package com.android.spush.router.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.router.BaseRouter;
import com.android.spush.router.OpUri;
import com.galtenor.kxqp.ui.FeedbackActivity;

/**
 * 打开反馈回复页 (the feedback screen, where replies show).
 */
public class RouterFeedbackReply extends BaseRouter {

    @Override
    public boolean accept(Context ctx, OpUri opUri) {
        if (opUri == null) {
            return false;
        }
        if (!TextUtils.equals("feedback/reply", opUri.path)) {
            return false;
        }
        Intent intent = new Intent(ctx, FeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        doLaunch(ctx, intent);
        return true;
    }
}
