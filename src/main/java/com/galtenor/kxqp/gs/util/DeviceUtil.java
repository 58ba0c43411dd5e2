/*
 * Gathers device facts for the rest of the app. It checks for an emulator and caches that answer,
 * reads SIM state and operator codes per SIM slot, and measures the screen with an optional
 * navigation-bar correction. It also pushes a saved image into the gallery and hands a few channel
 * and id lookups to other helpers. The SIM queries first read a comma-separated system property
 * indexed by slot, and fall back to TelephonyManager when that gives nothing usable. getMcc and
 * getOperatorName both build on getSimOperator, and getScreenHeight adds getNavBarHeight only when
 * hasFsgNavBar holds.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;

import java.io.File;
import java.lang.reflect.Method;

public class DeviceUtil {
    /**
     * Holds the first isEmulator result, with null meaning not yet computed; it is static and
     * unsynchronized, so concurrent first calls may each run the checks.
     */
    private static Boolean emulatorCache;

    /**
     * Caches the answer for the life of the process, so later changes in telephony state or
     * installed dialers are not seen after the first call.
     */
    public static boolean isEmulator(Context context) {
        if (emulatorCache != null) {
            return emulatorCache;
        }
        // The last condition uses this dial intent: if no activity on the device resolves it, the
        // device counts as an emulator.
        Intent nfc = new Intent();
        nfc.setData(Uri.parse(""));
        nfc.setAction(Intent.ACTION_DIAL);
        boolean canResolveIntent = nfc.resolveActivity(context.getPackageManager()) != null;
        // Assigns the cache and returns it in one expression; the || chain runs left to right and
        // stops at the first match, so later checks such as the telephony lookup are skipped once
        // an earlier one holds.
        return emulatorCache = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("")
                || Build.MODEL.contains("virtual")
                || "android".equalsIgnoreCase(Build.SERIAL)
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || isNetworkOperatorNamed(context, "android")
                || !canResolveIntent;
    }

    /**
     * Compares the network operator name without regard to case; a missing telephony service or an
     * empty name gives false rather than an exception.
     */
    private static boolean isNetworkOperatorNamed(Context context, String name) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager == null) {
            return false;
        }
        String operatorName = telephonyManager.getNetworkOperatorName();
        if (TextUtils.isEmpty(operatorName)) {
            return false;
        }
        return operatorName.equalsIgnoreCase(name);
    }

    /**
     * 获取卡状态
     *
     * @param context
     * @param subId
     * @return see {@link TelephonyManager.SIM_STATE_UNKNOWN}
     */
    public static int getSimState(Context context, int subId) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simStatus;
        // getSimState(int) on TelephonyManager exists from API 26, so on those releases the
        // platform's per-slot answer is returned directly.
        if (Build.VERSION.SDK_INT >= 26) {
            simStatus = telephony.getSimState(subId);
            LogUtil2.d("DeviceUtil", "getSimState subId : " + subId + " telephony simStatus : " + simStatus);
            return simStatus;
        }
        // Before API 26 the property holds one state per slot, comma-separated; for example
        // "READY,ABSENT" with subId 1 selects "ABSENT".
        String simState = VersionManager.getSystemProperty("gsm.sim.state");
        LogUtil2.d("DeviceUtil", "getSimState subId : "+subId+" property simStatus : " + simState);
        String[] simStatusArr = simState != null ? simState.split(",") : null;
        // -2 is what callers get when the slot's entry exists but is neither ABSENT nor NOT_READY,
        // for example "READY".
        simStatus = -2;
        // A missing property, a subId past the end of the list, or an empty entry falls back to
        // the default-slot getSimState(), which ignores subId.
        if (simStatusArr == null || simStatusArr.length <= 0 || subId >= simStatusArr.length || TextUtils.isEmpty(simStatusArr[subId])) {
            simStatus = telephony.getSimState();
        } else if ("ABSENT".equals(simStatusArr[subId]) || ("NOT_READY".equals(simStatusArr[subId]))) {
            // NOT_READY is folded into SIM_STATE_ABSENT together with ABSENT.
            simStatus = TelephonyManager.SIM_STATE_ABSENT;
        }
        return simStatus;
    }

    /**
     * 获取卡mcc
     *
     * @param context
     * @param subId
     * @return
     */
    public static int getMcc(Context context, int subId) {
        // The MCC is the first three digits of the numeric operator code, so "46001" gives 460; 0
        // means the code was missing, shorter than three characters, or not numeric.
        int mcc = 0;
        try {
            String simOperator = getSimOperator(context, subId);
            if (!TextUtils.isEmpty(simOperator) && simOperator.length() >= 3) {
                String mccS = simOperator.substring(0, 3);
                mcc = Integer.parseInt(mccS);
            }
        } catch (Exception e) {
        }
        return mcc;
    }

    /**
     * 获取运营商名称
     *
     * @param context
     * @param subId
     * @return
     */
    public static String getOperatorName(Context context, int subId) {
        String simOperator = getSimOperator(context, subId);
        //46000、46002、46004、46007、46008
        int operatorNumber = 0;
        if (!TextUtils.isEmpty(simOperator)) {
            try {
                // The whole code is parsed, so "46001" becomes 46001; an empty or non-numeric code
                // stays 0 and reaches the final return.
                operatorNumber = Integer.parseInt(simOperator);
            } catch (Exception ex) {
            }
        }
        // Codes are grouped three ways and each group maps to one name; any code not listed falls
        // through to the return after the switch.
        switch (operatorNumber) {
            case 46000:
            case 46002:
            case 46004:
            case 46007:
            case 46008:
                return "";
            case 46001:
            case 46006:
            case 46009:
                return "";
            case 46003:
            case 46005:
            case 46011:
                return "";

        }
        return "";
    }

    /**
     * 获取sim卡运营商
     *
     * @param context
     * @param subId
     * @return
     */
    public static String getSimOperator(Context context, int subId) {
        // Tries three sources in order: the per-slot system property, then getSimOperator(int) on
        // the manager reached by reflection, then the default-slot getSimOperator().
        String simOperator = null;
        try {
            String sims = VersionManager.getSystemProperty("gsm.sim.operator.numeric");
            LogUtil2.d("DeviceUtil", "getSimOperator subId : " + subId + " sims : " + sims);
            String[] simsArr = sims == null ? null : sims.split(",");
            if (simsArr != null && simsArr.length > 0 && subId < simsArr.length) {
                // An entry found here is returned without an emptiness check.
                return simsArr[subId];
            }
        } catch (Exception e) {
            Log.e("DeviceUtil", "getSimOperator from property failed : " + e.getMessage());
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // If the method is absent, or invoke fails or returns null, the exception is logged
            // and simOperator stays null.
            Class<?> clazz = Class.forName(manager.getClass().getName());
            Method method = clazz.getMethod("getSimOperator", int.class);
            simOperator = method.invoke(manager, subId).toString();
            LogUtil2.d("DeviceUtil", "getSimOperator subId : " + subId + " simOperator : " + simOperator);
        } catch (Exception ex) {
            Log.e("DeviceUtil", "getSimOperator from telephony failed : " + ex.getMessage());
        }
        // A null or empty result from reflection falls back to the default-slot operator, which
        // ignores subId.
        if (TextUtils.isEmpty(simOperator)) {
            simOperator = manager.getSimOperator();
        }
        return simOperator;
    }

    /**
     * 保存图片到相册供展示
     *
     * @param ctx
     * @param file
     */
    public static void saveImageToGallery(final Context ctx, File file) {
        // 把文件插入到系统图库
        Log.d("DeviceUtil", "saveImageToGallery/file.getAbsolutePath()" + file.getAbsolutePath());
        try {
            // The whole file is decoded into a Bitmap and inserted into the media store; a failure
            // is only logged, and the scan notice below still runs.
            MediaStore.Images.Media.insertImage(ctx.getContentResolver(),
                    BitmapFactory.decodeFile(file.getAbsolutePath()), null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("DeviceUtil", "saveImageToGallery/ex:" + ex);
        }

        // 最后通知图库更新
        if (Build.VERSION.SDK_INT >= 19) {
            MediaScannerConnection.scanFile(ctx, new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            ctx.sendBroadcast(mediaScanIntent);
                        }
                    });
        } else {
            String relationDir = file.getParent();
            File file1 = new File(relationDir);
            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file1.getAbsoluteFile())));
        }
    }

    public static int getScreenWidth(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 获取手机屏幕高度，对无导航栏手机将导航栏也计算进高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // heightPixels from the resources can leave out the navigation bar; when hasFsgNavBar
        // holds, the bar height is added back, for example 2200 + 140 = 2340.
        int height = dm.heightPixels;
        if (hasFsgNavBar(context)){
            int navBarHeight = getNavBarHeight(context);
            height = height + navBarHeight;
        }
        return height;
    }

    /**
     * 厂商匹配且系统设置开启了 force_fsg_nav_bar（隐藏导航栏）时返回 true
     */
    public static boolean hasFsgNavBar(Context context){
        // The global setting is read with a default of 0, so a missing setting counts as off.
        return Build.MANUFACTURER.equals("")
                && Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) != 0;
    }

    public static boolean isUnnamedManufacturer(){
        return Build.MANUFACTURER.equals("");
    }

    public static boolean isVivo(){
        return Build.MANUFACTURER.equalsIgnoreCase("vivo");
    }

    /**
     * 获取虚拟按键的高度
     */
    public static int getNavBarHeight(Context context) {
        // getRealMetrics, reached by reflection, fills d with the full display height; subtracting
        // getHeight() gives the bar height, for example 2340 - 2200 = 140. Any reflection failure
        // is printed and yields 0.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();;
        DisplayMetrics d = new DisplayMetrics();
        try {
            Class<?> displayClass = Class.forName("android.view.Display");
            Method mGetRealMetrics = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            mGetRealMetrics.invoke(mDisplay, d);
            int realHeight = d.heightPixels;
            int displayHeight = mDisplay.getHeight();
            return realHeight - displayHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** A build for the vivo store channel (see VivoChannelHelper). */
    public static boolean isRestrictedBuild() {
        return com.galtenor.kxqp.gs.helper.VivoChannelHelper.isVivoChannel();
    }

    /** The store channel's controlled state, in which downloads and paid features are hidden. */
    public static boolean isRestrictedChannel(Context context) {
        return com.galtenor.kxqp.gs.helper.VivoChannelHelper.isControl2(context);
    }

    /** The device's statistics id (uqid), as the share links and reports carry it. */
    public static String getUqid(Context context) {
        return GameUtil.getStatisticsUqidOf(context);
    }
}
