package com.galtenor.kxqp.gs.util;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the update answer of the server (a JSON object with the keys Upl stores) into an Upl.
 */
public class UpdateInfoParser {
    private static final UpdateInfoParser INSTANCE = new UpdateInfoParser();

    public static UpdateInfoParser getInstance() {
        return INSTANCE;
    }

    /** Null when the stream is empty or holds no JSON object. */
    public Upl parse(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        String text = out.toString("UTF-8").trim();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(text);
            Upl upl = new Upl();
            upl.setPkg(object.optString("pkg"));
            upl.setVc(object.optString("vc"));
            upl.setVn(object.optString("vn"));
            upl.setUrl(object.optString("url"));
            upl.setMd5(object.optString("md5"));
            upl.setSize(object.optString("size", object.optString("sz")));
            upl.setShowDialog(object.optString("showDialog"));
            upl.setContent(object.optString("content"));
            upl.setType(object.optString("type"));
            return upl;
        } catch (JSONException e) {
            Log.e("UpdateInfoParser", "parse: " + e);
            return null;
        }
    }
}
