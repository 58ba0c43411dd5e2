/*
 * Asks the server for native-install types of certain locally installed apps and hands the answer
 * to JsonUtil. handle2 does nothing on a null reply. Otherwise it queues work on the ThreadPool io
 * thread and returns at once, so any result is applied later. The background task keeps installed
 * packages that GameTypeHelper lists as special, that are neither plugins nor system apps, that
 * GSUtil reports as installed, and whose names do not overlap this app's own package name. For
 * each one it hashes the APK signature, sends the package and hash pairs through
 * GSUtil.fetchGameBlackList, and parses any non-empty result.
 */
package com.galtenor.kxqp.gs.game.handler;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameBeanUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.HashUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 无法原生加速vpn,原生安装apk分支检查
 *
 */
public class UnableNativeVpnTypeHandler extends TypeHandler{
    public UnableNativeVpnTypeHandler(Context context) {
        super(context);
    }

    @Override
    public void handle2(GameAttrsRequest request, GameAttrsResponse response) {
        LogUtil2.i("UninstallBKBranchNative", "UnableNativeVpnTypeHandler/handle() called with: thread = " +
                "【" +Thread.currentThread()+ "】" +
                ", request = 【" + request + "】" +
                ", response = 【" + response + "】");

        // The reply only decides whether the scan runs; its content is not passed on.
        if (GameBeanUtil.isNullBean(response)) {
            return;
        }
        initUnableNativeVpnGameTypes(getContext());
    }

    /**
     * 在后台线程中收集已安装的非系统应用的签名，并查询其原生类型
     *
     * @param context
     */
    private void initUnableNativeVpnGameTypes(Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                LogUtil2.d("UninstallBKBranchNative", " initNativeUnableAndInstallNativeVpnApkGameType enter 1");

                // Both inputs are required. An empty special list, or a failed lookup that leaves
                // installedPkgs null through the catch, ends the task with nothing sent.
                List<String> obtainMainGameTypePkgs = GameTypeHelper.getInstance().getSpecialPkgs();
                context.getPackageManager();
                List<PackageInfo> installedPkgs = null;
                try {
                    installedPkgs = NativeAppRepository.getInstance(context.getApplicationContext())
                            .getLocalInstalledPackages(context.getApplicationContext(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (ListUtil.isEmpty(obtainMainGameTypePkgs) || installedPkgs == null) {
                    LogUtil2.d("UninstallBKBranchNative", " initNativeUnableAndInstallNativeVpnApkGameType map is null");
                    return;
                }

                String selfPkg = context.getPackageName();
                List<String> unableNativeVmVersionNames = new ArrayList<>();
                for (PackageInfo pkg : installedPkgs) {
                    LogUtil2.d("UninstallBKBranchNative", " initNativeUnableAndInstallNativeVpnApkGameType 1 pkg:" + pkg.packageName);

                    // A package is kept only if all four tests pass. A plugin index of -1 marks a
                    // non-plugin, and the FLAG_SYSTEM test keeps apps whose system bit is clear.
                    if (!(PluginUtil.getPluginIndex(pkg.packageName) == -1
                            && obtainMainGameTypePkgs.contains(pkg.packageName)
                            && (pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
                            && GSUtil.isPackageInstalled(context, pkg.packageName))) {
                        continue;
                    }

                    //跳过与自身包名互相包含的应用
                    if (selfPkg.contains(pkg.packageName) || pkg.packageName.contains(selfPkg)) {
                        // Reached through a substring match in both directions. With an own
                        // package of com.example.app, both com.example and com.example.app.helper
                        // are skipped.
                        LogUtil2.d("UninstallBKBranchNative", " initNativeUnableAndInstallNativeVpnApkGameType 6 pkg:" + pkg.packageName);
                        continue;
                    }

                    // Only the package name is kept; it is used both to build the request and as
                    // the list passed to the parser.
                    unableNativeVmVersionNames.add(pkg.packageName);
                }

                if (unableNativeVmVersionNames.size() > 0) {
                    Iterator<String> iteratorUnableNativeVmVersion = unableNativeVmVersionNames.iterator();
                    JSONArray infoArray = new JSONArray();

                    // Filled with the same package and hash pairs as infoArray, and handed to the
                    // parser along with the result.
                    Map<String, String> pkgSignMap = new HashMap<>();
                    while (iteratorUnableNativeVmVersion.hasNext()) {
                        String pkg = iteratorUnableNativeVmVersion.next();
                        String apkPath = GameUtil.getIntance()
                                .getInstalledApkPathCompat(context, pkg);
                        // If reading or hashing the signature throws, the package is logged and
                        // left out of infoArray and pkgSignMap. It stays in
                        // unableNativeVmVersionNames, which is still passed to the parser.
                        String sign = "";
                        try {
                            JSONObject object = new JSONObject();
                            sign = HashUtil.digestHex(PluginUtil.getSignStr(context, apkPath));
                            // Each element has the form {"lib": package name, "sign": hex digest}.
                            object.put("lib", pkg);
                            object.put("sign", sign);
                            pkgSignMap.put(pkg, sign);
                            LogUtil2.d("UninstallBKBranchNative", " initNativeUnableAndInstallNativeVpnApkGameType pkg:" + pkg + " object:" + object.toString());
                            infoArray.put(object);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil2.d("UninstallBKBranchNative", " initNativeUnableAndInstallNativeVpnApkGameType error pkg:" + pkg);
                        }
                    }
                    LogUtil2.d("UninstallBKBranchNative", " initNativeUnableAndInstallNativeVpnApkGameType pkgInfo:" + infoArray.toString());
                    // The whole array is sent as one JSON string. A null or empty result is only
                    // logged, and nothing is parsed.
                    String result = GSUtil.fetchGameBlackList(context, infoArray.toString(),
                            false);
                    if (!TextUtils.isEmpty(result)) {
                        JsonUtil.parseGameTypeNativeInstall(result, unableNativeVmVersionNames,
                                context, pkgSignMap);
                    } else {
                        LogUtil2.d("UninstallBKBranchNative", " initNativeUnableAndInstallNativeVpnApkGameType result is null pkgInfo:" + infoArray.toString());
                    }
                }
            }
        });
    }
}
