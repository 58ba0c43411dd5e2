/*
 * Builds and configures ad-platform factories by platform id. It maps an id to a factory class
 * name and finds that class on the classpath or, when dynamic loading is requested, after loading
 * that platform's jar. It then calls the class's getInstance(Context, String) by reflection. The
 * returned factory is given its id, has its SDK initialised and receives the stored
 * personalised-ad preference before it is handed back, and a failure at any step yields null. The
 * singleton also holds two fail-index fields that callers read and write through plain accessors,
 * which this class never consults itself.
 */
package com.android.admodule.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.admodule.util.DynamicLoadJarUtils;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdManager {
    private static volatile AdManager sInstance;
    /**
     * Both indices start at -1 and are volatile, so a value set on one thread is visible to
     * readers on others; nothing in this class interprets them.
     */
    private volatile int lastAdPlatFailIndex = -1;
    private volatile int lastAdPlatFailFirstIndex = -1;

    private AdManager() {

    }

    /**
     * Double-checked locking: the volatile sInstance lets the unsynchronised first check see a
     * fully built instance, and the lock keeps two racing threads from each creating one.
     */
    public static AdManager getInstance(){
        if(sInstance == null){
            synchronized (AdManager.class){
                if(sInstance == null){
                    sInstance = new AdManager();
                }
            }
        }

        return sInstance;
    }

    public int getLastAdPlatFailIndex() {
        return lastAdPlatFailIndex;
    }
    public int getLastAdPlatFailFirstIndex() {
        return lastAdPlatFailFirstIndex;
    }

    public void setLastAdPlatFailIndex(int lastAdPlatFailIndex) {
        this.lastAdPlatFailIndex = lastAdPlatFailIndex;
    }

    public void setLastAdPlatFailFirstIndex(int lastAdPlatFailFirstIndex) {
        this.lastAdPlatFailFirstIndex = lastAdPlatFailFirstIndex;
    }

    /**
     * Returns null for an unknown id, for a class that cannot be found or instantiated, or when
     * personalised ads are off and the factory rejects that setting. Id 52 first recurses for ids
     * 17 and 31, so both base factories are created and initialised before the aggregated one, and
     * if either is null the aggregate is not built.
     */
    public AvdsFactory getAvdsFactory(Context context, int useAdPlat, String from, boolean isDynamic) {
        String clazzName;
        switch (useAdPlat) {
            case 52:
                // the aggregated platform needs both base platforms
                AvdsFactory gdtFactory = getAvdsFactory(context, 17, from, isDynamic);
                AvdsFactory jrttFactory = getAvdsFactory(context, 31, from, isDynamic);
                Log.d("AdManager", "getAvdsFactory: gdtFactory = " + gdtFactory + ", jrttFactory = " + jrttFactory);
                if (gdtFactory == null || jrttFactory == null) {
                    Log.e("AdManager", "getAvdsFactory: base ad factory is null ");
                    return null;
                }
                clazzName = "com.galtenor.kxqp.avds.juhe.JuheFactory";
                break;
            case 17:
                clazzName = "com.galtenor.kxqp.avds.guangdiantongnew.GdtnewFactory";
                break;
            case 31:
                clazzName = "com.galtenor.kxqp.avds.jrttnew.JrttNewFactory";
                break;
            default:
                Log.d("AdManager", "getAvdsFactory: default " + useAdPlat);
                return null;
        }
        if (TextUtils.isEmpty(clazzName)) {
            return null;
        }
        Class<?> aClass = null;
        try {
            aClass = Class.forName(clazzName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("AdManager", "getAvdsFactory: aClass = " + aClass);
        // In dynamic mode a class missing from the classpath triggers loading the platform's jar
        // and a second lookup; once the class is present either way, the jar's assets are added to
        // the application context so the factory's resources resolve.
        if (isDynamic) {
            final String jarName = AvdsFactory.getJarNameWithPlatId(useAdPlat);
            if (aClass == null) {
                DynamicLoadJarUtils.loadDynamicJar(context, jarName);
                try {
                    aClass = Class.forName(clazzName);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (aClass != null) {
                //tryLoadResource
                Context applicationContext = context.getApplicationContext();
                DynamicLoadJarUtils.addAssetsToManager(applicationContext, jarName, DynamicLoadJarUtils.getJarFile(context, jarName));
            }

        }
        AvdsFactory adFactory = null;
        try {
            // Reached when no lookup so far succeeded: this retry throws ClassNotFoundException
            // again, and the catch below turns that into a null result.
            if (aClass == null) {
                Class<?> bClazz = Class.forName(clazzName);
                aClass = bClazz;
            }
            Log.d("AdManager", "getAvdsFactory: aClass = " + aClass);
            if (aClass != null) {
                Method getInstanceMethod = aClass.getDeclaredMethod("getInstance", Context.class, String.class);
                Log.d("AdManager", "getAvdsFactory: getInstanceMethod = " + getInstanceMethod);
                if (getInstanceMethod != null) {
                    // Passing aClass as the receiver works for a static getInstance, where Java
                    // ignores the receiver; a result that is not an AvdsFactory throws
                    // ClassCastException on the cast and is caught, leaving adFactory null.
                    Object invoke = getInstanceMethod.invoke(aClass, context, from);
                    Log.d("AdManager", "getAvdsFactory: invoke = " + invoke);
                    if (invoke != null) {
                        adFactory = (AvdsFactory) invoke;
                    }

                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adFactory == null || useAdPlat == -1) {
            Log.d("AdManager", "getAvdsFactory: finish adFactory = " + adFactory + ", useAdPlat = " + useAdPlat);
            return null;
        }
        // Configuration happens only after the reflective lookup succeeded: first the id, then SDK
        // initialisation, then the personalised-ad flag read from the "sp_customization"
        // preferences under key "ad", which defaults to true when unset.
        adFactory.setAdPlatId(useAdPlat);
        adFactory.initSdk(context);
        final SharedPrefsHelper instance = SharedPrefsHelper.getInstance(context, "sp_customization");
        boolean personalAd = instance.getBoolean("ad", true);
        // A factory that cannot apply the flag is still returned when personalised ads are
        // allowed, but is dropped when they are off. Example: stored false and setPersonalStatus
        // returning false gives null, while stored true and false gives the factory.
        if (!adFactory.setPersonalStatus(personalAd)) {
            if (!personalAd) {
                adFactory = null;
            }
        }
        return adFactory;
    }
}
