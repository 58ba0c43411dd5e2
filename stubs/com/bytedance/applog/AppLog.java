/*
 * Stand-in for com.bytedance.applog.AppLog, the entry of the analytics SDK RangersAppLog, which no
 * registry serves. It keeps the header, the user properties, the user id and a device id kept in
 * the app's preferences, which it hands its data observers once initialised, and hands each event
 * to the configured logger; it uploads nothing, and since no report server answers, no remote A/B
 * config arrives: getAbConfig gives the default.
 */
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLog {
    private static final String TAG = "AppLog";

    private static final Map<String, Object> customHeader = new ConcurrentHashMap<>();
    private static final JSONObject profile = new JSONObject();
    private static final List<IDataObserver> observers = new CopyOnWriteArrayList<>();
    private static InitConfig config;
    private static boolean encryptAndCompress = true;
    private static boolean started;
    private static String userUniqueId;
    private static String did = "";
    private static String ssid = "";

    private AppLog() {
    }

    public static synchronized void init(Context context, InitConfig initConfig) {
        config = initConfig;
        SharedPreferences sp = context.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        did = sp.getString("device_id", null);
        if (did == null) {
            did = UUID.randomUUID().toString();
            sp.edit().putString("device_id", did).apply();
        }
        for (IDataObserver observer : observers) {
            observer.onIdLoaded(did, "", ssid);
        }
        if (initConfig.isAutoStart()) {
            start();
        }
    }

    public static synchronized void start() {
        if (started || config == null) {
            return;
        }
        started = true;
        ssid = UUID.randomUUID().toString();
        for (IDataObserver observer : observers) {
            observer.onIdLoaded(did, "", ssid);
        }
    }

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    /**
     * An observer added after init is handed the device id at once.
     */
    public static synchronized void addDataObserver(IDataObserver observer) {
        if (observer != null) {
            observers.add(observer);
            if (config != null) {
                observer.onIdLoaded(did, "", ssid);
            }
        }
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void setHeaderInfo(HashMap<String, Object> header) {
        if (header == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : header.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            if (entry.getValue() == null) {
                customHeader.remove(entry.getKey());
            } else {
                customHeader.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public static Map<String, Object> getCustomHeaderInfo() {
        return new HashMap<>(customHeader);
    }

    public static void profileSet(JSONObject properties) {
        if (properties == null) {
            return;
        }
        synchronized (profile) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    profile.put(key, properties.opt(key));
                } catch (JSONException e) {
                    log("profileSet " + key, e);
                }
            }
        }
    }

    public static JSONObject getHeader() {
        JSONObject header = new JSONObject();
        try {
            if (config != null) {
                header.put("aid", config.getAid());
                header.put("channel", config.getChannel());
            }
            header.put("device_id", did);
            header.put("ssid", ssid);
            header.put("user_unique_id", userUniqueId);
            for (Map.Entry<String, Object> entry : customHeader.entrySet()) {
                header.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            log("getHeader", e);
        }
        return header;
    }

    public static String getDid() {
        return did;
    }

    public static String getSsid() {
        return ssid;
    }

    /**
     * The A/B configs received from the report server: none without one.
     */
    public static JSONObject getAllAbTestConfigs() {
        return new JSONObject();
    }

    public static <T> T getAbConfig(String key, T defaultValue) {
        return defaultValue;
    }

    public static void onEventV3(String event) {
        onEventV3(event, null);
    }

    public static void onEventV3(String event, JSONObject params) {
        if (config == null) {
            return;
        }
        log("event " + event + " " + (params == null ? "{}" : params.toString()), null);
    }

    private static void log(String msg, Throwable t) {
        ILogger logger = config == null ? null : config.getLogger();
        if (logger != null) {
            logger.log(msg, t);
        } else {
            Log.d(TAG, msg, t);
        }
    }
}
