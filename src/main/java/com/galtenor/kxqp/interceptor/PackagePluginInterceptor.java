package com.galtenor.kxqp.interceptor;

import android.util.Log;

import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.launch.function.PluginStateFunction;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;

/**
 * package包安装插件
 */
public class PackagePluginInterceptor implements Interceptor2 {
    private static final String TAG = "PackagePluginInterceptor";
    @Override
    public Response2 intercept(Chain chain) {
        Request2 request = chain.getRequest();
        Log.d(TAG, "PackagePluginInterceptor/accept() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");
        // Runs the rest of the chain first, because the plugin work depends on the downstream
        // result.
        Response2 response2 = chain.proceed(request);
        int resultCode = response2.resultCode;
        boolean isSpecialInstall = (request.getFlag() & 0x100000)
                == 0x100000;

        // && binds tighter than ||. Plugin work is skipped for any negative code except -4, and
        // always when flag bit 0x100000 is set. Codes -4, zero and positive go on.
        if (resultCode < 0 && resultCode != -4 || isSpecialInstall) {
            return response2;
        }
        //安装成功后的处理
        installPlugin(request);

        LogUtil2.i(TAG, "PackagePluginInterceptor/accept() called end: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");
        return response2;
    }

    /**
     * 安装插件
     */
    private void installPlugin(Request2 request) {
        String packageName = request.getPackageName();
        if (packageName == null) {
            return;
        }
        // This flag update runs for every package with a name, before the check for whether a
        // plugin is needed.
        GameLibManager.getInstance().updateAppFlag(request.getUid(), request.getPackageName(), 536870912L, false);
        boolean needPlugin = PluginUtil.isB64Eligible(packageName);
        LogUtil2.d(TAG, "installPlugin needPlugin: " + needPlugin);
        if (!needPlugin) {
            return;
        }

        String expectedPluginPath = request.getContext().getSharedPreferences("feature_all", 0).getString("current_plugin_path", null);
        // A missing stored path, or a path whose file does not exist, skips both the plugin
        // install and the version record.
        if (!(expectedPluginPath != null && new File(expectedPluginPath).exists())) {
            return;
        }

        boolean removePlugin = PluginUtil.isWebPackage(packageName)
                || PluginStateFunction.needRemovePlugin(request.getContext(), packageName);
        // When the plugin should be removed, only the install call is skipped. The version below
        // is still recorded.
        if (!removePlugin) {
            int ret;
            String pkg = request.getPackageName();
            String pluginPath = PlatSdkHelper.getPluginPath(request.getContext(), pkg, expectedPluginPath);
            ret = GameLibManager.getInstance().installPlugin(request.getUid(), pkg, pluginPath, 2);
            if (ret != 1) {
                Log.e(TAG, "installPlugin ret: " + ret + ", pkg = " + pkg);
            }
        }

        int compatVersion = 0;
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(request.getContext(), "platform");
        try {
            // A missing value parses to -1. An unparsable value leaves 0. Both fall through to the
            // assistant version.
            compatVersion = Integer.parseInt(sharedPrefsHelper.getString("current_plugin_version", "-1"));
        } catch (Exception e) {
        }
        int assistantVersion = InitialData.getInstance(request.getContext()).getCompVersion("plugin");
        int version;
        // Picks the smaller positive version. Compat 3 with assistant 5 gives 3, compat 7 with
        // assistant 5 gives 5, and compat -1 gives 5.
        if (compatVersion > 0 && compatVersion < assistantVersion) {
            version = compatVersion;
        } else {
            version = assistantVersion;
        }
        SharedPrefsHelper.open(request.getContext(), "sp_flow_plugin_version")
                .putInt2(request.getPackageName(), version);
        Log.d(TAG, "installPlugin end: ");
    }
}
