/*
 * Keeps the game library's package plugin for the launching game at the plugin version the app
 * expects, then either lets the launch continue or restarts step B. The expected version comes
 * from InitialData, lowered by a current version stored as a string. The version installed for
 * each package is tracked in the "sp_flow_plugin_version" prefs. A package that needRemovePlugin
 * rejects has its plugin uninstalled and passes on, and an outdated package gets a reinstall. The
 * request passes on only when the package was already up to date and no proxy is selected;
 * otherwise the stream completes and step B runs again 200 ms later.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.launch.ActivityDataModel;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 插件状态
 */
public class PluginStateFunction implements Function<Request2, ObservableSource<Request2>> {
    public PluginStateFunction() {

    }

    /**
     * 插件状态函数
     *
     * @param request2 插件请求
     */
    @Override
    public ObservableSource<Request2> apply(Request2 request2) throws Exception {
        return createPluginObservable(request2);
    }

    public ObservableSource<Request2> createPluginObservable(Request2 request) throws Exception {
        return new ObservableSource<Request2>() {
            @Override
            public void subscribe(Observer<? super Request2> observer) {
                LogUtil2.d("PluginStateFunction", String.format("PluginStateFunction/subscribe:thread(%s)", Thread.currentThread().getName()));
                GaltenorAppInfo appInfo = request.getAppInfo();
                SharedPrefsHelper sharedPlugin = SharedPrefsHelper.open(request.getActivity(), "sp_flow_plugin_version");
                SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(request.getActivity(), "platform");
                int currentPluginVersion = 0;
                try {
                    // A missing key parses "-1", and a non-numeric value leaves 0; only a positive
                    // value can lower the target version below.
                    currentPluginVersion = Integer.parseInt(sharedPrefsHelper.getString("current_plugin_version", "-1"));
                } catch (Exception ignored) {

                }
                InitialData initialData = InitialData.getInstance(request.getActivity());
                // Is -1 when no plugin version is recorded for this package, which is below any
                // target of 0 or more.
                int pkgVersion = sharedPlugin.getInt(appInfo.getAppPackageName(), -1);
                int version = initialData.getCompVersion("plugin");
                // For example, an InitialData version of 12 with a stored current version of 10
                // gives 10; with -1 or 0 stored, the target stays 12.
                if (currentPluginVersion > 0 && currentPluginVersion < version) {
                    version = currentPluginVersion;
                }
                Activity activity = request.getActivity();
                SharedPreferences featureSp = activity.getSharedPreferences("feature_all", 0);
                String filePath = featureSp.getString("current_plugin_path", null);
                LogUtil2.d("PluginStateFunction", String.format("PluginStateFunction/subscribe:thread(%s), pkgVersion(%s), " +
                                "pluginVersion(%s), currentPluginVersionExtrated(%s), filePath(%s)", Thread.currentThread().getName(), pkgVersion, version, currentPluginVersion, filePath));
                // For this package, existing plugins are removed and the flow continues without
                // an install, since needRemovePlugin is always true for it.
                if (TextUtils.equals(appInfo.getAppPackageName(), "com.dalcomsoft.ssf")){
                    GameLibManager libManager = GameLibManager.getInstance();
                    Map pluginMap = libManager.getPlugins(0, appInfo.getAppPackageName());
                    Log.d("PluginStateFunction", "map = " + pluginMap);
                    if (null != pluginMap && pluginMap.size() > 0){
                        // Uninstalled only when the library reports at least one plugin; unlike
                        // the branch below, the stored version is not reset.
                        libManager.uninstallPlugin(0, appInfo.getAppPackageName(), "com.galtenor.packageplugin", 0);
                    }
                    observer.onNext(request);
                    return;
                } else if (needRemovePlugin(activity, appInfo.getAppPackageName())) {
                    //各种原因不允许安装插件的，走流程的时候如果有则删除
                    GameLibManager libManager = GameLibManager.getInstance();
                    libManager.uninstallPlugin(0, appInfo.getAppPackageName(), "com.galtenor.packageplugin", 0);
                    // Recording 0 marks the package as having no current plugin in the per-package
                    // prefs.
                    sharedPlugin.putInt2(appInfo.getAppPackageName(), 0);
                    observer.onNext(request);
                    return;
                }

                // needRemovePlugin is checked again here before any install.
                if (pkgVersion < version && !needRemovePlugin(activity, appInfo.getAppPackageName())) {
                    Log.d("PluginStateFunction", "subscribe:fix ");
                    // PlatSdkHelper may replace the path read from "feature_all" with a
                    // package-specific one; the stored version changes only when installPlugin
                    // returns a positive value.
                    filePath = PlatSdkHelper.getPluginPath(request.getActivity(), appInfo.getAppPackageName(), filePath);
                    int plugRet = GameLibManager.getInstance().installPlugin(0, appInfo.getAppPackageName(), filePath, 2);
                    LogUtil2.d("PluginStateFunction", String.format("PluginStateFunction/subscribe:thread(%s), reinstall plugRet(%s), " +
                            "pluginVersion(%s), filePath(%s)", Thread.currentThread().getName(), plugRet, version, filePath));
                    if (plugRet > 0) {
                        sharedPlugin.putInt2(appInfo.getAppPackageName(), version);
                    }
                }

                // pkgVersion still holds the value read before any reinstall, so a pass that has
                // just installed always takes the retry branch. For example, -1 against 10
                // installs and stores 10, then completes and retries; the retry reads 10 and
                // continues if no proxy is selected.
                if (pkgVersion >= version && TextUtils.isEmpty(request.getViewModel().getSelectedProxy())) {
                    observer.onNext(request);
                } else {
                    //再次执行B流程
                    observer.onComplete();
                    // Observable.timer runs on RxJava's computation scheduler by default; the
                    // activity is read again when the timer fires, and if it is null the retry is
                    // dropped.
                    Observable.timer(200, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            Activity mActivity = request.getActivity();
                            if (mActivity == null) {
                                return;
                            }
                            ActivityDataModel.getFromActivity(mActivity).launchWithStepB(request);
                        }
                    }, new ErrorConsumer());
                }
            }
        };
    }

    /**
     * 检测是否不允许安装插件
     *
     * @param pkg      包名
     * @return true 的时候代表要删除安装插件，走pass
     */
    public static boolean needRemovePlugin(Context mContext, String pkg) {
        // Decides in order: one hard-coded package always gives true and two others always give
        // false. Otherwise the result is false when the repository has no extra for the package,
        // and true only when the parsed game type's ext has bit 0x04000000 (67108864).
        Log.d("PluginStateFunction", "enter needRemovePlugin:   " + pkg);
        if (TextUtils.equals(pkg, "com.dalcomsoft.ssf")) {
            return true;
        }

        if (TextUtils.equals(pkg, "com.t2ksports.myteam") || TextUtils.equals(pkg, "com.axlebolt.standoff2")) {
            return false;
        }

        AppRepository appRepository = AppRepository.getInstance(mContext);
        AppExtraBean appExtra = appRepository.getAppExtra(pkg);
        if (appExtra == null) {
            return false;
        } else {
            // The game type is stored as JSON in the app extra; a null result or a missing ext
            // leaves remove false.
            GameType gameType = new Gson().fromJson(appExtra.getGameType(), new com.google.gson.reflect.TypeToken<GameType>() {
            }.getType());
            int ext = 0;
            boolean remove = false;
            if (gameType != null && gameType.getExt() != null) {
                ext = gameType.getExt();
                Log.d("PluginStateFunction", "needRemovePlugin: pkg   " + pkg + "  ext  " + ext);
                if ((ext & 0x04000000) == 67108864) {
                    remove = true;
                }
            }
            Log.d("PluginStateFunction", "needRemovePlugin:   " + pkg + "     remove  " + remove);
            return remove;
        }
    }
}
