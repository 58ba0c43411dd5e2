package com.galtenor.kxqp.platforms;

import android.content.Context;
import android.graphics.Bitmap;

public class GaltenorAppInfo {
    public GaltenorAppInfo() {
    }

    public GaltenorAppInfo(Context context) {
    }

    public GaltenorAppInfo(String appPackageName, int downloadStatus) {
    }

    public GaltenorAppInfo(Context context, String appPackageName, String appName, Bitmap appIcon, String iconPath,
            String path, String flag, String gameType, String userId, long cid) {
    }

    public static class DownloadInfo {
    }
}
