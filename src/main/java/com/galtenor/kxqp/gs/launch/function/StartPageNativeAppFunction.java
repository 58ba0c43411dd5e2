/*
 * Decides how a mainland app whose native package is installed on the device is launched from the
 * start page, and passes every other app on unchanged. subscribe builds a StartPageCallback around
 * the request and observer, then picks one branch. Local APKs go straight to the callback, and
 * minors outside the allowed hours get a limit dialog that ends the chain. Apps with a valid main
 * type get a legal alert from the view model, which is handed the callback, and the rest start
 * through the callback directly. StartPageCallback.onAction then opens the acceleration screen or
 * launches the game, completing the observer either way.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.launch.interceptor.RealChain;
import com.galtenor.kxqp.gs.launch.interceptor.SwitchProxyInterceptor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.accelerate.AccelerateActivity;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.GameUtil2;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 启动页微端APP
 */
public class StartPageNativeAppFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 p) throws Exception {
        return createStartCheck(p);
    }

    public ObservableSource<Interceptor2.Request2> createStartCheck(final Interceptor2.Request2 request) throws Exception {
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                final GaltenorAppInfo info = request.getAppInfo();
                final Context context = request.getActivity();
                // Created before the branches so the local-APK path, the legal alert and the
                // direct start can share it.
                StartPageCallback callback = new StartPageCallback(request, observer);
                Log.i("StartPageNativeAppFunction", "subscribe: native path " + (info != null ? info.path : null));
                // A null info or a non-mainland app is passed straight on with onNext.
                if (info != null && info.isMainlandApp()) {
                    boolean nativeApkExists = GSUtil.isPackageInstalled(context, info.getAppPackageName());
                    // Only an installed native package is handled; otherwise this branch just
                    // logs.
                    if (nativeApkExists) {
                        final GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
                        Calendar calendar = Calendar.getInstance();
                        int day = calendar.get(Calendar.DAY_OF_WEEK);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        boolean isInNightTime = hour >= 20 && hour <= 21;
                        // The allowed window is hour 20 or 21 on Friday, Saturday or Sunday.
                        // Saturday 21:30 gives true, while Saturday 22:05 or Tuesday 20:10 gives
                        // false.
                        isInNightTime = isInNightTime && (day == Calendar.SATURDAY || day == Calendar.SUNDAY || day == Calendar.FRIDAY);
                        Log.d("StartPageNativeAppFunction", "the hour is " + hour);
                        Log.d("StartPageNativeAppFunction", "(hour >= 20 || hour <= 21) "
                                + (hour >= 20 && hour <= 21) + " day  " + day);
                        Map<String, GameType> nativeGameTypes = GameTypeHelper.getNativeGameTypesCopy();
                        int mainType = 0;
                        if (nativeGameTypes.get(info.getAppPackageName()) != null) {
                            GameType gameType = nativeGameTypes.get(info.getAppPackageName());
                            // mainType stays 0 when the package has no native game type or its
                            // main value is null.
                            mainType = gameType.getMain() == null ? mainType : gameType.getMain();
                        }
                        // apkFrom 2 is checked first, so these apps skip both the minor time limit
                        // and the legal alert.
                        if (info.apkFrom == 2) {
                            callback.onAction();
                        } else if (request.isMinor() && !isInNightTime) {
                            final String limitText = context.getString(R.string.run_night_limit);
                            ThreadPool.mainThread(() ->
                                    DialogUtil.showConfirmDialog((FragmentActivity) context,
                                            "启动页", limitText, new ContainerDialog.OnButtonClickListener() {
                                                @Override
                                                public void onClick(DialogFragment dialog) {
                                                    dialog.dismiss();
                                                    Schedulers.io().scheduleDirect(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            observer.onComplete();
                                                        }
                                                    });

                                                }
                                            }));
                        } else if (gameTypeHelper.isValidMainType(mainType)) {//需要VPN的游戏
                            // Copied into a final local because the anonymous Runnable can capture
                            // only effectively final values, and mainType is reassigned above.
                            final int mainTypeCopy = mainType;
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // showLegalAlertDialog receives the callback, so reaching
                                    // onAction on this path is left to that dialog.
                                    request.getViewModel().showLegalAlertDialog(info, mainTypeCopy, callback);
                                }
                            });
                        } else {//不需要VPN的直接启动
                            if (request.isMinor()) {
                                SharedPrefsHelper sph = SharedPrefsHelper.open(request.getActivity(), "sp_config");
                                // For minors, the package name is stored under
                                // sp_key_key_start_notice in sp_config before starting.
                                sph.putString3("sp_key_key_start_notice", info.appPackageName);
                            }
                            callback.onAction();
                        }
                    } else {
                        Log.d("StartPageNativeAppFunction", "StartPageNativeAppFunction NOT INSTALL");
                    }
                } else {
                    observer.onNext(request);
                }
            }
        };
    }

    /**
     * Bridges a launch decision back to the Rx chain: onAction picks acceleration or a direct
     * start and completes the observer in both branches.
     */
    public static class StartPageCallback implements DialogUtil.Callback {
        Interceptor2.Request2 request;
        Observer<? super Interceptor2.Request2> observer;
        /**
         * When true, the acceleration check reads GameTypeHelper's cached values. The
         * three-argument constructor can set it false to query GameAttributesHelper instead and
         * exclude registered plugins.
         */
        private boolean useCache = true;

        /**
         * 构造器
         */
        public StartPageCallback(Interceptor2.Request2 request, Observer<? super Interceptor2.Request2> observer) {
            this.request = request;
            this.observer = observer;
        }

        /**
         * 构造器
         *
         * @param useCache 是否使用缓存中的分类值
         */
        public StartPageCallback(Interceptor2.Request2 request, Observer<? super Interceptor2.Request2> observer, boolean useCache) {
            this.request = request;
            this.observer = observer;
            this.useCache = useCache;
        }

        @Override
        public void onAction() {
            GaltenorAppInfo info = request.getAppInfo();
            Context context = request.getActivity();
            if (shouldAccelerate(context, info)) {
                Log.d("StartPageNativeAppFunction", "to AccelerateActivity");
                // Local APKs skip proxy switching. Other apps run SpecificProxyFunction on the IO
                // scheduler, then the SwitchProxyInterceptor chain.
                if (info.apkFrom != 2) {
                    Observable.just(request).observeOn(Schedulers.io()).flatMap(new SpecificProxyFunction())
                            .skipWhile(new Predicate() {
                                @Override
                                public boolean test(Object p) throws Exception {
                                    return runSwitchProxy((Interceptor2.Request2) p);
                                }

                                public boolean runSwitchProxy(Interceptor2.Request2 request) throws Exception {
                                    List<Interceptor2> list = new ArrayList<>();
                                    list.add(new SwitchProxyInterceptor());
                                    // A RealChain with a single interceptor, starting at index 0;
                                    // its proceed result is the skip decision.
                                    RealChain realChain = new RealChain(list, 0, request);
                                    return realChain.proceed(request);
                                }
                            })
                            .subscribe(new Consumer() {
                                @Override
                                public void accept(Object p) throws Exception {
                                    logSwitchNode((Interceptor2.Request2) p);
                                }

                                public void logSwitchNode(Interceptor2.Request2 request) throws Exception {
                                    Log.d("StartPageNativeAppFunction", "switch node");
                                }
                            });
                }
                // The acceleration screen is started and the observer completed right away,
                // without waiting for the proxy chain above.
                Intent intent = new Intent(context, AccelerateActivity.class);
                intent.putExtra("appInfo", info);
                context.startActivity(intent);
                observer.onComplete();
            } else {//直接启动
                Log.d("StartPageNativeAppFunction", "to startLocalGame");
                // Completing here instead of calling onNext means later steps of the outer launch
                // chain are skipped on both paths.
                GameUtil2.launchGame(context, info.getAppPackageName());
                BiUploadHelper.getInstance().reportAppStartDelayed(context, info);
                observer.onComplete();
            }
        }

        /**
         * 是否需要进行加速
         */
        public boolean shouldAccelerate(Context context, GaltenorAppInfo info) {
            //是否断网
            SharedPrefsHelper sph = SharedPrefsHelper.open(context, "sp_total_info");
            boolean isDisconnected = sph.getBoolean("sp_disconnectioin", false);
            // A stored disconnection flag, an unavailable plugin or a null info each gives false
            // before the other checks run.
            if (!isDisconnected && !PluginUtil.isPluginUnavailable(context)
                    && info != null) {
                boolean shouldAccelerate = false;
                boolean isLocalApk = info.apkFrom == 2;
                if (isLocalApk) {
                    // Local APKs (apkFrom 2) always accelerate once the checks above pass.
                    return true;
                } else {
                    if (useCache) {
                        shouldAccelerate |= GameTypeHelper.getInstance().isAccelerate(info.appPackageName);
                    } else {
                        shouldAccelerate |= GameAttributesHelper.getInstance().isAccelerate2(context, info.appPackageName)
                                && !PluginUtil.isRegisteredPlugin(info.getAppPackageName());
                    }
                    // Three sources are ORed: the cached or fresh accelerate flag, isMain8, and
                    // the native VPN requirement.
                    shouldAccelerate |= GameTypeHelper.getInstance().isMain8(info.getAppPackageName());
                    shouldAccelerate |= (NativeVpnHelper.isRequireOpenNativeVpn(context, info.getAppPackageName()));
                    // The anti-addiction check then gates the whole result, so isMain8 true with
                    // that check false still returns false.
                    shouldAccelerate = shouldAccelerate && GameAttributesHelper.getInstance().isAntiAddictionAccelerateFromUtil(info.appPackageName);
                }
                return shouldAccelerate;
            }
            return false;
        }
    }
}
