/*
 * Turns an integer ad-platform id into a ready AvdsFactory. loadFactory maps the id to a factory
 * class name and loads that class by reflection, loading a local jar first if the class is absent.
 * It then calls the class's static getInstance, configures the result and checks it before
 * returning it. initFactory wraps loadFactory with a per-id cache and an app id from getAppId. Ids
 * 60 and 93 first call initFactory for id 17, so that factory is created and cached before theirs.
 */
package com.android.admodule.adfactory;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.admodule.util.DynamicLoadJarUtils;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The factory logic is all static, so loadFactory and initFactory can be called without going
 * through getInstance.
 */
public class AdManager {

    /**
     * volatile is needed for the double-checked locking below, so a thread that sees a non-null
     * instance also sees it fully constructed.
     */
    private static volatile AdManager instance;

    /**
     * Keyed by platform id. Only non-null factories are stored, so an id whose load failed is
     * tried again on every initFactory call.
     */
    private static ConcurrentHashMap<Integer, AvdsFactory> factoryCache = new ConcurrentHashMap<>();

    private AdManager() {

    }

    public static AdManager getInstance() {
        // The unsynchronized check keeps later calls lock-free. The second check inside the lock
        // stops two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }


    /**
     * 获取广告工厂类
     */
    public static AvdsFactory loadFactory(Context context, int adPlat, String id, boolean loadLocalJar) {
        // Returns null in any of these cases: the id maps to no class, the class cannot be
        // resolved, getInstance is missing or throws, the id-60 version check fails, or
        // setPersonalStatus does not report success.
        LogUtil.d("AdManager", "getAvdsFactory: " + adPlat + ", " + id + ", " + loadLocalJar);
        String className = null;
        // Several ids share one class. For example, 86 and 91 both give GdtnewFactory in the
        // guangdiantongnew package, while 36 picks a different package's class with the same
        // simple name.
        switch (adPlat) {
            case 1:
            case 100:
            case 101: {
                className = "com.galtenor.kxqp.avds.baidu.BdFactory";
                break;
            }
            case 17:
            case 86:
            case 91: {
                className = "com.galtenor.kxqp.avds.guangdiantongnew.GdtnewFactory";
                break;
            }
            case 31:
            case 85: {
                className = "com.galtenor.kxqp.avds.jrttnew.JrttNewFactory";
                break;
            }
            case 81:
            case 82:
            case 83: {
                className = "com.android.app.content.tanx.TanxFactory";
                break;
            }
            case 71: {
                className = "com.galtenor.kxqp.avds.jrttnew.JrttNewRenderFactory";
                break;
            }
            case 70:
            case 79:
            case 88:
            case 89:
            case 90: {
                className = "com.galtenor.kxqp.jingdong.JingdongFactory";
                break;
            }
            case 72: {
                className = "com.galtenor.kxqp.jingdong.JDRenderFactory";
                break;
            }
            case 48:
            case 76: {
                className = "com.android.app.content.ks.KsFactory";
                break;
            }
            case 36: {
                className = "com.galtenor.kxqp.avds.guangdiantong2_new.GdtnewFactory";
                break;
            }
            case 60: {
                // The factory for id 17 must exist first, and initFactory creates or reuses it. If
                // it fails, className stays null and the method returns null. Calling this from
                // inside initFactory does not deadlock, because the class lock is reentrant.
                AvdsFactory jrttAvdsFactory = initFactory(context, 17);
                LogUtil.d("AdManager", "getAvdsFactory:JUHE avdsFactory = " + jrttAvdsFactory);
                if (jrttAvdsFactory != null) {
                    className = "com.galtenor.kxqp.avds.juhe.JuheFactory";
                }
                break;
            }
            case 67:
            case 75: {
                className = "com.galtenor.kxqp.umeng.UMengFactory";
                break;
            }
            case 69: {
                className = "com.galtenor.kxqp.mintegral.MintegralFactory";
                break;
            }
            case 56:
            case 57: {
                className = "com.galtenor.kxqp.gs.lygames.LyAdFactory";
                break;
            }
            case 93: {
                AvdsFactory jrttAvdsFactory = initFactory(context, 17);
                LogUtil.d("AdManager", "getAvdsFactory:FUSION avdsFactory = " + jrttAvdsFactory);
                if (jrttAvdsFactory != null) {
                    className = "com.android.app.content.fusion.FusionFactory";
                }
                break;
            }
            default: {
                LogUtil.d("AdManager", "getAvdsFactory: default " + adPlat);
                // Bounds are inclusive. For example, 1040 gives ZmMFFactory, 1051 gives ZmFactory,
                // and 999 gives no class.
                if (adPlat >= 1030 && adPlat <= 1050) {
                    className = "com.galtenor.kxqp.avds.zhuomeng.ZmMFFactory";
                } else if (adPlat >= 1000) {
                    className = "com.galtenor.kxqp.avds.zhuomeng.ZmFactory";
                }
            }
        }
        LogUtil.d("AdManager", "getAvdsFactory: className = " + className + ", " + adPlat);

        // Reached for unmapped ids such as 2, and for 60 or 93 when the id-17 factory could not be
        // made.
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        Class<?> aClass = null;
        // Catching Error as well means a missing class or a failed link, such as
        // NoClassDefFoundError, only leaves aClass null.
        try {
            aClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        LogUtil.d("AdManager", "getAvdsFactory: aClass = " + aClass);
        // With loadLocalJar set, a class that was not found triggers loading this id's jar and one
        // more lookup. The jar's assets are registered only once the class resolves.
        if (loadLocalJar) {
            String jarName = AvdsFactory.getJarNameWithPlatId(adPlat);
            if (aClass == null) {
                DynamicLoadJarUtils.loadDynamicJar(context, jarName);
                try {
                    aClass = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error error) {
                    error.printStackTrace();
                }
            }
            if (aClass != null) {
                DynamicLoadJarUtils.addAssetsToManager(context.getApplicationContext(), jarName, DynamicLoadJarUtils.getJarFile(context, jarName));
            }
        }

        LogUtil.d("AdManager", "getAvdsFactory: classLoader = " + context.getClassLoader());

        AvdsFactory avdsFactory = null;
        try {
            Class<?> factoryParent = Class.forName("com.galtenor.kxqp.avds.AvdsFactory");
            LogUtil.d("AdManager", "getAvdsFactory: factoryParent = " + factoryParent);
            // This last attempt is not locally guarded. A failure here jumps to the outer catches
            // and the method returns null.
            if (aClass == null) {
                aClass = Class.forName(className);
            }
            LogUtil.d("AdManager", "2getAvdsFactory: aClass = " + aClass);
            if (aClass != null) {
                Method getInstanceMethod = null;
                Object invoke = null;
                // Only ZmFactory takes (Context, int). ZmMFFactory falls through to the
                // two-argument path.
                if (TextUtils.equals(className, "com.galtenor.kxqp.avds.zhuomeng.ZmFactory")) {
                    getInstanceMethod = aClass.getDeclaredMethod("getInstance", Context.class, int.class);
                    if (getInstanceMethod != null) {
                        invoke = getInstanceMethod.invoke(aClass, context, adPlat);
                    }
                } else {
                    // These ids try getInstance(Context, int, String) first. Others, such as 36,
                    // 48, 71 or 72, go straight to getInstance(Context, String). The inner try is
                    // what allows the fallback, because getDeclaredMethod throws
                    // NoSuchMethodException rather than returning null.
                    if (adPlat == 1 ||
                            adPlat == 17 ||
                            adPlat == 31 ||
                            adPlat == 70 ||
                            adPlat == 79 ||
                            adPlat == 85 ||
                            adPlat == 86 ||
                            adPlat == 100 ||
                            adPlat == 101 ||
                            (adPlat >= 81 && adPlat <= 83) ||
                            (adPlat >= 88 && adPlat <= 91)) {
                        try {
                            getInstanceMethod = aClass.getDeclaredMethod("getInstance", Context.class, int.class, String.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            getInstanceMethod = null;
                        }
                        if (getInstanceMethod != null) {
                            invoke = getInstanceMethod.invoke(aClass, context, adPlat, id);
                        }
                    }
                    // 没有三参数的getInstance时使用(Context, String)版本
                    if (getInstanceMethod == null) {
                        // If this signature is also absent, getDeclaredMethod throws into the
                        // outer catch and avdsFactory stays null.
                        getInstanceMethod = aClass.getDeclaredMethod("getInstance", Context.class, String.class);
                        if (getInstanceMethod != null) {
                            invoke = getInstanceMethod.invoke(aClass, context, id);
                        }
                    }
                }
                LogUtil.d("AdManager", "getAvdsFactory: getInstanceMethod = " + getInstanceMethod);
                LogUtil.d("AdManager", "getAvdsFactory: invoke = " + invoke);
                if (invoke != null) {
                    avdsFactory = (AvdsFactory) invoke;
                    // Id 60 also needs the static AdRequest.getSdkVersion to return a digits-only
                    // string of at least 2800020. For example, "2800019", "2.8" or an empty string
                    // all make the method return null.
                    if (adPlat == 60 && avdsFactory != null) {
                        Class<?> adRequestCc = Class.forName("com.common.util.sdk.client.AdRequest");
                        if (adRequestCc == null) {
                            Log.e("AdManager", "getFactoryByType: AdRequest is null");
                        } else {
                            Method getSdkVersion = adRequestCc.getDeclaredMethod("getSdkVersion");
                            String sdkVersion = (String) getSdkVersion.invoke(adRequestCc);
                            if (TextUtils.isEmpty(sdkVersion)
                                    || !TextUtils.isDigitsOnly(sdkVersion)
                                    || Integer.parseInt(sdkVersion) < 2800020) {
                                LogUtil.d("AdManager", "getAvdsFactory: sdkVersion=" + sdkVersion);
                                return null;
                            }

                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        // Setup runs in order: platform id, application, initSdk, then the personalization flag.
        // initSdk runs before the success check, so a factory that is then rejected has still been
        // initialised.
        if (avdsFactory != null && adPlat != -1) {
            avdsFactory.setAdPlatId(adPlat);
            avdsFactory.setApplication(DataInfo.getApplicationContext());
            avdsFactory.initSdk(context);
            boolean isPersonalized = DataInfo.isPersonalizedStatus();
            Log.d("AdManager", "getAvdsFactory: isPersonalizedStatus = " + isPersonalized);
            try {
                boolean result = avdsFactory.setPersonalStatus(isPersonalized);
                // A false result is ignored only for the two zhuomeng classes. A throw from
                // setPersonalStatus lands in the catch and gives null.
                if (result || TextUtils.equals(className, "com.galtenor.kxqp.avds.zhuomeng.ZmFactory") ||
                        TextUtils.equals(className, "com.galtenor.kxqp.avds.zhuomeng.ZmMFFactory")) {
                    return avdsFactory;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }
        LogUtil.d("AdManager", "getAvdsFactory: finish adFactory = " + avdsFactory + ", useAdPlat = " + adPlat);
        return null;
    }

    /**
     * 初始化广告工厂类
     */
    public static AvdsFactory initFactory(Context context, int AD_PLAT_ID) {
        LogUtil.d("AdManager", "1 initAdFactory: ");
        // -1 is treated as no platform and is never cached or loaded.
        if (AD_PLAT_ID == -1) {
            return null;
        }
        // The lock-free read serves cached ids. The re-read under the lock stops two callers with
        // the same id from both loading. The lock is shared by all ids and by getInstance, so
        // loads run one at a time.
        AvdsFactory factory = factoryCache.get(AD_PLAT_ID);
        LogUtil.d("AdManager", "initAdFactory: contains = " + (factory != null) + ", " + AD_PLAT_ID);
        if (factory == null) {
            synchronized (AdManager.class) {
                factory = factoryCache.get(AD_PLAT_ID);
                if (factory == null) {
                    LogUtil.d("AdManager", "start initAdFactory: " + AD_PLAT_ID);
                    // The application context is passed on, and the local jar is allowed.
                    factory = loadFactory(context.getApplicationContext(), AD_PLAT_ID, getAppId(context, AD_PLAT_ID), true);
                    if (factory != null) {
                        factoryCache.put(AD_PLAT_ID, factory);
                    }
                    LogUtil.d("AdManager", "end initAdFactory: " + AD_PLAT_ID + ", " + factory);
                }
            }
        }
        LogUtil.d("AdManager", "2 initAdFactory: ");
        return factory;
    }

    /**
     * 根据广告平台获取APPID
     */
    public static String getAppId(Context context, int useAdPlat) {
        // Server configuration takes priority. The built-in keys below are used only when it
        // returns an empty value. Ids with no case here, such as 60, 69 or 81, keep whatever
        // AdConfig returned.
        String initId = AdConfig.getAppId(context, useAdPlat);
        if (TextUtils.isEmpty(initId)) {
            Log.d("AdManager", "getAppIdWithPlatId: no server appId config " + useAdPlat);
            switch (useAdPlat) {
                case 1:
                case 100:
                case 101: {
                    initId = "BD_APP_ID";
                    break;
                }
                case 17:
                case 36:
                case 86:
                case 91: {
                    initId = "GDT_APP_ID";
                    break;
                }
                case 31:
                case 71:
                case 85: {
                    initId = "JRTT_APP_ID";
                    break;
                }
                case 48:
                case 76: {
                    // The key depends on the host package name, so one specific package gets its
                    // own key.
                    if (TextUtils.equals(context.getPackageName(), "com.mibelor.splay")) {
                        initId = "KS_APP_ID_SPLAY";
                    } else {
                        initId = "KS_APP_ID";
                    }
                    break;
                }
                case 67:
                case 75: {
                    // Two comma-separated values are carried in one string.
                    initId = "UMENG_APP_ID,UMENG_APP_SECRET";
                    break;
                }
                case 70:
                case 72:
                case 79:
                case 88:
                case 89:
                case 90: {
                    // Two specific package names share the alternate key. Every other package gets
                    // the default one.
                    if (TextUtils.equals(context.getPackageName(), "com.mibelor.splay") ||
                            TextUtils.equals(context.getPackageName(), "com.mibelor.liteplay")) {
                        initId = "JD_APP_ID_SPLAY";
                    } else {
                        initId = "JD_APP_ID";
                    }
                    break;
                }
                case 93: {
                    if (TextUtils.equals(context.getPackageName(), "com.mibelor.splay")) {
                        initId = "FUSION_APP_ID_SPLAY";
                    } else {
                        initId = "FUSION_APP_ID";
                    }
                    break;
                }
            }
        }
        LogUtil.d("AdManager", "getAppIdWithPlatId: " + useAdPlat + ", " + initId);
        return initId;
    }

}
