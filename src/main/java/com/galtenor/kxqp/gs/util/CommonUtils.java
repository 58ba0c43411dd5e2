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

    /**
     * A flow amount in bytes as "number#unit" (KB, MB or GB, one decimal), which the flow page
     * splits at '#': 1.5 GB gives "1.5#GB", 0 gives "0.0#KB".
     */
    public static String formatFlow(long bytes) {
        if (bytes >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1f#GB", bytes / 1024f / 1024f / 1024f);
        }
        if (bytes >= 1024L * 1024) {
            return String.format(Locale.US, "%.1f#MB", bytes / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.1f#KB", bytes / 1024f);
    }

    /** A flow amount in bytes as whole megabytes. */
    public static String formatMb(long bytes) {
        return String.valueOf(bytes / 1024 / 1024);
    }

    /** The flow page's modes, from its config (FlowConfigHelper.flowMode). */
    public static boolean isCommonFlowOnly() {
        return com.galtenor.kxqp.gs.ui.ipc.FlowConfigHelper.INSTANCE.flowMode == 1;
    }

    public static boolean isFastFlowOnly() {
        return com.galtenor.kxqp.gs.ui.ipc.FlowConfigHelper.INSTANCE.flowMode == 2;
    }

    public static boolean isVeMode() {
        return com.galtenor.kxqp.gs.ui.ipc.FlowConfigHelper.INSTANCE.flowMode == 3;
    }

    public static boolean isVeLiteMode() {
        return com.galtenor.kxqp.gs.ui.ipc.FlowConfigHelper.INSTANCE.flowMode == 4;
    }

    /** Shows a rule text in a small popup below anchor; a touch outside closes it. */
    public static void showRuleTips(android.app.Activity activity, String text, android.view.View anchor) {
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        android.widget.TextView textView = new android.widget.TextView(activity);
        int padding = DensityUtil.dip2px(activity, 10);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        textView.setTextColor(android.graphics.Color.WHITE);
        textView.setBackgroundColor(0xCC000000);
        android.widget.PopupWindow popup = new android.widget.PopupWindow(textView,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        popup.showAsDropDown(anchor);
    }
}
