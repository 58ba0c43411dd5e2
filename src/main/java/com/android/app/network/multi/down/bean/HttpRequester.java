package com.android.app.network.multi.down.bean;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HTTP connection of one block request.
 */
public class HttpRequester {
    private static final int TIMEOUT = 15000;

    /**
     * @param range the Range header value ("bytes=a-b"), or null for the whole file
     */
    public HttpURLConnection request(String url, String method, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        connection.connect();
        return connection;
    }
}
