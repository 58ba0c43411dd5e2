package com.android.app.util.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Device facts sent with requests and analytics: ids, build, screen, network and locale. Ids the
 * system withholds (IMEI, phone number without permission) fall back to the Android ID or "".
 */
public class DeviceInfoUtil {

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The IMEI when the system gives it, else "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static List<String> getImeiList(Context context) {
        List<String> list = new ArrayList<>();
        String imei = getImei(context);
        if (!imei.isEmpty()) {
            list.add(imei);
        }
        return list;
    }

    /**
     * The IMEI, or the Android ID when there is none.
     */
    public static String getDeviceId(Context context) {
        String imei = getImei(context);
        return imei.isEmpty() ? getAndroidId(context) : imei;
    }

    /**
     * Every id the device has had here: the IMEIs, then the Android ID.
     */
    public static List<String> getDeviceIdList(Context context) {
        List<String> ids = getImeiList(context);
        String androidId = getAndroidId(context);
        if (!androidId.isEmpty()) {
            ids.add(androidId);
        }
        return ids;
    }

    /**
     * The app's own id: its package name.
     */
    public static String getAppId(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getFallbackId(Context context) {
        return getAndroidId(context);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkStateUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkStateUtils.isNetworkConnected(context);
    }

    public static String getNetType(Context context) {
        return NetworkStateUtils.getNetworkType2(context);
    }

    public static String getNetworkType(Context context) {
        return NetworkStateUtils.getNetworkType2(context);
    }

    public static int getStatusBarHeight(Context context) {
        return DensityUtil.getStatusBarHeight(context);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * "width*height" in pixels.
     */
    public static String getScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getScreenSize(Context context) {
        return getScreenInfo(context);
    }

    /**
     * The first non-loopback IPv4 address of the device, or "".
     */
    public static String getIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
