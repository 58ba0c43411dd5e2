/*
 * Static holder for the values checkConnect pushes to the host on each connect, plus a helper that
 * turns a region bean into JSON.
 */
package com.galtenor.kxqp.low;

import android.util.Log;

import com.galtenor.kxqp.gs.bean.ReginBean;

import org.json.JSONObject;

public class ProxyConfig {
    public static boolean targetEnabled;

    public static int preStartId;

    public static String loadTarget;

    public static String ployTarget;

    /**
     * On a put failure the error is logged and the keys added so far are still returned.
     */
    public static String toOutInfoJson(ReginBean regins){
        JSONObject jo = new JSONObject();
        try {
            jo.put("host",regins.ip);
            jo.put("port",regins.port);
            jo.put("method",regins.key);
            jo.put("password",regins.pwd);
        } catch (Exception e) {
            Log.e("OutUp","getOutInfo: "+e);
        }
        return jo.toString();
    }
}
