/*
 * Opens a fixed profile, using the native app's scheme when its package is installed and the web
 * url otherwise.
 */
package com.galtenor.kxqp.publicnumber;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.galtenor.kxqp.gs.util.PackageManagerHelper;

public class DouyinPublicNumber extends BasePublicNumber {

    public DouyinPublicNumber() {
        this.url = "https://v.douyin.com/example/";
    }


    @Override
    public boolean openUrl(Context context) {
        // The app link overwrites url on this instance, so later calls keep using it even if the
        // app is removed.
        if (isDouyinInstalled(context)) {
            this.url = "snssdk1128://user/profile/123456789012";
        }
        return super.openUrl(context);
    }

    private boolean isDouyinInstalled(Context context) {
        // Any failure during the package lookup counts as not installed.
        PackageInfo packageInfo = null;
        try {
            packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo("com.ss.android.ugc.aweme", 0);
        } catch (Exception e) {
        }
        return packageInfo != null;
    }
}
