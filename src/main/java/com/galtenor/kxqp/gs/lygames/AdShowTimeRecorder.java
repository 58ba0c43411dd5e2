/*
 * Counts how many times each ad id has been shown, keeping the counts in the private
 * SharedPreferences file "ad_ly_data". The "idShowTimes" entry holds a JSON array of single-key
 * objects, each mapping an ad id to its count. Each call parses the array, raises or adds the
 * entry for adId, and writes it back together with a "lastTime" timestamp in milliseconds.
 */
package com.galtenor.kxqp.gs.lygames;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdShowTimeRecorder {
    public static void rememberShowTimes(Context context, String adId) {
        SharedPreferences sp = context.getSharedPreferences("ad_ly_data", Context.MODE_PRIVATE);
        String newShowTimes = null;
        String idShowTimes = sp.getString("idShowTimes", null);
        Log.d("TimeManager", "rememberShowTimes: " + idShowTimes);
        try {
            if (!TextUtils.isEmpty(idShowTimes)) {
                JSONArray idShowTimeJson = new JSONArray(idShowTimes);
                boolean isContains = false;
                int index = -1;
                int showTimes = 0;
                for (int i = 0; i < idShowTimeJson.length(); i++) {
                    JSONObject jsonObject = idShowTimeJson.optJSONObject(i);
                    // Matches on the object's key, and stops at the first hit.
                    if (jsonObject.has(adId)) {
                        index = i;
                        showTimes = jsonObject.optInt(adId);
                        isContains = true;
                        Log.d("TimeManager", "rememberShowTimes: showTimes = " + showTimes + ", " + adId);
                        break;
                    }
                }
                Log.d("TimeManager", "showAd: isContains = " + isContains + ", " + index + ", " + showTimes);
                if (isContains) {
                    // The old entry is removed and a new one is appended, so the raised id moves
                    // to the end: [{"a":2},{"b":1}] with adId "a" becomes [{"b":1},{"a":3}].
                    idShowTimeJson.remove(index);
                    JSONObject jb = new JSONObject();
                    jb.put(adId, (showTimes + 1));
                    idShowTimeJson.put(jb);
                    newShowTimes = idShowTimeJson.toString();
                } else {
                    // An id that is not found is appended with count 1, and the existing entries
                    // keep their order.
                    JSONObject jb = new JSONObject();
                    jb.put(adId, 1);
                    idShowTimeJson.put(jb);
                    newShowTimes = idShowTimeJson.toString();
                }
            } else {
                // Nothing is stored yet, so the array starts with a single {adId: 1} entry.
                JSONObject jb = new JSONObject();
                jb.put(adId, 1);
                JSONArray idShowTimeJson = new JSONArray();
                idShowTimeJson.put(jb);
                newShowTimes = idShowTimeJson.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("TimeManager", "rememberShowTimes: end " + newShowTimes);
        // Both values go through one editor and are saved asynchronously with apply(); lastTime is
        // written on every call.
        sp.edit().putString("idShowTimes", newShowTimes).putLong("lastTime", System.currentTimeMillis()).apply();
    }
}
