/*
 * Caches SDK ad configuration per ad type and position in a private SharedPreferences file. A
 * session is assembled in memory: setNewSession starts a fresh object and array, addSdkAd appends
 * entries, and setSdkDone saves the object with the array and current VIP flag.
 * checkHasSdkCacheConfig, getNewSession and getSdkAd all share the same jsonObject field. A getter
 * can therefore return in-memory state from an earlier write or check instead of the stored copy.
 * restoreAdResult keeps a separate list of ad results, one per adTag and ty pair.
 */
package com.galtenor.kxqp.avds.socket;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigCache {
    private String TAG = "AdConfigCache";
    private SharedPreferences sp = null;
    private static final String SP_FILE = "ad_sdk_config_cache";
    /**
     * The current session object, shared by writes and reads. It is null until setNewSession runs,
     * a cache check succeeds, or a getter loads it lazily.
     */
    private JSONObject jsonObject;
    /**
     * SDK ad entries for the current session. Only setNewSession creates this list, so addSdkAd
     * does nothing before that call.
     */
    private JSONArray jsonArray;

    public AdConfigCache(Context context) {
        sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
    }

    public void setNewSession(JSONObject session) {
        LogUtil.d(TAG, "setNewSession: session = " + session);
        // Both are replaced, discarding anything collected for a previous session.
        jsonObject = new JSONObject();
        jsonArray = new JSONArray();
        put("new_session", session);
    }

    private void put(String key, Object value) {
        // With no object yet, the value is silently dropped.
        if (jsonObject == null) {
            return;
        }
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addSdkAd(JSONObject obj) {
        if(obj == null){
            return;
        }
        if (jsonArray == null) {
            return;
        }
        try {
            jsonArray.put(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSdkDone(String ad_type, String ad_position) {
        LogUtil.d(TAG, "setSdkDone: ad_type = " + ad_type + ", ad_position = " + ad_position + ", "
                + (jsonArray == null ? null : jsonArray.length())
                + ", isVip = " + DataInfo.isIsVip());
        if (jsonObject == null) {
            return;
        }
        if (jsonArray == null) {
            return;
        }
        // An empty list saves nothing, leaving any earlier cached entry for this type and position
        // untouched.
        if (jsonArray.length() == 0) {
            return;
        }
        put("ad", jsonArray);
        put("is_vip", DataInfo.isIsVip());
        // The key joins type and position; for example, "reward" and "3" are stored under
        // "reward_3".
        sp.edit().putString(ad_type + "_" + ad_position, jsonObject.toString()).apply();
    }

    /**
     * Returns true only when a cached entry exists and its is_vip flag (false if absent) matches
     * the current VIP state. The parsed cache also replaces the in-memory jsonObject; if parsing
     * fails, the previous object stays.
     */
    public boolean checkHasSdkCacheConfig(String ad_type, String ad_position) {
        String strCache = sp.getString(ad_type + "_" + ad_position, "");
        boolean hasConfig = false;
        if (!TextUtils.isEmpty(strCache)) {
            try {
                jsonObject = new JSONObject(strCache);
                if (jsonObject != null) {
                    boolean isVip = jsonObject.optBoolean("is_vip", false);
                    Log.d(TAG, "checkHasSdkCacheConfig: isVip = " + isVip + ", info.isVip = " + DataInfo.isIsVip());
                    if (isVip == DataInfo.isIsVip()) {
                        hasConfig = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d(TAG, "checkHasSdkCacheConfig: ad_type = " + ad_type + ", ad_position = " + ad_position + ", hasConfig = " + hasConfig);
        return hasConfig;
    }

    public JSONObject getNewSession(String ad_type, String ad_position) {
        // Loads from preferences only when nothing is in memory. An empty stored string fails to
        // parse, the exception is caught, and null is returned.
        if (jsonObject == null) {
            String strCache = sp.getString(ad_type + "_" + ad_position, "");
            try {
                jsonObject = new JSONObject(strCache);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonObject == null) {
            return null;
        }
        return jsonObject.optJSONObject("new_session");
    }

    public JSONArray getSdkAd(String ad_type, String ad_position) {
        if (jsonObject == null) {
            String strCache = sp.getString(ad_type + "_" + ad_position, "");
            try {
                jsonObject = new JSONObject(strCache);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonObject == null) {
            return null;
        }
        // Null when no "ad" array is present, as after setNewSession but before setSdkDone.
        return jsonObject.optJSONArray("ad");
    }

    public void restoreAdResult(String ad_type, String ad_position, JSONObject result) {
        restoreAdResult(ad_type, ad_position, result, true);
    }

    /**
     * Stores one ad result under "ad_result_new_<type>_<position>". A stored entry with the same
     * adTag and ty is replaced; otherwise the result is appended. For example, with
     * [{adTag:A,ty:1},{adTag:B,ty:1}] stored, {adTag:B,ty:1} overwrites index 1, while
     * {adTag:C,ty:1} becomes a third element.
     */
    private void restoreAdResult(String ad_type, String ad_position, JSONObject result,boolean sendOutPut) {
        LogUtil.d(TAG, "restoreAdResult: ad_type = " + ad_type + ", ad_position = " + ad_position + ", result = " + result);
        if (result == null || TextUtils.isEmpty(result.toString())) {
            Log.e(TAG, "restoreAdResult: result is empty");
            return;
        }
        // This local list shadows the field of the same name; the method never touches the field.
        JSONArray jsonArray = null;
        String strAdResultJsonArray = getAdResult(ad_type, ad_position);
        //去重添加
        boolean needInsert = false;
        if (TextUtils.isEmpty(strAdResultJsonArray)) {
            jsonArray = new JSONArray();
            needInsert = false;
            jsonArray.put(result);
        } else {
            try {
                jsonArray = new JSONArray(strAdResultJsonArray);
                needInsert = false;
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject lastBackup = jsonArray.optJSONObject(i);
                        if (lastBackup != null && lastBackup.optString("adTag").equals(result.optString("adTag")) && lastBackup.optString("ty").equals(result.optString("ty"))) {
                            LogUtil.d(TAG, "restoreAdResult: last = " + lastBackup);
                            LogUtil.d(TAG, "restoreAdResult: curr = " + result);
                            // JSONArray.put(index, value) overwrites that slot, keeping order and
                            // length unchanged.
                            jsonArray.put(i, result);
                            needInsert = true;
                            break;
                        }
                    }
                    if (!needInsert) {
                        jsonArray.put(result);
                    }
                } else {
                    jsonArray.put(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "restoreAdResult: jsonArray = " + jsonArray);
        if (jsonArray != null && jsonArray.length() > 0) {
            sp.edit().putString("ad_result_new_" + ad_type + "_" + ad_position, jsonArray.toString()).apply();
        } else {
            // Reached only when the stored list failed to parse and jsonArray stayed null. The bad
            // value is removed, and the single retry finds no stored string, so it starts a new
            // list holding just this result.
            sp.edit().remove("ad_result_new_" + ad_type + "_" + ad_position).apply();
            if(sendOutPut){
                restoreAdResult(ad_type, ad_position, result,false);
            }
        }
    }

    public String getAdResult(String ad_type, String ad_position) {

        // Returns an empty string when nothing has been stored yet.
        String adResult = sp.getString("ad_result_new_" + ad_type + "_" + ad_position, "");
        LogUtil.d(TAG, "getAdResult: ad_type = " + ad_type + ", ad_position = " + ad_position  + ", " + adResult);
        return adResult;
    }
}
