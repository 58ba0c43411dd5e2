package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.android.app.util.device.DeviceInfo;
import com.android.app.util.device.DeviceInfoUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;

/**
 * DeviceInfoUtil under this package's name, plus the Wi-Fi state and the kind of device.
 */
public class ApkInfo extends DeviceInfoUtil {

    public static boolean isWifiConnected(Context context) {
        return NetworkStateUtils.isWifiConnected(context);
    }

    /**
     * One of DeviceInfo.Type: CAR in car mode, PCW on a PC, PAD on a large screen, else PHONE;
     * OTHER for a TV or a watch.
     */
    public static int getDeviceType(Context context) {
        Configuration config = context.getResources().getConfiguration();
        int uiMode = config.uiMode & Configuration.UI_MODE_TYPE_MASK;
        if (uiMode == Configuration.UI_MODE_TYPE_CAR) {
            return DeviceInfo.Type.CAR;
        }
        if (uiMode == Configuration.UI_MODE_TYPE_TELEVISION || uiMode == Configuration.UI_MODE_TYPE_WATCH) {
            return DeviceInfo.Type.OTHER;
        }
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PC)) {
            return DeviceInfo.Type.PCW;
        }
        int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? DeviceInfo.Type.PAD : DeviceInfo.Type.PHONE;
    }
}
