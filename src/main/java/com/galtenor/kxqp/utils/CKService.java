package com.galtenor.kxqp.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.util.ApkVersionInfo;
import com.galtenor.kxqp.gs.util.Upl;
import com.galtenor.kxqp.ui.HelloActivity;

/**
 * Background checks started by HelloActivity and InitHelper. On "<pkg>.action_check_new_version"
 * it asks the update server for this app's latest build; when the server has a newer one it marks
 * "hasNewVersion<versionCode>" in the "hello" preferences and hands the update info to
 * HelloActivity as the "fromCkService" bundle, which shows the update dialog.
 */
public class CKService extends Service {
    private static final String TAG = "CKService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        Log.d(TAG, "onStartCommand: " + action);
        if (TextUtils.equals(action, getPackageName() + ".action_check_new_version")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkNewVersion();
                }
            }, TAG).start();
        }
        return START_NOT_STICKY;
    }

    private void checkNewVersion() {
        ApkVersionInfo apkVersionInfo = ApkVersionInfo.getInstance(this);
        Upl upl = apkVersionInfo.requestAppUpdateInfo(ApkVersionInfo.TYPE_HTTPS, false, false);
        if (upl == null || TextUtils.isEmpty(upl.getVc())) {
            return;
        }
        int versionCode = apkVersionInfo.getVersionCode();
        try {
            if (!apkVersionInfo.isLarger(versionCode, Integer.parseInt(upl.getVc()))) {
                return;
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "checkNewVersion: bad version code " + upl.getVc());
            return;
        }
        getSharedPreferences("hello", MODE_PRIVATE).edit()
                .putBoolean("hasNewVersion" + versionCode, true).apply();
        Bundle bundle = new Bundle();
        bundle.putString("serverVersionCode", upl.getVc());
        bundle.putString("showDialog", upl.getShowDialog());
        bundle.putString("verName", upl.getVn());
        bundle.putString("apkUrl", upl.getUrl());
        bundle.putString("content", upl.getContent());
        Intent hello = new Intent(this, HelloActivity.class);
        hello.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        hello.putExtra("fromCkService", bundle);
        startActivity(hello);
    }
}
