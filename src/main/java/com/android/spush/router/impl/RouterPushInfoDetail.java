/*
 * Opens the push message detail screen for the "pushInfo/detail" route. It copies seven URI
 * parameters straight into string extras under the same keys.
 */
package com.android.spush.router.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.router.BaseRouter;
import com.android.spush.router.OpUri;
import com.galtenor.kxqp.ui.InfoDetailActivity;

/**
 * 推送消息详情页
 */
public class RouterPushInfoDetail extends BaseRouter {

    @Override
    public boolean accept(Context ctx, OpUri opUri) {
        if (opUri == null) {
            return false;
        }
        if(!TextUtils.equals("pushInfo/detail", opUri.path)){
            return false;
        }
        // No values are checked or converted. Any missing parameter becomes a null extra, and
        // createTime is forwarded as the raw string.
        String title = opUri.params.get("title");
        String content = opUri.params.get("content");
        String actionText = opUri.params.get("actionText");
        String actionUrl = opUri.params.get("actionUrl");
        String createTime = opUri.params.get("createTime");
        String poster = opUri.params.get("poster");
        String subType = opUri.params.get("subType");
        Intent intent = new Intent(ctx, InfoDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("createTime", createTime);
        intent.putExtra("actionText", actionText);
        intent.putExtra("actionUrl", actionUrl);
        intent.putExtra("poster", poster);
        intent.putExtra("subType", subType);
        // The parameters are read outside a try block, so a failure here propagates to the caller
        // instead of being printed.
        doLaunch(ctx, intent);
        return true;
    }
}
