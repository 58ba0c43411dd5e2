/*
 * When run, sends a first_instal_process event with two fixed operation fields straight to
 * AppLog.onEventV3, skipping BiEventUploader's UQID check and filters.
 */
package com.mibelor.bytedancebi.upload;

import com.bytedance.applog.AppLog;
import com.mibelor.bytedancebi.util.LogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

final class FirstInstallProcessTask implements Runnable {
    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operate_option", "zch-zch");
            jsonObject.put("operate_option_value", "zch-zch");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The timestamps logged before and after bracket the SDK call, so the debug log shows how
        // long it took.
        LogUtil2.logDebug("BiUploadHelper", "1 currentTime:" + System.currentTimeMillis());
        AppLog.onEventV3("first_instal_process", jsonObject);
        LogUtil2.logDebug("BiUploadHelper", "2 currentTime:" + System.currentTimeMillis());
    }
}
