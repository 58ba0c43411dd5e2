package com.galtenor.kxqp.gs.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/** Request parameters and flow helpers shared by the flow screens and FlowReportService. */
public class CommonUtils {

    /** The common request fields (ApiParamBuilder's) as a JSON object the caller adds to. */
    public static JSONObject getRequestParams(Context context) {
        try {
            return new JSONObject("{" + ApiParamBuilder.getCommonParamsJson(context) + "}");
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /** The signed-in user's id, or -1 when no user is signed in. */
    public static long getUserId() {
        long userId = com.quick.sdk.passport.storage.UserInfoStore.getUserId();
        return userId > 0 ? userId : -1;
    }

    /** A byte count as B, KB, MB or GB with two decimals above bytes. */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * Flow is not counted while the flow feature is off for this user (FlowManager's flow A/B
     * test), so nothing is reported then.
     */
    public static boolean isFlowReportSkipped() {
        return FlowManager.getABTest();
    }
}
