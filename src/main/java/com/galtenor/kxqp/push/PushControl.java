/*
 * Abstract base for per-vendor push integrations: subclasses supply alias, topic, register and
 * unregister, and the shared methods pass push events back into the host app by starting a fixed
 * service or activity in the app's own package through explicit intents. init calls registerPush
 * until setHasRegistered has been called, so the flag must be set after a successful registration
 * or every init will register again. getAppId and getAppKey read per-manufacturer values from the
 * application's manifest meta-data and keep non-empty results in the instance's info map. Two
 * static helpers read the device identifier and split a URI query string.
 */
package com.galtenor.kxqp.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.push.bean.PushBean;

import java.util.HashMap;
import java.util.Map;

public abstract class PushControl {
    private static final String TAG = "PushControl";
    /**
     * Prefix of the meta-data key; getAppId appends the manufacturer key, so a device reporting
     * "Xiaomi" looks up "push_appid_xiaomi".
     */
    static String KEY_APP_ID = "push_appid";
    static String KEY_APP_KEY = "push_appkey";
    /**
     * Per-instance cache of meta-data lookups keyed by the full lowercase key; only non-empty
     * values are stored, so an absent entry is read again from the package manager on each call.
     */
    final Map<String, String> info = new HashMap<>();
    /**
     * Set only through setHasRegistered and never cleared here; while false, init will call
     * registerPush.
     */
    protected boolean mRegisteredFlag;

    public abstract void setAlias(Context context, String alias);
    public abstract void setTopic(Context context, String topic);
    public abstract void registerPush(Context context);
    public abstract void unRegisterPush(Context context);

    public void setHasRegistered(){
        mRegisteredFlag = true;
    }

    public void init(Context context) {
        if(!mRegisteredFlag){
            registerPush(context);
        }
    }

    /**
     * The target activity is named by a string in the caller's own package. FLAG_ACTIVITY_NEW_TASK
     * is required because the context may be a service or application context rather than an
     * activity. A failed launch, such as an undeclared activity, is printed and ignored.
     */
    public void startInformationCenter(Context context, String title, String content) {
        String clsName = "com.galtenor.kxqp.ui.InformationCenterActivity";
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(context.getPackageName(), clsName);
        intent.setComponent(cn);
        Bundle bundle = new Bundle();
        bundle.putString("from", "pushJar");
        bundle.putString("title", title);
        bundle.putString("content", content);
        // Foreground state is sampled at the moment of launch, not when the push arrived.
        bundle.putBoolean("foreground", PushUtils.isAppInForeground(context));
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is "" if an exception is thrown before any assignment, for example a
     * SecurityException without the phone-state permission. Below API 26 a missing
     * TelephonyManager gives null. On API 26 and above a null manager throws inside the try, so ""
     * is returned.
     */
    public static String getIMEI(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                    .TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < 26) {
                imei = telephonyManager != null ? telephonyManager.getDeviceId() : null;
            } else {
                imei = telephonyManager.getImei();
                // On devices with no IMEI, such as CDMA-only ones, the MEID is used instead.
                if (imei == null || imei.length() == 0) {
                    imei = telephonyManager.getMeid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 汇报推送状态
     */
    public void reportPushInfo(Context context, PushBean pushBean) {
        Log.d(TAG, "reportPushInfo: ");
        // A null context or bean makes the call a silent no-op.
        if (context != null && pushBean != null) {
            String packageName = context.getPackageName();
            // The action is the package name followed by a fixed suffix. The intent is explicit,
            // so the action only tells the service which request this is.
            String action = packageName + ".action.report_push_info";

            Intent intent = new Intent(action);
            ComponentName componentName = new ComponentName(packageName,
                    "com.galtenor.kxqp.SmtServService");
            intent.setComponent(componentName);
            intent.setPackage(packageName);
            // putExtra accepts PushBean here, which means PushBean must be Parcelable or
            // Serializable.
            intent.putExtra("pushInfo", pushBean);

            try {
                // startService can throw, for example IllegalStateException when a background app
                // starts a service on API 26 and above; the report is then dropped after printing
                // the trace.
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resolvePushMessage(Context context, String messageJson) {
        Log.d(TAG, "resolvePushMessage: ");
        // Unlike resolveMessageArrived, a null or empty messageJson is still forwarded.
        if (context == null) {
            return;
        }

        String packageName = context.getPackageName();
        String action = packageName + ".action.resolve_push_message";

        Intent intent = new Intent(action);
        ComponentName componentName = new ComponentName(packageName,
                "com.galtenor.kxqp.SmtServService");
        intent.setComponent(componentName);
        intent.setPackage(packageName);
        intent.putExtra("messageJson", messageJson);

        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resolveMessageArrived(Context context, String messageJson) {
        Log.d(TAG, "resolveMessageArrived: ");
        // Empty or null JSON is dropped here before any intent is built.
        if (context == null || TextUtils.isEmpty(messageJson)) {
            return;
        }

        String packageName = context.getPackageName();
        String action = packageName + ".action.push_message_arrived";

        Intent intent = new Intent(action);
        ComponentName componentName = new ComponentName(packageName,
                "com.galtenor.kxqp.SmtServService");
        intent.setComponent(componentName);
        intent.setPackage(packageName);
        intent.putExtra("messageJson", messageJson);

        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getAppId(Context ctx) {
        PackageManager pm;
        ApplicationInfo localApplicationInfo;
        // The key is lowercased as a whole, so the result is the same whatever case
        // Build.MANUFACTURER uses.
        String key = String.format("%s_%s", KEY_APP_ID, PushUtils.getManufacturerKey())
                .toLowerCase();
        String appId = null;
        try {
            if (!info.containsKey(key)) {
                Log.d(TAG, "getAppId: " + key);
                pm = ctx.getPackageManager();
                String packageName = ctx.getPackageName();
                localApplicationInfo = pm.getApplicationInfo(packageName, PackageManager
                        .GET_META_DATA);
                String result = "";
                // If the app has no meta-data, metaData is null and this throws; the catch then
                // returns null. A value that is missing or not a String gives "".
                result += localApplicationInfo.metaData.getString(key, "");
                // Strips a leading "value=", so a manifest value "value=12345" yields "12345";
                // this lets numeric-looking IDs be stored as strings in the manifest.
                result = result.replaceAll("^value=", "");
                appId = result;
                if (!TextUtils.isEmpty(appId)) {
                    info.put(key, appId);
                }
            } else {
                appId = info.get(key);
            }

        } catch (Exception e) {
            Log.e(TAG, "getAppId: " + e);
        }

        return appId;
    }

    /**
     * Works like getAppId but with the KEY_APP_KEY prefix. The different prefix keeps both sets of
     * keys apart in the shared info map.
     */
    public String getAppKey(Context ctx) {
        PackageManager pm;
        ApplicationInfo localApplicationInfo;
        String key = String.format("%s_%s", KEY_APP_KEY, PushUtils.getManufacturerKey())
                .toLowerCase();
        String appkey = null;
        try {
            if (!info.containsKey(key)) {
                Log.d(TAG, "getAppKey: " + key);
                pm = ctx.getPackageManager();
                String packageName = ctx.getPackageName();
                localApplicationInfo = pm.getApplicationInfo(packageName, PackageManager
                        .GET_META_DATA);
                String result = "";
                result += localApplicationInfo.metaData.getString(key, "");
                result = result.replaceAll("^value=", "");
                appkey = result;
                if (!TextUtils.isEmpty(appkey)) {
                    info.put(key, appkey);
                }
            } else {
                appkey = info.get(key);
            }

        } catch (Exception e) {
            Log.e(TAG, "getAppId: " + e);
        }
        return appkey;
    }

    /**
     * 解析Uri中的参数
     */
    public static Map<String, String> resolveUriParams(Uri uri) {
        // Errors give an empty map rather than null.
        Map<String, String> map = new HashMap<>();
        try {
            // getQuery returns null for a URI without a query; the resulting exception is caught,
            // so the map comes back empty.
            String[] params = uri.getQuery().split("&");
            int size = params.length;
            int index;
            for (int i = 0; i < size; i++) {
                String param = params[i];
                index = param.indexOf("=");
                // index > 0 drops parts with no '=' or an empty name. Only the first '=' splits,
                // so "a=1&b&=2&c=x=y" gives {a=1, c=x=y}. For a repeated name the later value
                // wins.
                if (index > 0) {
                    map.put(param.substring(0, index), param.substring(index + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

}
