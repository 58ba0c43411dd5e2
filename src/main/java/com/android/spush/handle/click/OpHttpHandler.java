/*
 * Opens a push item's actionUrl in the in-app CommonWebViewActivity, passing the address as the
 * url extra.
 */
package com.android.spush.handle.click;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.spush.PushItem;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.push.chain.BaseHttpPushHandler;

class OpHttpHandler extends BaseHttpPushHandler {
    private static final String TAG = "OpHttpHandler";
    private static final boolean USE_NATIVE_BROWSER = false;

    public OpHttpHandler(Context context) {
        super(context);
    }

    @Override
    protected boolean realHandle(PushItem pushItem) {
        // Without an actionUrl the item is left unhandled and false is returned.
        if (pushItem == null || TextUtils.isEmpty(pushItem.actionUrl)) {
            return false;
        }
        Log.i(TAG, "pushItem is:" + pushItem.toString());
        String url = pushItem.actionUrl;

        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("url", url);

        // An Activity context can start the web view directly. Other contexts cannot start an
        // activity without FLAG_ACTIVITY_NEW_TASK, so MainActivity is started as a new task and
        // given the web view intent as the targetIntent extra.
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            // 非 Activity 上下文时经由主页面转发
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.putExtra("targetIntent",intent);
            context.startActivity(mainIntent);
        }

        return true;
    }


}
