package com.galtenor.kxqp.background_resident.phone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The phone profile.
 */
public abstract class DeviceProfile {

    private static final String TAG = "Phone";

    public static final String OPPO_R7 = "oppo r7";

    public static final String STRING_CONSTRUCTOR = "phone_info";

    public static final String STRING_MODEL = "model";

    public static final String STRING_MANUFACTURER = "manufacturer";

    static boolean retried;

    /**
     * Get the supported application information.
     * @param type the id of the application type.
     * @return info.
     */
    public abstract AppInfo2 getAppInfo(int type);

    /**
     * Get the specific model type.
     * @return model.
     */
    public abstract String getModel();

    /**
     * Gets the specific manufacture type.
     * @return manufacturer.
     */
    public abstract String getManufacturer();

    /**
     * Determine whether the specific activity by package and activity name is existing or not.
     * @param context the context.
     * @param pkgName package name.
     * @param activity activity name.
     * @return true exist, false not exist.
     */
    public static boolean isActivityExists(Context context, String pkgName, String activity) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            Intent intent = new Intent();
            intent.setClassName(pkgName, activity);
            ActivityInfo activityInfo = intent.resolveActivityInfo(packageManager, intent.getFlags());
            if(activityInfo == null){
                return false;
            }
            Log.v(TAG, "isExitstActivityInPkg:exist " + activity);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "isExitstActivityInPkg" + ": e:" + (e == null? "" : e.getLocalizedMessage()));
            return false;
        }
    }

    /**
     * Get the profile of the specific model.
     * @param model the model of the specific device.
     * @return the profile.
     */
    public static DeviceProfile getProfile(String model) {
        if (OPPO_R7.equals(model)) {
            return OppoR7Device.getInstance();
        } else if (OPPO_R9.equals(model)) {

            return OppoR9Device.getInstance();
        } else if (REDMI_NOTE_3.equals(model)) {

            return RedmiNote3Device.getInstance();
        } else if ("".equals(model)) {

            return UnbrandedDeviceF.getInstance();
        } else if ("".equals(model)) {

            return UnbrandedDeviceB.getInstance();
        } else if (VIVO_X6A.equals(model)) {

            return VivoX6aDevice.getInstance();
        } else if ("m1 metal".equals(model)) {

            return MeizuM1MetalDevice.getInstance();
        } else if ("".equals(model)) {
            return UnbrandedDeviceE.getInstance();
        } else if (GN5001.equals(model)) {
            return GioneeS10cDevice.getInstance();
        } else if (ONEPLUS_A30000.equals(model)) {
            return OnePlusA3000Device.getInstance();
        } else if (ONEPLUS_A6000.equals(model)) {
            return OnePlusA6000Device.getInstance();
        } else if ("".equals(model)) {
            return NubiaDevice.getInstance();
        } else if ("".equals(model)) {
            return UnbrandedDeviceC.getInstance();
        } else if ("".equals(model)) {
            return UnbrandedDeviceA.getInstance();
        } else if ("".equals(model)) {
            return SamsungDeviceA.getInstance();
        } else if ("".equals(model)) {
            return SamsungDeviceB.getInstance();
        }
        return null;
    }

    public static final String REDMI_NOTE_3 = "redmi note 3";
    public static final String OPPO_R9 = "oppo r9";
    public static final String VIVO_X6A = "vivo x6a";
    public static final String GN5001 = "gionee s10c";
    public static final String ONEPLUS_A30000 = "oneplus a3000";
    public static final String ONEPLUS_A6000 = "oneplus a6000";

    /**
     * Get the flags of the specific device model.
     * @param model the model.
     * @return array.
     */
    public static boolean[] getModelFlags(String model) {
        if (OPPO_R9.equals(model)) {
            return new boolean[] {true, true};
        } else if (REDMI_NOTE_3.equals(model)) {
            return new boolean[] {true, false};
        } else if ("".equals(model)) {
            return new boolean[] {true, true};
        } else if (VIVO_X6A.equals(model)) {
            return new boolean[]{true, true};
        } else if (GN5001.equals(model)) {
            return new boolean[] {true, true};
        } else if (ONEPLUS_A30000.equals(model)) {
            return new boolean[] {true, false};
        } else if (ONEPLUS_A6000.equals(model)) {
            return new boolean[] {true, false};
        } else if ("".equals(model)) {
            return new boolean[] {true, true};
        } else if ("".equals(model)) {
            return new boolean[] {true, false};
        } else if ("".equals(model)) {
            return new boolean[] {true, true};
        } else if ("".equals(model)) {
            return new boolean[] {true, false};
        } else if ("".equals(model)) {
            return new boolean[] {true, false};
        }
        return null;
    }

    /**
     * Get the application information by the if of the application and model.
     * @param model the device's model such as oppo r7.
     * @param resIds an array of ids.
     * @return application information, such as package name and activity name etc.
     */
    public static Map<Integer, AppInfo2> getAppInfosByModel(String model, ArrayList<Integer> resIds) {
        DeviceProfile deviceProfile = getProfile(model);
        Map<Integer, AppInfo2> map = null;
        if (deviceProfile != null) {
            map = new HashMap<>(3);
            if (resIds != null && !resIds.isEmpty()) {
                for (int id : resIds) {
                    AppInfo2 appInfo = deviceProfile.getAppInfo(id);
                    if (appInfo != null) {
                        map.put(id, appInfo);
                    }
                }
            }
        }
        return map;
    }

    /**
     * Get the devices profiles of the specific manufacturer.
     * @param type the phone manufacturer such as oppo.
     * @return the profiles of the specific manufacturer.
     */
    public static ArrayList<DeviceProfile> getProfilesByManufacturer(String type) {
        ArrayList<DeviceProfile> profiles = new ArrayList<>(1);
        if ("".equals(type)) {
            profiles.add(UnbrandedDeviceB.getInstance());
            profiles.add(UnbrandedDeviceA.getInstance());
        } else if (VIVO_.equals(type)) {
            profiles.add(VivoX6aDevice.getInstance());
        } else if (OPPO_.equals(type)) {
            profiles.add(OppoR7Device.getInstance());
            profiles.add(OppoR9Device.getInstance());
        } else if ("".equals(type)) {
            profiles.add(RedmiNote3Device.getInstance());
            profiles.add(UnbrandedDeviceF.getInstance());
        } else if ("".equals(type)) {
            profiles.add(MeizuM1MetalDevice.getInstance());
            profiles.add(UnbrandedDeviceE.getInstance());
        } else if (GIONEE_.equals(type)) {
            profiles.add(GioneeS10cDevice.getInstance());
        } else if (ONEPLUS_.equals(type)) {
            profiles.add(OnePlusA3000Device.getInstance());
            profiles.add(OnePlusA6000Device.getInstance());
        } else if (NUBIA_.equals(type)) {
            profiles.add(NubiaDevice.getInstance());
        } else if (A360_.equals(type)) {
            profiles.add(UnbrandedDeviceC.getInstance());
        } else if(SAMSUNG_.equals(type)) {
            profiles.add(SamsungDeviceA.getInstance());
        }
        return profiles;
    }

    public static final String VIVO_ = "vivo";
    public static final String OPPO_ = "oppo";
    public static final String GIONEE_ = "gionee";
    public static final String ONEPLUS_ = "oneplus";
    public static final String NUBIA_ = "nubia";
    public static final String A360_ = "360";
    public static final String SAMSUNG_ = "samsung";

    /**
     * Gets the drawable res name built from the model and the prefix.
     * If no drawable of that name exists, the suffix id is appended instead.
     * @param context the context.
     * @param model the model of the specific device.
     * @param intString the suffix id of the string.
     * @param prex name of the drawable.
     * @return the drawable name.
     */
    public static String getDrawableName(Context context, String model, int intString, String prex) {
        String res = "";
        if(!TextUtils.isEmpty(model) && !TextUtils.isEmpty(prex)) {
            res += model.replaceAll("", "_") + prex.replaceAll("", "_");
            if(SwipeResourceUtil.getIdOfDrawable(context, res) == 0) {
                res += intString;
            }
            Log.d(TAG, "needDrawableName: " + res);
            return res;
        }
        return "";
    }

    /**
     * Get the application information by the if of the application and manufacturer.
     * @param manufacturer the manufacturer of the specific phone.
     * @param resIds an array of ids.
     * @return application information, such as package name and activity name etc.
     */
    public static Map<String, Map<Integer, AppInfo2>> getAppInfosByManufacturer(String manufacturer,
                                                                                ArrayList<Integer> resIds) {
        Map<String, Map<Integer, AppInfo2>> data = null;
        ArrayList<DeviceProfile> deviceProfiles = getProfilesByManufacturer(manufacturer);
        if (deviceProfiles != null && !deviceProfiles.isEmpty()) {
            data = new LinkedHashMap<>(1);
            // the profile of the current model is checked first
            DeviceProfile current = getProfile(AppLabelHelper.getModel());
            if (current != null) {
                if (deviceProfiles.contains(current)) {
                    deviceProfiles.remove(current);
                }
                deviceProfiles.add(0, current);
            }
            for (DeviceProfile deviceProfile : deviceProfiles) {
                String model = deviceProfile.getModel();
                Log.v(TAG, "getAppInfoByType_Manufacturer: " + model);
                Map<Integer, AppInfo2> infos = getAppInfosByModel(model, resIds);
                if (infos != null && !infos.isEmpty()) {
                    data.put(model, infos);
                } else {
                    Log.v(TAG, "getAppInfoByType_Manufacturer: null");
                }
            }
        }
        return data;
    }

    /**
     * Is the specific application existing in the phone?
     * This method is longing for the specific phone including information such as model and type of the system.
     * @param context the context.
     * @return true, it means exists, false, not exists.
     */
    public static boolean isAppInManufacturer(Context context) {
        String manufacturerType = DeviceBrand.getManufacturer(context);
        ArrayList<Integer> ids = new ArrayList<>(2);
        ids.add(4);
        ids.add(1);
        ids.add(2);
        ids.add(3);
        Map<String, Map<Integer, AppInfo2>> ts = getAppInfosByManufacturer(manufacturerType, ids);
        if (ts != null && !ts.isEmpty()) {
            Set<Map.Entry<String, Map<Integer, AppInfo2>>> entries = ts.entrySet();
            for (Map.Entry<String, Map<Integer, AppInfo2>> entry : entries) {
                String model = entry.getKey();
                Map<Integer, AppInfo2> content = entry.getValue();
                if (content != null && !content.isEmpty()) {
                    Set<Map.Entry<Integer, AppInfo2>> contents = content.entrySet();
                    for (Map.Entry<Integer, AppInfo2> c : contents) {
                        AppInfo2 appInfo = c.getValue();
                        boolean res = DeviceProfile.isActivityExists(context, appInfo.getPackageName(), appInfo.getActivityName());
                        if (res) {
                            Log.v(TAG, "isExitAppInManufacturer: model:" + model
                                    + " manufacturer:" + manufacturerType);
                            saveDeviceInfo(context, model, manufacturerType);
                            return true;
                        } else {
                            Log.v(TAG, "isExitAppInManufacturer: no " + model);
                        }
                    }
                }
            }
        }
        return false;
    }

    public static void saveDeviceInfo(Context context, String model, String manufacture) {
        SharedPreferences sp = context.getSharedPreferences(STRING_CONSTRUCTOR, Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        sp.edit().putString(STRING_MODEL, model).putString(STRING_MANUFACTURER, manufacture).commit();
    }

    /**
     * Gets the device's information.
     * @param context the context.
     * @return the array of the specific phone, it includes model and manufacturer.
     */
    public static String[] getSavedDeviceInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(STRING_CONSTRUCTOR, Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String model = sp.getString(STRING_MODEL, null);
        String mainfacture = sp.getString(STRING_MANUFACTURER, null);
        if (model == null && mainfacture == null && !retried) {
            retried = true;
            isAppInManufacturer(context);
            return getSavedDeviceInfo(context);
        }
        return new String[] {model, mainfacture};
    }
}
