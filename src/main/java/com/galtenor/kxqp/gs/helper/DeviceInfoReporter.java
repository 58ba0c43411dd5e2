/*
 * Collects a snapshot of the device's app environment and sends it as one statistics event, off
 * the calling thread. reportActivationData queues a task on ThreadPool.statistic. That task builds
 * an "info" object holding a VPN flag, 1/0 install flags for three fixed package lists, whether
 * every Google core package is installed, whether those packages are enabled, and an empty
 * location. The helpers turn a package list into either a JSON map or a single all-installed flag,
 * using GSUtil's cached install check. The serialized JSON goes to StatisticsManager2 under event
 * id 45000.
 */
package com.galtenor.kxqp.gs.helper;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoReporter {

    /**
     * Each array's entries become the keys of one JSON sub-object; these are public, mutable
     * static arrays, so a change to them alters the report.
     */
    public static final String[] acceleratorPackages = {"com.netease.uu", "com.njh.biubiu", "cn.wsds.gamemaster", "com.tencent.cmocmna"};
    public static final String[] thirdPartyStorePackages = {"com.taptap", "com.xmcy.hykb","com.join.android.app.mgsim.wufan.mha", "com.huluxia.gametools", "com.lion.market","com.m4399.gamecenter", "com.duowan.groundhog.mctools", "com.tencent.qt.qtl", "com.qq.ac.android", "com.meta.xyx", "com.kwai.sogame", "cn.ninegame.gamemanager", "com.tongzhuo.tongzhuogame", "com.tencent.qt.sns", "com.upgadata.up7723"};
    public static final String[] localInstallPackages = {"com.kkptech.kkpsy", "com.qooapp.qoohelper", "com.hotplaygames.gt"};

    public static void reportActivationData(final Activity activity) {
        ThreadPool.statistic(new Runnable() {
            @Override
            public void run() {
                JSONObject contentJson = new JSONObject();
                JSONObject infoJson = new JSONObject();
                try {
                    // JSONObject stores the reference, so fields added to infoJson after this put
                    // still appear in the serialized content.
                    contentJson.put("info", infoJson);
                    infoJson.put("vpnUsed", isVpnUsed(activity) ? 1 : 0);

                    infoJson.put("accelerator", buildInstalledJson(activity, acceleratorPackages));
                    infoJson.put("thirdPartyAppStore", buildInstalledJson(activity, thirdPartyStorePackages));
                    infoJson.put("localInstallList", buildInstalledJson(activity, localInstallPackages));

                    final boolean allGmsInstalled = allInstalled(activity, PluginUtil.GOOGLE_CORE_PACKAGES);
                    infoJson.put("is_gms", allGmsInstalled ? 1 : 0);
                    final boolean googleCoreEnabled = PluginUtil.isGoogleCorePackagesEnabled(activity);
                    infoJson.put("gmsEnabled", googleCoreEnabled ? 1 : 0);
                    infoJson.put("location", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                StatisticsManager2.getInstance().reportEvent(activity, 45000, "激活阶段数据上报", contentJson.toString());
            }
        });
    }

    /**
     * True only when a VPN is connected and "com.open.netacc" is not installed.
     */
    public static boolean isVpnUsed(Context context) {
        return GSUtil.isVpnConnected() && !GSUtil.isPackageInstalled(context, "com.open.netacc");
    }

    /**
     * Maps each package to 1 or 0, e.g. {"com.taptap":1,"com.lion.market":0}; an empty array gives
     * {}.
     */
    private static JSONObject buildInstalledJson(Context context, String[] pkgs) {
        JSONObject jo = new JSONObject();
        try {
            for (String pkg : pkgs) {
                jo.put(pkg, GSUtil.isPackageInstalledForceCache(context, pkg) ? 1 : 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    private static boolean allInstalled(Context context, String[] pkgs) {
        boolean result = true;
        for (String pkg : pkgs) {
            // &= evaluates every package without short-circuiting; an empty array leaves the
            // result true.
            result &= GSUtil.isPackageInstalledForceCache(context, pkg);
        }
        return result;
    }
}
