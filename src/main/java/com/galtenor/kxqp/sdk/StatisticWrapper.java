/*
 * Reports statistics to the app's own service through an explicit start-service intent instead of
 * uploading them directly. Each intent carries a type, an optional second key and a bracketed,
 * slash-separated summary string. The two public builders make that string from package version
 * data or from root, kernel and SoC info, then delegate to the intent senders. Every path catches
 * exceptions, so a failed report is only printed or logged and never reaches the caller.
 */
package com.galtenor.kxqp.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.bean.VersionBean;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.RootInfoUtil;

import java.io.File;

public class StatisticWrapper {
    private static StatisticWrapper instance = new StatisticWrapper();

    private StatisticWrapper() {}

    public static StatisticWrapper getInstance() {
        return instance;
    }

    public void reportStatistics(Context context, int pk1, String s) {
        try {
            // The component is set to the service in the caller's own package, so only that
            // service receives the record; "type" and "sk1" are the extras it reads.
            Intent intent = new Intent("com.galtenor.kxqp.action.space.stat");
            intent.setComponent(new ComponentName(context.getPackageName(),
                    "com.galtenor.kxqp.SmtServService"));
            intent.putExtra("type", pk1);
            intent.putExtra("sk1", s);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the three-argument sender, but adds the second key as the "pk2" extra.
     */
    private void reportStatisticsWithKey(Context context, int pk1, String s, int pk2) {
        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.space.stat");
            intent.setComponent(new ComponentName(context.getPackageName(),
                    "com.galtenor.kxqp.SmtServService"));
            intent.putExtra("type", pk1);
            intent.putExtra("pk2", pk2);
            intent.putExtra("sk1", s);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportStatistics(Context context, int pk1, String packageName, String channel, String pkgPath, String sk3, int pk2) {
        try {
            VersionBean versionBean = GSUtil.getVersionBean(context, pkgPath);
            // Example: sk3 "d", packageName "p", version 12 / "1.2", an existing file at pkgPath
            // and a non-empty channel give "[d/p/12/1.2/true/true]". The channel itself is never
            // sent; only whether it is non-empty.
            String s = new StringBuilder().append("[")
                    .append(sk3)
                    .append("/")
                    .append(packageName)
                    .append("/")
                    .append(versionBean.getVersioncode())
                    .append("/")
                    .append(versionBean.getVesionname())
                    .append("/")
                    .append((!TextUtils.isEmpty(pkgPath) && new File(pkgPath).exists()))
                    .append("/")
                    .append((!TextUtils.isEmpty(channel)))
                    .append("]")
                    .toString();
            LogUtil2.d("StatisticWrapper", "reportStatistics s: " + s);
            reportStatisticsWithKey(context, pk1, s, pk2);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.d("StatisticWrapper", "reportStatistics: " + e.getMessage());
        }
    }

    public void reportRootStatistics(Context context, int pk1) {
        try {
            // The summary has the form "[root/kernel/soc]" and is sent through the plain sender,
            // with no second key.
            String s = "[" + RootInfoUtil.getRootInfo() + "/" + RootInfoUtil.getKernelInfo() + "/" + RootInfoUtil.getSocInfo()+ "]";
            reportStatistics(context, pk1, s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
