/*
 * Maps the device manufacturer to brand-specific push data: the PushControl class name, the
 * manifest components a brand's push SDK uses, and a key suffix for manifest meta-data.
 * disableComponents enables each listed component of a brand once. It then records the brand in
 * PushStateStore so later calls skip the package-manager work. isAppInForeground tells whether any
 * of the app's processes has a foreground-like importance.
 */
package com.galtenor.kxqp.push;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushUtils {

    private final String tag;
    private static PushUtils instance;
    private final String pushPrefix;
    /**
     * OPPO has a control class in getControlClassNameFor but is absent here, so isSupported and
     * buildPushName treat it as unsupported.
     */
    public static final String[] supportedBrands = {"xiaomi", "meizu", "huawei"};
    /**
     * This class adds no entries. Keys are matched case-sensitively against the raw
     * Build.MANUFACTURER, so entries must be added before getManufacturer is first used.
     */
    public static final Map<String, String> manufacturerAliases = new HashMap<>();

    private PushUtils() {
        tag = "PushUtils";
        pushPrefix = "push";
    }

    /**
     * Lazily created on first call.
     */
    public static PushUtils getInstance() {
        if (instance == null) {
            instance = new PushUtils();
        }
        return instance;
    }

    public String buildPushName(String brand) {
        if (isSupported(brand)) {
            // The brand keeps its case because isSupported ignores case, so "Xiaomi" gives
            // "pushXiaomi".
            return pushPrefix + brand;
        }
        return "";
    }

    public String getControlClassName(){
        String brand = getLowerManufacturer();
        return getControlClassNameFor(brand);
    }

    public String getControlClassNameFor(String brand) {
        if("xiaomi".equalsIgnoreCase(brand)){
            return "com.galtenor.kxqp.push.xiaomi.MiPushControl";
        }else if("oppo".equalsIgnoreCase(brand)){
            return "com.galtenor.kxqp.push.oppo.OPPOPushControl";
        }else if("huawei".equalsIgnoreCase(brand)){
            return "com.galtenor.kxqp.push.huawei.HuaweiPushControl";
        }else if("meizu".equalsIgnoreCase(brand)){
            return "com.galtenor.kxqp.push.meizu.MeizuPushControl";
        }
        // Unknown brands give "". PushFactory then fails to load a class and leaves its control
        // null.
        return "";
    }

    public boolean isSupported(String brand) {
        for (String b : supportedBrands) {
            if (b.equalsIgnoreCase(brand)) {
                return true;
            }
        }
        return false;
    }

    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturerAliases.containsKey(manufacturer)) {
            String alias = manufacturerAliases.get(manufacturer);
            // A key mapped to null leaves the raw manufacturer unchanged.
            if (alias != null) {
                manufacturer = alias;
            }
        }
        return manufacturer;
    }

    public static String getManufacturerKey() {
        // Each character outside letters, digits and underscore becomes "_0_", so "Foo-Bar 2"
        // becomes "foo_0_bar_0_2". toLowerCase uses the default locale.
        return getManufacturer().toLowerCase().replaceAll("[^a-zA-Z_0-9]", "_0_");
    }

    public String getLowerManufacturer() {
        String s = "";
        try {
            // If Build.MANUFACTURER is null, the call throws and "" is returned.
            s = getManufacturer().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns null for OPPO and for any unlisted brand, so callers must check for null. The names
     * are later combined with the app's own package, so they refer to components declared in this
     * app's manifest.
     */
    public String[] getComponentNames(String brand) {
        String[] names = null;

        if ("xiaomi".equalsIgnoreCase(brand)) {
            names = new String[]{
                    "com.xiaomi.push.service.XMPushService",
                    "com.xiaomi.push.service.XMJobService",
                    "com.xiaomi.mipush.sdk.PushMessageHandler",
                    "com.xiaomi.mipush.sdk.MessageHandleService",
                    "com.xiaomi.push.service.receivers.NetworkStatusReceiver",
                    "com.xiaomi.push.service.receivers.PingReceiver",
                    "com.galtenor.kxqp.push.xiaomi.MyPushMessageReceiver"
            };
        } else if ("oppo".equalsIgnoreCase(brand)) {
            // no components to enable for oppo
        } else if ("huawei".equalsIgnoreCase(brand)) {
            names = new String[]{
                    "com.huawei.hms.update.provider.UpdateProvider",
                    "com.huawei.updatesdk.fileprovider.UpdateSdkFileProvider",
                    "com.huawei.android.hms.agent.common.HMSAgentActivity",
                    "com.huawei.hms.activity.BridgeActivity",
                    "com.huawei.updatesdk.service.otaupdate.AppUpdateActivity",
                    "com.huawei.updatesdk.support.pm.PackageInstallerActivity",
                    "com.huawei.hms.support.api.push.PushEventReceiver",
                    "com.huawei.updatesdk.service.deamon.download.DownloadService",
                    "com.galtenor.kxqp.push.huawei.MyPushMessageReceiver",
                    "com.galtenor.kxqp.push.huawei.ResolveMessageActivity",
            };
        } else if ("meizu".equalsIgnoreCase(brand)) {
            names = new String[]{
                    //注册服务
                    "com.meizu.cloud.pushsdk.NotificationService",
                    //注册接收类
                    "com.meizu.cloud.pushsdk.SystemReceiver",
                    //魅族推送接收器
                    "com.galtenor.kxqp.push.meizu.MyPushMessageReceiver"
            };
        }
        return names;
    }

    /**
     * Despite the method name, each listed component is enabled. A brand with no components never
     * touches PushStateStore.
     */
    public void disableComponents(Context context, String brand) {
        String[] names = getComponentNames(brand);
        if(names == null || names.length <= 0){
            return;
        }
        PushStateStore store = PushStateStore.getInstance(context);
        if(store.isStored(brand)){
            return;
        }
        String pkgName = context.getPackageName();
        for (String name : names) {
            ComponentName componentName = new ComponentName(pkgName, name);
            // enableComponent catches its own failures, so one bad name does not stop the rest of
            // the loop.
            enableComponent(context, componentName);
        }
        // The brand is marked only after the loop, and it stays marked even if some components
        // failed. Later calls will not retry them.
        store.markStored(brand);
    }

    public void enableComponent(Context context, ComponentName componentName) {
        PackageManager pm = context.getPackageManager();
        try {
            // DONT_KILL_APP keeps the running process alive while the component state changes.
            pm.setComponentEnabledSetting(componentName
                    , PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    , PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppInForeground(Context cont){
        if(cont == null) return false;
        ActivityManager activityManager = (ActivityManager) cont.getSystemService(Context
                .ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager
                .getRunningAppProcesses();
        if (procInfos == null || procInfos.size() == 0) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo info : procInfos) {
            // A prefix match counts sub-processes such as "pkg:remote" as the app's own. A
            // different package whose name merely starts with this one also matches.
            if (!info.processName.startsWith(cont.getPackageName())) {
                continue;
            }

            int importance = info.importance;
            // 130: perceptible importance used before Android O
            boolean inForeground = importance == ActivityManager.RunningAppProcessInfo
                    .IMPORTANCE_FOREGROUND || importance == ActivityManager
                    .RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE || importance == 130
                    || importance == ActivityManager
                    .RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE;
            // Returns on the first matching process with a foreground-like importance. A process
            // at visible or lower importance does not count.
            if (inForeground) {
                return true;
            }
        }
        return false;
    }
}
