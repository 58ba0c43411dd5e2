package com.android.staticslio;

import android.content.Context;
import android.util.Log;

import com.android.staticslio.bean.StatisticBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's statistics sender: StaticSdk configures it, beans and the basic-info record are posted
 * as JSON (with the common info) to the configured urls.
 */
public class StatisticsManager {
    private static final String TAG = "StatisticsManager";
    private static volatile StatisticsManager instance;

    private static String appId;
    private static String key;
    private static String uqid;
    private static int cqid;
    private static int productId;
    private static int newUserValidTime;
    private static int checkPeriod;
    private static int checkCount;
    private static String behaveUrl;
    private static String behaveNewUrl;
    private static String basicDataUrl;
    private static boolean logEnabled;
    private static boolean saveToFile;

    private final Context context;
    private final Map<String, String> commonInfo = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private StatisticsManager(Context context) {
        this.context = context;
    }

    public static StatisticsManager getInstance(Context context) {
        if (instance == null && context != null) {
            synchronized (StatisticsManager.class) {
                if (instance == null) {
                    instance = new StatisticsManager(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    public static void initBasicInfo(String appId, String key, String uqid, int cqid) {
        StatisticsManager.appId = appId;
        StatisticsManager.key = key;
        StatisticsManager.uqid = uqid;
        StatisticsManager.cqid = cqid;
    }

    public static void setProductId(int id) { productId = id; }
    public static void setNewUserValidTime(int millis) { newUserValidTime = millis; }
    public static void setCheckPeriod(int millis, int count) { checkPeriod = millis; checkCount = count; }
    public static void setBehaveUrl(String url) { behaveUrl = url; }
    public static void setBehaveNewUrl(String url) { behaveNewUrl = url; }
    public static void setBasicDataUrl(String url) { basicDataUrl = url; }
    public static void enableLog(boolean enable) { logEnabled = enable; }
    public static void saveToFile(boolean save) { saveToFile = save; }

    public synchronized void putExtra_common_info(String name, String value) {
        commonInfo.put(name, value);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /** Queues the bean; it is sent on the manager's own thread. */
    public void upload(final StatisticBean bean) {
        execute(new Runnable() {
            @Override
            public void run() {
                uploadBeanSyncImmediate(bean);
            }
        });
    }

    /** Sends the bean now, on the calling thread; true when the server accepted it. */
    public boolean uploadBeanSyncImmediate(StatisticBean bean) {
        if (bean == null || bean.isForbid()) {
            return false;
        }
        try {
            return post(behaveNewUrl != null ? behaveNewUrl : behaveUrl, bean.toJson());
        } catch (JSONException e) {
            return false;
        }
    }

    public void uploadLog(final int logId, final int funId, final String content) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    post(behaveUrl, new JSONObject().put("log_id", logId).put("fun_id", funId)
                            .put("content", content).put("time", System.currentTimeMillis()));
                } catch (JSONException ignored) {
                }
            }
        });
    }

    /** Sends the basic-info (active) record now; true when the server accepted it. */
    public boolean upLoadBasicInfoStaticDataSyncImmediate(String funId, String optCode, int entrance,
                                                          boolean isNew, String content, boolean first) {
        try {
            JSONObject data = new JSONObject().put("fun_id", funId).put("opt_code", optCode)
                    .put("entrance", entrance).put("is_new", isNew).put("content", content)
                    .put("first", first).put("new_user_valid_time", newUserValidTime)
                    .put("time", System.currentTimeMillis());
            return post(basicDataUrl, data);
        } catch (JSONException e) {
            return false;
        }
    }

    private boolean post(String url, JSONObject data) throws JSONException {
        if (url == null) {
            return false;
        }
        JSONObject body = new JSONObject().put("app_id", appId).put("product_id", productId)
                .put("uqid", uqid).put("cqid", cqid).put("package", context.getPackageName());
        synchronized (this) {
            for (Map.Entry<String, String> e : commonInfo.entrySet()) {
                body.put(e.getKey(), e.getValue());
            }
        }
        body.put("data", data);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (logEnabled) {
                Log.d(TAG, url + " -> " + code + " " + body);
            }
            return code >= 200 && code < 300;
        } catch (Exception e) {
            if (logEnabled) {
                Log.e(TAG, "upload failed: " + e);
            }
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
