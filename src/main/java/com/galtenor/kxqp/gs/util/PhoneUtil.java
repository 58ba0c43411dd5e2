/*
 * Helps handle device-specific permission screens. loadPhoneBean looks up a brand_model key in a
 * JSON table held in the class and wraps the package and activity recorded for it in a PhoneBean.
 * isActivityInPackage asks PackageManager whether that activity can be resolved on the device.
 * getModelType places the current device in one of two model lists, or in neither. The methods
 * share only the static tables, so they can be called in any order.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.bean.PhoneBean;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机相关工具类
 */

public class PhoneUtil {


    /**
     * A device whose normalized brand_model string is listed here makes getModelType return 0.
     */
    public static final String[] modelsTypeOne = {
            "",
            "oppo_a31c",
    };

    /**
     * A listed device makes getModelType return 1. A model listed in both arrays still gets 0,
     * because modelsTypeOne is checked first.
     */
    public static final String[] modelsTypeTwo = {
            "",
            "oppo_oppor7",
            "oppo_oppor9",
            "smartisan_od103"
    };





    //各机型对应的权限页面配置
    private static String permissionConfigJson = "{\n" +
            "    \"oppo_oppor11_permissionActivity\": \"com.oppo.launcher.shortcut.ShortcutSettingsActivity\",\n" +
            "    \"oppo_oppor11_permissionPkgName\": \"com.oppo.launcher\",\n" +
            "    \"vivo_vivox7_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
            "    \"vivo_vivox7_permissionPkgName\": \"com.bbk.launcher2\",\n" +
            "    \"vivo_vivox9s_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
            "    \"vivo_vivox9s_permissionPkgName\": \"com.bbk.launcher2\",\n" +
            "     \"vivo_vivoy51a_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
            "    \"vivo_vivoy51a_permissionPkgName\": \"com.bbk.launcher2\"\n" +
            "}";

    /**
     * Each suffix is joined to the model with an underscore to form that model's two keys. For
     * example, model m gives m_permissionPkgName and m_permissionActivity.
     */
    private static String pkgNameKeySuffix = "permissionPkgName";
    private static String activityKeySuffix = "permissionActivity";


    /**
     * 加载手机信息
     */
    public static PhoneBean loadPhoneBean(String model) {

        // This is a plain substring test. A model that appears only inside a value or inside a
        // longer key still passes, and gets a bean whose permission fields may stay unset.
        if (TextUtils.isEmpty(model) ||
                !permissionConfigJson.contains(model)) {
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject(permissionConfigJson);
            // optString returns an empty string for a missing key, and the isEmpty checks below
            // then leave that field unset.
            String pkgName = obj.optString(model + "_" + pkgNameKeySuffix);
            String activity = obj.optString(model + "_" + activityKeySuffix);

            PhoneBean phoneBean = new PhoneBean();
            if (!TextUtils.isEmpty(pkgName)) {
                phoneBean.setPermissionPkgName(pkgName);
            }
            if (!TextUtils.isEmpty(activity)) {
                phoneBean.setPermissionActivity(activity);
            }
            // The model is set even when neither key was found.
            phoneBean.setModel(model);

            return phoneBean;

        } catch (JSONException e) {
            e.printStackTrace();
            // Reached only if the embedded JSON fails to parse. The result is then the same null
            // an unknown model gets.
            return null;
        }

    }

    /**
     * 判断Activity是否存在于指定的包名下
     */
    public static boolean isActivityInPackage(Context context, String pkgName, String activityName) {
        final PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            Intent intent = new Intent();
            intent.setClassName(pkgName, activityName);
            // resolveActivityInfo returns null when no installed component matches the package and
            // class, which gives false. Any exception also gives false.
            ActivityInfo activityInfo = intent.resolveActivityInfo(packageManager, intent.getFlags());
            if (activityInfo == null) {
                return false;
            }
            Log.v("PhoneUtil", "isExitstActivityInPkg:exist " + activityName);
            return true;
        } catch (Exception e) {
            Log.e("PhoneUtil","exception = " + e.getMessage());
            return false;
        }

    }


    public static int getModelType() {

        List<String> listModelsTypeOne = Arrays.asList(modelsTypeOne);
        List<String> listModelsTypeTwo = Arrays.asList(modelsTypeTwo);


        GameUtil gameUtil = GameUtil.getIntance();
        // The string is lower-cased and stripped of spaces before the lookups. For example, brand
        // "Foo" with model "Bar 1" becomes "foo_bar1". -1 means neither list holds it.
        String brandModel = (gameUtil.getDeviceBrand() + "_" + gameUtil.getModel())
                .toString().trim().toLowerCase().replace(" ", "");

        if(listModelsTypeOne.contains(brandModel)){
            return 0;
        }

        if(listModelsTypeTwo.contains(brandModel)){
            return  1;
        }
        return -1;

    }



}
