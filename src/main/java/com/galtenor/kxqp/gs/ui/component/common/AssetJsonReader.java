/*
 * Static helpers that convert dp to pixels, read an asset file into a String, and parse that text
 * as a fastjson JSONObject. The read and parse helpers return null on any failure instead of
 * throwing.
 */
package com.galtenor.kxqp.gs.ui.component.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.InputStream;

public class AssetJsonReader {
    public static int dpToPx(Context context, float dp) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds non-negative values to the nearest pixel: 3dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, which becomes 5.
        return (int) (dp * density + 0.5f);
    }
    public static String readAssetText(Context context, String path) {
        BufferedInputStream bis = null;
        try {
            InputStream is = context.getAssets().open(path);
            bis = new BufferedInputStream(is);
            // Depends on available() reporting the whole file and one read() filling the buffer.
            // An empty file, or a short read, returns null. The bytes are decoded with the
            // platform default charset.
            int length = bis.available();
            if (length <= 0) return null;
            byte[] data = new byte[length];
            int read = bis.read(data);
            if (read != length) return null;
            return new String(data);
        } catch (Exception ignored) {
            return null;
        } finally {
            closeQuietly(bis);
        }
    }

    public static JSONObject readAssetJson(Context context, String path) {
        String jsonStr = readAssetText(context, path);
        // Covers both a missing or empty asset and a read failure; invalid JSON also ends in null
        // through the catch below.
        if (StringUtils.isEmpty(jsonStr)) return null;
        try {
            return JSON.parseObject(jsonStr);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }
}
