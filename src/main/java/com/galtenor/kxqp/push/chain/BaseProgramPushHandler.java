package com.galtenor.kxqp.push.chain;

import android.content.Context;
import android.text.TextUtils;

import com.android.spush.PushItem;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles the items whose link opens a mini program: program://...?type=..&miniprogramid=..
 */
public abstract class BaseProgramPushHandler extends ChainPushHandler {

    public BaseProgramPushHandler(Context context) {
        super(context);
    }

    @Override
    public boolean shouldHandle(PushItem pushItem) {
        return pushItem != null && pushItem.actionUrl != null && pushItem.actionUrl.startsWith("program://");
    }

    /**
     * Splits "k1=v1&k2=v2" into a map, URL-decoding the values; pairs with an empty key or value
     * are left out.
     */
    protected Map<String, String> splitParams(String params) {
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(params)) {
            return result;
        }
        for (String p : params.split("&")) {
            int eq = p.indexOf('=');
            if (eq <= 0 || eq == p.length() - 1) {
                continue;
            }
            try {
                result.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
