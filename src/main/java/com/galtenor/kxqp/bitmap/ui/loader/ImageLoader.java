package com.galtenor.kxqp.bitmap.ui.loader;

import android.content.Context;

import com.galtenor.kxqp.bitmap.ui.ImageCallback;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

/**
 * Loads (downloads) an app for a signed-in user; without sign-in the callback is told the app so
 * the caller can ask for sign-in and load it afterwards.
 */
public class ImageLoader {
    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void load(GaltenorAppInfo appInfo, ImageCallback callback) {
        if (appInfo == null) {
            return;
        }
        if (UserInfoHelper.getInstance().isLogin(context)) {
            AppController.prepareDownload(context, appInfo, null, 0);
        } else if (callback != null) {
            callback.onCallback(appInfo);
        }
    }
}
