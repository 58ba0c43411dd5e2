/*
 * Chooses where obb files are stored: at the external storage root, or, when the device is
 * flagged, in a folder named after the app's package. Flagging happens only on Android 11 (API 30)
 * and checks a fixed set of brand and device codes first, then a list fetched from a server.
 * fetchSpecialDevicesFromServer keeps that list both in the static specialDeviceList and as JSON
 * in SharedPreferences. isSpecialDeviceFromServer loads it from those preferences when the static
 * field is still empty. getObbPathPrefix and useSystemStorage both rest on isNativeObbDirEnabled,
 * the negation of isDisabledPhone.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.util.log.AppLogger;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ApiResponse;
import com.galtenor.kxqp.bean.SpecialDeviceInfo;
import com.galtenor.kxqp.api.CommonCallExecutor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 控制 obb 文件保存位置
 */
public class ObbSavePositionControlHelper {
    /**
     * Shared by fetchSpecialDevicesFromServer, which replaces it with each non-null response, and
     * isSpecialDeviceFromServer, which fills it from preferences on first use; it stays null until
     * either produces a list.
     */
    private static List<SpecialDeviceInfo> specialDeviceList;

    public static boolean isNativeObbDirEnabled() {
        boolean disPhone = isDisabledPhone();
        boolean enabled = !disPhone;

        Log.d("ObbSavePositionControlHelper", "nativeObbDirEnable: enable:" + enabled);
        return enabled;
    }

    public static boolean isDisabledPhone() {
        boolean disEnable = false;
        boolean isSpecialDevice = false;
        // On any other API level the device is never disabled, whatever the lists hold.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            isSpecialDevice = ObbSavePositionControlHelper.isSpecialDevice2();
            if (isSpecialDevice) {
                disEnable = true;
            }
        }

        Log.d("ObbSavePositionControlHelper",
                String.format("ObbSavePositionControlHelper/disEnablePhone:thread(%s) disEnable(%s) isSpecialDevice(%s) device(%s) brand(%s) device(%s)"
                        ,Thread.currentThread().getName(), disEnable, isSpecialDevice, Build.DEVICE,Build.BRAND,Build.DEVICE));

        return disEnable;
    }

    private static boolean isSpecialDevice2() {
        // || short-circuits, so the stored server list is read only when none of the fixed brand
        // and device checks match.
        boolean isSpecial = TextUtils.equals(Build.DEVICE, "OnePlus8") || TextUtils.equals(Build.DEVICE, "OnePlus8Pro") || TextUtils.equals(Build.DEVICE, "OnePlus8T")
                || isVenusDevice()
                || isXiaomiSpecialDevice()
                || isCepheusDevice()
                ||isRaphaelDevice()
                || isRedmiSpecialDevice()
                || isSpecialDeviceFromServer();
        return isSpecial;
    }

    private static boolean isSpecialDeviceFromServer() {
        // When preferences hold no list or it parses to null, the field stays null and preferences
        // are read again on the next call.
        if (specialDeviceList == null) {
            synchronized (ObbSavePositionControlHelper.class) {
                if (specialDeviceList == null) {
                    Context context = ProcessInitializer.getContext();
                    String deviceJsonString = context.getSharedPreferences("special_device_with_obb_map",
                            Context.MODE_PRIVATE).getString("special_device_list", null);
                    AppLogger.d("ObbSavePositionControlHelper", String.format("ObbSavePositionControlHelper/isSpecialDeviceFromServer:thread(%s) deviceJsonString(%s)",
                            Thread.currentThread().getName(), deviceJsonString));

                    List<SpecialDeviceInfo> deviceList = null;

                    if (!TextUtils.isEmpty(deviceJsonString)) {
                        Gson gson = GsonHolder.getGson();
                        // Parsed as a JSON array of SpecialDeviceInfo; a malformed string throws
                        // from Gson and is not caught here.
                        deviceList = gson.fromJson(deviceJsonString, new TypeToken<List<SpecialDeviceInfo>>() {
                        }.getType());
                    }

                    if (deviceList != null) {
                        specialDeviceList = deviceList;
                    }
                }
            }
        }

        boolean isSpecial = false;
        if (specialDeviceList != null) {
            for (SpecialDeviceInfo deviceInfo : specialDeviceList) {
                // An entry matches only when both brand and device equal the Build values,
                // ignoring case; an entry with a null brand or device never matches.
                if (Build.BRAND.equalsIgnoreCase(deviceInfo.brand)
                        && Build.DEVICE.equalsIgnoreCase(deviceInfo.device)) {
                    isSpecial = true;

                    AppLogger.d("ObbSavePositionControlHelper", String.format("ObbSavePositionControlHelper/isSpecialDeviceFromServer:thread(%s) isSpecial(%s)",
                            Thread.currentThread().getName(), isSpecial));
                    return isSpecial;
                }
            }
        }

        AppLogger.d("ObbSavePositionControlHelper", String.format("ObbSavePositionControlHelper/isSpecialDeviceFromServer:thread(%s) isSpecial(%s)",
                Thread.currentThread().getName(), isSpecial));
        return isSpecial;
    }

    private static boolean isCepheusDevice(){
        return "xiaomi".equalsIgnoreCase(Build.BRAND) && "cepheus".equalsIgnoreCase(Build.DEVICE);
    }

    private static boolean isRaphaelDevice(){
        return "xiaomi".equalsIgnoreCase(Build.BRAND) && "raphael".equalsIgnoreCase(Build.DEVICE);
    }

    private static boolean isRedmiSpecialDevice() {
        return ("redmi".equalsIgnoreCase(Build.BRAND) && "picasso".equalsIgnoreCase(Build.DEVICE) )
                || ("redmi".equalsIgnoreCase(Build.BRAND) && "lmi".equalsIgnoreCase(Build.DEVICE) );
    }

    private static boolean isXiaomiSpecialDevice() {
        return ("xiaomi".equalsIgnoreCase(Build.BRAND) && "umi".equalsIgnoreCase(Build.DEVICE) ) ||
                ( "xiaomi".equalsIgnoreCase(Build.BRAND) && "cas".equalsIgnoreCase(Build.DEVICE)) ||
                ( "xiaomi".equalsIgnoreCase(Build.BRAND) && "cmi".equalsIgnoreCase(Build.DEVICE)) ;
    }

    private static boolean isVenusDevice() {
        return "xiaomi".equalsIgnoreCase(Build.BRAND) && "venus".equalsIgnoreCase(Build.DEVICE);
    }

    /**
     * Example: with package "com.example.app" on a flagged device, the prefix is the external
     * storage path followed by "/com.example.app/0/"; otherwise it is that path plus one
     * separator.
     */
    public static String getObbPathPrefix(Context context) {
        if (isNativeObbDirEnabled()) {
            String obbPathPrefix = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

            Log.d("ObbSavePositionControlHelper", "getObbPathPrefix obbPathPrefix: " + obbPathPrefix);

            return obbPathPrefix;
        } else {
            String obbPathPrefix = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName() + "/0/";

            Log.d("ObbSavePositionControlHelper", "getObbPathPrefix obbPathPrefix: " + obbPathPrefix);

            return obbPathPrefix;
        }
    }

    public static void fetchSpecialDevicesFromServer(Context context, JSONObject jsonObject) {
        Log.d("ObbSavePositionControlHelper",
                String.format("ObbSavePositionControlHelper/getSpecialDeviceFromServer:thread(%s)",
                        Thread.currentThread().getName()));

        CommonCallExecutor<List<SpecialDeviceInfo>> commonCallExecutor = new CommonCallExecutor<List<SpecialDeviceInfo>>
                (context);

        // Both timeouts are 15000L, passed to ApiManager.createService with the service base URL.
        commonCallExecutor.setCall(ApiManager.getInstance().createService(context, 15000L, 15000L,
                "https://api.example/").getSpecialDevices());

        ApiResponse<List<SpecialDeviceInfo>> responseData = commonCallExecutor.execute();

        // Only code 1 updates anything; other codes leave both the field and the stored JSON as
        // they were.
        if (responseData.code == 1) {
            List<SpecialDeviceInfo> responseData1 = responseData.data;
            if (responseData1 != null) {
                specialDeviceList = responseData1;
            }

            Gson gson = GsonHolder.getGson();
            // When data is null, Gson writes the string "null", which later parses back to null
            // and leaves the in-memory list unset after a restart.
            String deviceJsonString = gson.toJson(responseData1);
            SharedPreferences sharedPreferences = context.getSharedPreferences("special_device_with_obb_map", Context
                    .MODE_PRIVATE);
            AppLogger.d("ObbSavePositionControlHelper", String.format("ObbSavePositionControlHelper/getSpecialDeviceFromServer:thread(%s) deviceJsonString(%s)",
                            Thread.currentThread().getName(),
                            deviceJsonString));

            // apply writes asynchronously, but the static field was already set above, so checks
            // in the same process do not wait for it.
            sharedPreferences.edit().putString("special_device_list", deviceJsonString).apply();
        }

        AppLogger.d("ObbSavePositionControlHelper",
                String.format("ObbSavePositionControlHelper/getSpecialDeviceFromServer:thread(%s) responseData(%s)",
                        Thread.currentThread().getName(), responseData));
    }

    /** Obb files go to the system's own obb folder. */
    public static boolean useSystemStorage() {
        return isNativeObbDirEnabled();
    }
}
