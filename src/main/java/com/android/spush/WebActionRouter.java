package com.android.spush;

import android.content.Context;
import android.text.TextUtils;

import com.android.spush.router.ActivityRouter;
import com.android.spush.router.OpUri;

/**
 * Lets a web page open app screens through the same "activity://host/path?params" links that
 * push actions use. Other links are left to the web view.
 */
public class WebActionRouter {
    private final Context context;

    public WebActionRouter(Context context) {
        this.context = context;
    }

    /**
     * True when the url is an action link and was handed to ActivityRouter.
     */
    public boolean handle(String url) {
        OpUri uri = ActivityRouter.resolveUri(url);
        if (uri == null || !TextUtils.equals(uri.schemas, "activity")) {
            return false;
        }
        ActivityRouter.distribute(context, url);
        return true;
    }
}
