package com.galtenor.kxqp.background_resident.phone;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The phone's brand and maker in lower case, as the permission guides compare them ("huawei",
 * "vivo", "oppo", ...).
 */
public class DeviceBrand {

    public static String getBrand(Context context) {
        return lower(Build.BRAND);
    }

    public static String getDeviceBrand(Context context) {
        String brand = getBrand(context);
        return TextUtils.isEmpty(brand) ? getManufacturer(context) : brand;
    }

    public static String getManufacturer(Context context) {
        return lower(Build.MANUFACTURER);
    }

    /**
     * Brands whose system protects SMS verification codes from other apps.
     */
    public static boolean isSpecialBrand(Context context) {
        String brand = getDeviceBrand(context);
        return "huawei".equals(brand) || "vivo".equals(brand) || "oppo".equals(brand);
    }

    private static String lower(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
}
