/*
 * Stand-in for the Qiniu cloud storage upload SDK (com.qiniu.android, in the shrunk form the app
 * calls), which no registry serves in this form. No upload server can be reached from here: an
 * upload answers with a failed response, and the app keeps its own error path.
 */
package com.qiniu.android.c;

import org.json.JSONObject;

/**
 * The answer to one upload: a status code, the key, an error text and the server's JSON body.
 */
public class d {
    public final int statusCode;
    public final String key;
    public final String error;
    /** The server's answer; null when the upload failed. */
    public final JSONObject l;

    public d(int statusCode, String key, String error) {
        this(statusCode, key, error, null);
    }

    public d(int statusCode, String key, String error, JSONObject response) {
        this.statusCode = statusCode;
        this.key = key;
        this.error = error;
        this.l = response;
    }

    /** Whether the upload succeeded. */
    public boolean e() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", key:" + key + ", error:" + error + ", response:" + l + "}";
    }
}
