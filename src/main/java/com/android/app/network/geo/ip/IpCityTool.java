/*
 * Finds the device's public IP by trying lookup APIs, each described by a JSON entry with an "api"
 * URL and a "key" path into that API's JSON reply. getCityIpWithMaxAge first retries the entry
 * that last succeeded, which is kept in SharedPreferences. If that fails, it refetches the full
 * entry list from a config URL when the cached list is missing or too old, then walks the list
 * through queryApiList. requestCityIp runs each blocking GET on the client field, so
 * getCityIpWithMaxAge must build that client before the other methods run. Failures come back as
 * IpCityResponse codes rather than exceptions.
 */
package com.android.app.network.geo.ip;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前城市ip
 */

public class IpCityTool {
    /**
     * Rebuilt on every getCityIpWithMaxAge call; requestCityIp uses whichever client was built
     * last.
     */
    private OkHttpClient client;

    /**
     * Opened lazily on the first call and reused; it holds the cached entries and timestamps.
     */
    private SharedPreferences pref;

    /**
     * Holds the JSON of the one entry that last returned a non-empty value, and is cleared to
     * empty when that entry fails.
     */
    private final String lastApiKey = "network_cache_last_available_api";
    private final String allApisKey = "network_cache_last_all_apis";

    /**
     * Seconds since the epoch when the list was stored, and the max age in seconds that was in
     * force at that moment.
     */
    private final String allApisCacheTimeKey = "network_cache_last_all_apis_cache_time";
    private final String allApisAvailableTimeKey = "network_cache_last_all_apis_available_time";

    /**
     * 获取当前城市ip
     */
    public IpCityResponse getCityIp(Context context, Callback callback) {
        // The default max age for the cached list is one day, 24 * 60 * 60 = 86400 seconds.
        return getCityIpWithMaxAge(context, 24 * 60 * 60, callback);
    }

    /**
     * 获取当前城市ip
     *
     * @param context      上下文
     * @param allAipMaxAge 有效缓存时间，单位：秒
     * @return 当前城市ip
     */
    public IpCityResponse getCityIpWithMaxAge(Context context, long allAipMaxAge, Callback callback) {
        if (pref == null) {
            pref = context.getSharedPreferences("network_apis_cache", Context.MODE_PRIVATE);
        }
        
        // This template request points at the config URL; queryApiList copies it with each entry's
        // URL, so headers set here carry over to every API call.
        Request.Builder builder = new Request.Builder().url("https://config.example/ipapi.json");
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        
        clientBuilder.connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .writeTimeout(15000L, TimeUnit.MILLISECONDS)
                .dns(IpV4Dns.getInstance()); 
        
        // The callback changes both builders before they are built, so its settings reach the
        // config fetch and every API request.
        if (callback != null) {
            callback.customizeClient(builder);
            callback.customizeClient(clientBuilder);
        }
        
        Request request = builder.build();
        client = clientBuilder.build();

        //lastAvailableApi不为空，使用自身请求，成功则返回。否则继续请求其他api
        String lastApiUrl = "";
        String lastAvailableApi = pref.getString(lastApiKey, "");
        if (!TextUtils.isEmpty(lastAvailableApi)) {
            Log.d("IpCityTool", "getCityIpWithServer: lastAvailableApi use cache");
            try {
                JSONObject apiJson = new JSONObject(lastAvailableApi);
                lastApiUrl = apiJson.optString("api");
                JSONArray arr = new JSONArray();
                arr.put(apiJson);
                // The cached entry is wrapped in a one-element array so that the same parsing
                // applies to it; the empty filter means it is never skipped.
                IpCityResponse response = queryApiList(arr, request, "");
                if (response.isSuccess() && !TextUtils.isEmpty(response.getIp())) {
                    return response;
                }
            } catch (Exception e) {
            }
            Log.d("IpCityTool", "getCityIpWithServer: lastAvailableApi is invalidate");
            // Any failure ends here, including bad JSON. lastApiUrl stays set, so the full-list
            // pass below skips the entry that just failed.
            pref.edit().putString(lastApiKey, "").apply();
        }

        // The list is refetched when it is empty or when the gap between now and the stored time
        // exceeds the stored age. For example, a list stored at 1000 with age 86400 stays valid
        // through 87400. Math.abs also expires the list if the clock moved back by more than the
        // age.
        long oldMaxAge = pref.getLong(allApisAvailableTimeKey, 0);
        long oldCacheTime = pref.getLong(allApisCacheTimeKey, 0);
        String allIpContent = pref.getString(allApisKey, "");
        //allIpContent 为空或超过缓存时间，则服务器获取所有ip api，重新本地缓存。
        if (TextUtils.isEmpty(allIpContent) || Math.abs(System.currentTimeMillis() / 1000 - oldCacheTime) > oldMaxAge) {
            Log.d("IpCityTool", "getCityIpWithServer: all apis cache is empty or expired");

            // On success, the whole config body sits in the response's ip field and is cached with
            // the current time and the new max age; a failed fetch is returned unchanged.
            IpCityResponse response = requestCityIp(request);
            if (response.isSuccess()) {
                allIpContent = response.getIp();
                pref.edit().putString(allApisKey, allIpContent)
                        .putLong(allApisCacheTimeKey, System.currentTimeMillis() / 1000)
                        .putLong(allApisAvailableTimeKey, allAipMaxAge).apply();
            } else {
                return response;
            }
        }

        try {
            //解析所有Api内容
            JSONObject contentObj = new JSONObject(allIpContent);
            // The config must be a JSON object whose "apis" array lists the entries; a missing or
            // empty array gives code 3.
            JSONArray allApisArr = contentObj.optJSONArray("apis");
            if (allApisArr == null || allApisArr.length() <= 0) {
                return errorResponse(3, "content doesn't contains the jsonArr key:apis. Or apis is empty");
            }

            //查询全部apis
            return queryApiList(allApisArr, request, lastApiUrl);

        } catch (Exception e) {
            e.printStackTrace();
            // Malformed config JSON ends here with code 4. The cached list is kept, so later calls
            // fail the same way until it expires.
            return errorResponse(4, "exception,msg=" + e.getMessage());
        }
    }


    /**
     * 通过服务器获取城市ip
     */
    private IpCityResponse queryApiList(JSONArray apisArr, Request request, String filterUrl) {
        // Tries the entries in order and returns the first non-empty value. Entries with no URL,
        // no key path, or a URL equal to filterUrl are skipped; if none succeed, the result is
        // code 5.
        for (int i = 0; i < apisArr.length(); i++) {
            JSONObject apiObj = apisArr.optJSONObject(i);
            if (apiObj == null) {
                Log.e("IpCityTool", "serverForCityIp: json is null,index=" + i);
                continue;
            }
            String api = apiObj.optString("api");
            JSONArray apiKeyArr = apiObj.optJSONArray("key");
            if (TextUtils.isEmpty(api) || apiKeyArr == null || apiKeyArr.length() == 0 || TextUtils.equals(api, filterUrl)) {
                Log.e("IpCityTool", "serverForCityIp: api is empty or key is empty,index=" + i + ",apiUrl=" + api + ",skipUrl=" + filterUrl);
                continue;
            }

            //获得api返回结果
            IpCityResponse response = requestCityIp(request.newBuilder().url(api).build());
            if (!response.isSuccess()) {
                continue;
            }

            //解析api内容
            try {
                // The reply must be a JSON object. Each key except the last descends one nested
                // object, and the last key reads the value: key ["data","ip"] with reply
                // {"data":{"ip":"x"}} yields "x". With a one-key path the loop is skipped and the
                // key is read at the top level.
                JSONObject contentObj = new JSONObject(response.getIp());
                JSONObject aipJSON = contentObj;
                //一层一层往下剥，直到获取到最终内容
                if (apiKeyArr.length() > 1) {
                    for (int keyIndex = 0; keyIndex < apiKeyArr.length() - 1; keyIndex++) {
                        String key = apiKeyArr.optString(keyIndex);
                        aipJSON = aipJSON.optJSONObject(apiKeyArr.optString(keyIndex));
                        //检测结果
                        if (aipJSON == null) {
                            Log.e("IpCityTool", "serverForCityIp: aipJSON is null." + "Current key=" + key + ",all key=" + apiKeyArr + ",content=" + contentObj);
                            break;
                        }
                    }
                }
                // A missing level along the path abandons this entry and moves on to the next.
                if (aipJSON == null) {
                    continue;
                }
                //剥离出最终内容
                String cityIp = aipJSON.optString(apiKeyArr.optString(apiKeyArr.length() - 1));
                // A non-empty value is accepted, and the entry's JSON is saved under lastApiKey so
                // the next call tries it first; an empty value falls through to the next entry.
                if (!TextUtils.isEmpty(cityIp)) {
                    //记录当前api，下一次优先使用
                    pref.edit().putString(lastApiKey, apiObj.toString()).apply();
                    return new IpCityResponse(cityIp);
                }
                Log.e("IpCityTool", "serverForCityIp: cityIp is empty");
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("IpCityTool", "serverForCityIp: ex=" + e.getMessage());
            }
        }

        return errorResponse(5, "search all content,no result");
    }


    private IpCityResponse errorResponse(int errCode, String msg) {
        return new IpCityResponse(errCode, msg);
    }

    /**
     * Blocks the calling thread. A non-200 code or a missing body gives code 6, an empty body
     * gives code 2, and an IOException gives code 4; otherwise the body text is returned as a
     * success.
     */
    private IpCityResponse requestCityIp(Request request) {
        try {
            Response execute = client.newCall(request).execute();
            int code = execute.code();
            ResponseBody body = execute.body();
            Log.d("IpCityTool", String.format("getCityIpWithServer: url=%s,code=%s,body=null?%s", request.url(), code, body == null));
            //网络错误
            if (code != 200 || body == null) {
                if (body != null) {
                    // Closing releases the connection on this error path; on success,
                    // body.string() reads the body and closes it.
                    body.close();
                }
                return errorResponse(6, "http request error,httpCode=" + code);
            }

            //检测返回内容
            String responseString = body.string();
            if (TextUtils.isEmpty(responseString)) {
                return errorResponse(2, "url=" + request.url() + ",content is empty");
            }

            return new IpCityResponse(responseString);
        } catch (IOException e) {
            e.printStackTrace();
            return errorResponse(4, "exception,url=" + request.url() + ",msg=" + e.getMessage());
        }
    }

    /**
     * Lets callers change the request template (for example, its headers) and the client (for
     * example, its timeouts or DNS) before either is built.
     */
    public interface Callback {
        void customizeClient(Request.Builder builder);
        void customizeClient(OkHttpClient.Builder builder);
    }

}
