package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the account check request (difflogin) of the old VIP page from the logged-in user kept in
 * USERINFO and this device, in the form the old login request uses.
 */
public class RequestParamsBuilder {
    private static final String TAG = "RequestParamsBuilder";
    private static RequestParamsBuilder instance;

    private RequestParamsBuilder() {
    }

    public static RequestParamsBuilder getInstance() {
        if (instance == null) {
            synchronized (RequestParamsBuilder.class) {
                if (instance == null) {
                    instance = new RequestParamsBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * The JSON text of the request, or "" when no user is logged in.
     */
    public String build(SharedPreferences userInfo, Context context) {
        PrefsHelper helper = PrefsHelper.getInstance();
        int userId = helper.getInt(userInfo, "USER_ID");
        String userName = helper.getString(userInfo, "USER_NAME");
        if (userId == 0 || TextUtils.isEmpty(userName)) {
            return "";
        }
        GameUtil util = GameUtil.getIntance();
        JSONObject json = new JSONObject();
        try {
            json.put("aid", util.getChannelInfo(context));
            json.put("imei", util.getImei(context));
            json.put("pkgName", context.getPackageName());
            json.put("compVer", util.getCompVersion(context));
            json.put("chid", util.getMainChannelIdOrDefault());
            json.put("subchid", util.getSubChannelIdOrDefault());
            json.put("userName", userName);
            json.put("rid", userId);
            json = util.appendIdentifiers(context, json);
            return json.toString();
        } catch (JSONException e) {
            Log.d(TAG, "json exception");
            return "";
        }
    }
}
