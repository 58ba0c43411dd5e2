/*
 * Opens a profile either in the native app through a fixed deep link or through the base class
 * with the preset web url. The app path is taken only when the app's package is installed and the
 * "weibo_number" resource string is non-empty.
 */
package com.galtenor.kxqp.publicnumber;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

public class WeiboPublicNumber extends BasePublicNumber {

    public WeiboPublicNumber() {
        this.url = "https://weibo.com/exampleaccount";
    }

    /**
     * 打开weibo用户主页
     */
    public static void openWeiboProfile(Context context, String uri) {
        // A null context returns quietly, and a launch failure is printed and swallowed, so
        // callers cannot tell whether anything opened.
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("sinaweibo://userinfo?uid=1234567890"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean openUrl(Context context) {
        String uri = SwipeResourceUtil.getString(context, "weibo_number");
        // If either check fails, the base class handles the web url, which returns true even when
        // offline.
        if(GSUtil.isPackageInstalled(context, "com.sina.weibo")
                && !TextUtils.isEmpty(uri)) {
            openWeiboProfile(context, uri);
            // true is returned even if the launch inside openWeiboProfile failed.
            return true;
        }
        return super.openUrl(context);
    }
}
