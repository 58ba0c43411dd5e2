package com.quick.sdk.passport.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.app.util.device.DeviceInfoUtil;
import com.quick.sdk.passport.storage.UserInfoStore;
import com.zero.support.core.AppContext;
import com.zero.support.core.util.Singleton;

/**
 * Process-wide app identity, built lazily once through instanceHolder from the host's own package
 * info.
 */
public class AppInfo2 {

    public String packageName;
    public long versionCode;
    public String versionName;
    public long channelId;
    public long subChannelId;
    public String appId;
    public long requestId;
    public int retryCount = 20;

    static Singleton<AppInfo2> instanceHolder = new Singleton<AppInfo2>() {
        @Override
        protected AppInfo2 load() {
            Context context = AppContext.getApplication();
            try {
                // GET_META_DATA also fills the metadata bundle. A missing own package is rethrown
                // unchecked, so the load never returns null.
                return new AppInfo2(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA));
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    };

    public AppInfo2(PackageInfo packageInfo) {
        this.packageName = packageInfo.packageName;
        // The int versionCode is widened to long here.
        this.versionCode = packageInfo.versionCode;
        this.versionName = packageInfo.versionName;
        this.channelId = 610036;
        this.subChannelId = 52;
        this.appId = DeviceInfoUtil.getAppId(AppContext.getApplication());
        // Starts as the stored user id; setRequestId can replace it later.
        this.requestId = UserInfoStore.getUserId();
    }

    public static AppInfo2 getInstance() {
        return instanceHolder.get();
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }
}
