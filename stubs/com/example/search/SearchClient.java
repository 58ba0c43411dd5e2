/*
 * Stand-in for the client of the game search service (com.example.search), an outside SDK that
 * queries the app's own search server and no registry serves. It posts the keyword (q), the region
 * (r) and the caller's query string (already encoded, each parameter starting with '&') to the
 * search server over HTTP and hands back the server's status and body. When no server answers, the
 * status stays 0 and errMsg tells why, so the caller's error path runs. The server's address is a
 * setting (setServerUrl), so a test can point it at a server on this machine.
 */
package com.example.search;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class SearchClient {
    /** The search server the SDK queries. */
    public static final String DEFAULT_SERVER_URL = "https://search.search-service.example/v1/search";
    private static final SearchClient INSTANCE = new SearchClient();
    private static volatile String serverUrl = DEFAULT_SERVER_URL;
    private volatile String region;

    public static SearchClient getInstance() {
        return INSTANCE;
    }

    /** Points the client at another search server (null restores the default). */
    public static void setServerUrl(String url) {
        serverUrl = url != null ? url : DEFAULT_SERVER_URL;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public RoomCallback.SearchPresenterApi search(String keyWord, String region, String query) {
        RoomCallback.SearchPresenterApi api = new RoomCallback.SearchPresenterApi();
        String r = region != null ? region : this.region;
        HttpURLConnection connection = null;
        try {
            String input = "q=" + encode(keyWord) + "&r=" + encode(r) + (query != null ? query : "");
            byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            api.status = connection.getResponseCode();
            InputStream in = api.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            api.body = in != null ? read(in) : null;
            if (api.status != 200) {
                api.errMsg = "search server answered " + api.status;
            }
        } catch (Exception e) {
            api.errMsg = e.getClass().getSimpleName() + ": " + e.getMessage() + " (region " + r + ")";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return api;
    }

    private static String encode(String value) throws java.io.UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
