/*
 * Reads settings from the ad client configuration JSON stored under the "ad_client_config"
 * preference, with fallbacks: the socket server address, the ad pull timeout and an upload detail
 * limit. Every call re-reads and re-parses the stored string, and nothing is cached between calls.
 */
package com.galtenor.kxqp.avds.socket;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.admodule.adfactory.SpManager;
import com.galtenor.kxqp.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdAutoPubCntUtil {

    public static final String TAG = "AdAutoPubCntUtil";
    /**
     * Reads "tcp_server_v2" when AdSocketClient reports IPv6 support, otherwise "tcp_server".
     * Returns null when the config is absent, the address is blank, or "strConf" is missing; the
     * last case throws a NullPointerException, which the general catch absorbs. A stored string
     * that is not valid JSON instead surfaces as a RuntimeException.
     */
    public static String getServerSocketAddress(Context context){
        String strStrConf = SpManager.getString(context, "ad_client_config","ad_client_config", "");
        if(strStrConf == null || strStrConf.isEmpty()){
            return null;
        }
        try {
            JSONObject object = new JSONObject(strStrConf);
            JSONObject strConf = object.optJSONObject("strConf");
            String address = strConf.optString(AdSocketClient.supportIpv6() ? "tcp_server_v2" : "tcp_server");
            LogUtil.d(TAG,"getServerSocketAddress: " + address);
            if(!TextUtils.isEmpty(address)){
                return address;
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Falls back to 7000 whenever no usable value exists. If "intConf" lacks "tcp_adpull_timeout",
     * optInt gives 0 and the check below restores 7000. A missing "intConf" throws inside the try
     * block, and the default is kept.
     */
    public static int getAdPullOutTime(Context context){
        String strStrConf = SpManager.getString(context, "ad_client_config","ad_client_config", "");
        if(strStrConf == null || strStrConf.isEmpty()){
            return 7000;
        }
        int delay = 7000;
        try {
            JSONObject object = new JSONObject(strStrConf);
            JSONObject intConf = object.optJSONObject("intConf");
            delay = intConf.optInt("tcp_adpull_timeout");
            Log.d(TAG, "getAdPullOutTime: " + delay);
            if(delay <= 0){
                delay = 7000;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return delay;
    }

    /**
     * Follows the same fallback scheme as getAdPullOutTime, reading "up_max_detail" with a default
     * and floor of 1; a stored 0 or -3 also yields 1.
     */
    public static int getAdUp_max_detail(Context context){
        String strStrConf = SpManager.getString(context, "ad_client_config","ad_client_config", "");
        if(strStrConf == null || strStrConf.isEmpty()){
            return 1;
        }
        int delay = 1;
        try {
            JSONObject object = new JSONObject(strStrConf);
            JSONObject intConf = object.optJSONObject("intConf");
            delay = intConf.optInt("up_max_detail");
            Log.d(TAG, "getAdUp_max_detail: " + delay);
            if(delay <= 0){
                delay = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return delay;
    }
}
