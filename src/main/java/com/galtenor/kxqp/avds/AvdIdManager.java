/*
 * Resolves ad platform app ids and rewarded-ad ids from a JSON config stored in the "baidu"
 * SharedPreferences file. It falls back to a caller default or to a built-in id chosen per
 * package. getIdJson prefers the idJsonNew entry over idJson. Lookups index the JSON by the
 * platform number written as a string. A missing nested object, a parse error or an empty value
 * each return the fallback.
 */
package com.galtenor.kxqp.avds;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AvdIdManager {
    private static final String TAG = "AdIdManager";
    public static final String AD_ID = "adId";
    public static final String APP_ID = "appId";
    public static final String REWARD = "reward";
    /**
     * These package constants are the cases getDefaultReward switches on; only PKG_WECHAR_DOUBLE
     * and PKG_MAIN change its result.
     */
    public static final String PKG_WECHAR_DOUBLE = "com.mibelor.dualaid";
    public static final String PKG_WECHAR_MULTI = "com.mibelor.multiaid";
    public static final String PKG_WECHAR_MULTI2 = "com.mibelor.multiopen";
    public static final String PKG_WECHAR_OTHER_BODY = "com.mibelor.masteraid";
    public static final String PKG_WECHAR_OTHER_BODY2 = "com.mibelor.masaid";

    public static final String PKG_MULTI_ASSISTANT = "com.mibelor.maid";

    public static final String PKG_MAIN = "com.galtenor.dualaid";

    /**
     * With POSITION_DEFAULT, getRewardId returns the built-in id at once; other positions are
     * looked up under adId.reward.<position>.
     */
    public static final String POSITION_DEFAULT = "1";//默认位置
    public static final String POSITION_ICON = "2";//图标位置

    public static String getAppId(Context context, int adPlatId, String defaultId) {
        Log.d(TAG, "getAppId: " + context + ", " + adPlatId + ", " + defaultId);
        if (context == null) {
            Log.e(TAG, "getAppId: context is null");
            return defaultId;
        }
        String idJson = getIdJson(context);
        if (TextUtils.isEmpty(idJson)) {
            return defaultId;
        }
        try {
            JSONObject jsonObject = new JSONObject(idJson);
            // Example: adPlatId 17 reads {"appId":{"17":"..."}}. If the appId object is missing,
            // optJSONObject returns null and the NullPointerException is caught below, so
            // defaultId is returned.
            String appIdObj = jsonObject.optJSONObject(APP_ID).optString(adPlatId + "", defaultId);
            // optString already returns defaultId for a missing key; this check also maps an
            // explicitly empty string to defaultId.
            if (TextUtils.isEmpty(appIdObj)) {
                Log.d(TAG, "getAppId: isEmpty " + appIdObj);
                return defaultId;
            }
            return appIdObj;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultId;
    }

    public static String getIdJson(Context context) {
        SharedPreferences baidu = context.getSharedPreferences("baidu", Context.MODE_PRIVATE);
        //开始新的拆分
        String idJson = baidu.getString("idJsonNew", null);
        if (TextUtils.isEmpty(idJson)) {
            //旧版本拆分
            idJson = baidu.getString("idJson", null);
        }
        return idJson;
    }

    public static String getRewardId(Context context, int adPlatId, String position) {
        Log.d(TAG, "getRewardId: adPlatId = " + adPlatId + " " + "position" + " = " + position);
        // The built-in id is worked out first, so every early return below has a value to hand
        // back.
        String defaultId = getDefaultReward(context, adPlatId, position);
        if (POSITION_DEFAULT.equals(position)) {//处理激励视频默认位置
            return defaultId;
        }
        Log.d(TAG, "getRewardId: " + context + ", " + adPlatId + ", " + defaultId);
        if (context == null) {
            Log.e(TAG, "getRewardId: context is null");
            return defaultId;
        }
        String idJson = getIdJson(context);
        if (TextUtils.isEmpty(idJson)) {
            return defaultId;
        }
        try {
            JSONObject jsonObject = new JSONObject(idJson);
            // Example: position "2" and platform 17 walk adId → reward → "2" → "17"; any missing
            // level throws, is caught, and yields defaultId.
            String appIdObj = jsonObject.optJSONObject(AD_ID)
                    .optJSONObject(REWARD).optJSONObject(position).optString(adPlatId + "", defaultId);
            Log.d(TAG, "getRewardId: rewardId = " + appIdObj);
            if (TextUtils.isEmpty(appIdObj)) {
                return defaultId;
            }
            return appIdObj;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultId;
    }

    public static String getDefaultReward(Context context, int adPlatId, String position) {
        // With no context, the package cannot be read, so the generic default is returned.
        if (context == null) {
            return "DEFAULT_REWARD_AD_ID";
        }

        String defaultId = "DEFAULT_REWARD_AD_ID";
        if (context != null) {
            String pkgName = context.getPackageName();
            // Only platform 17 under PKG_WECHAR_DOUBLE or PKG_MAIN gets its own id; platform 31
            // and every other package keep the generic default.
            switch (pkgName) {
                case PKG_WECHAR_DOUBLE:
                    switch (adPlatId) {
                        case 17:
                            defaultId = "DUALAID_REWARD_AD_ID";
                            break;
                        case 31:
                            break;
                    }
                    break;
                case PKG_WECHAR_MULTI:
                case PKG_WECHAR_MULTI2:
                    break;
                case PKG_WECHAR_OTHER_BODY:
                case PKG_WECHAR_OTHER_BODY2:
                    break;
                case PKG_MAIN:
                    switch (adPlatId) {
                        case 17:
                            defaultId = "MAIN_REWARD_AD_ID";
                            break;
                        case 31:
                            break;
                    }
                    break;
                case PKG_MULTI_ASSISTANT:
                    break;
            }
        }
        Log.d(TAG, "getDefaultReward: " + context.getPackageName() + ", " + defaultId);
        return defaultId;
    }
}
