package com.quick.sdk.slice;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.plugin.core.SliceApi;
import com.zero.support.core.AppContext;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;

/**
 * One loaded plugin APK: its class loader, resources with host fallback, a wrapping context and
 * its Application, all created in the constructor.
 */
public class PluginPackage implements SliceApi {
    public static final String TAG = PluginPackage.class.getSimpleName();
    private final PackageInfo packageInfo;
    private final AssetManager assets;
    private final File apkFile;
    private final DexClassLoader classLoader;
    private final PluginContext pluginContext;
    private final FallbackResources pluginResources;
    private SliceConfig metaData;

    public PluginPackage(PackageInfo info, AssetManager assetManager) {
        this.packageInfo = info;
        this.assets = assetManager;
        this.apkFile = new File(packageInfo.applicationInfo.sourceDir);
        // Order matters here. The class loader and pluginContext must exist before
        // installApplication, which loads classes and attaches that context.
        this.classLoader = createClassLoader();
        this.pluginResources = new FallbackResources(packageInfo.packageName, assetManager, AppContext.getApplication().getResources());
        this.pluginContext = new PluginContext(AppContext.getApplication(), packageInfo.applicationInfo.theme, pluginResources);
        this.metaData = new SliceConfig(packageInfo.applicationInfo.metaData);
        installApplication();
    }

    public SliceConfig getMetaData() {
        return metaData;
    }

    /**
     * Creates the Application, attaches pluginContext and installs providers before calling
     * onCreate. This follows the platform order, where providers start before
     * Application.onCreate.
     */
    private void installApplication() {
        String clazz = packageInfo.applicationInfo.name;
        // Without android:name a plain Application is used. A leading dot is relative to the
        // package, e.g. ".App" in "com.example" becomes "com.example.App".
        if (clazz == null) {
            clazz = Application.class.getName();
        }
        if (clazz.startsWith(".")) {
            clazz = packageInfo.packageName + clazz;
        }

        Application application = null;
        try {
            application = (Application) Class.forName(clazz, true, classLoader).newInstance();
            try {
                // Optional: an Application that declares attachPluginContext(Class, Object)
                // receives this package as its SliceApi. If the method is absent, that is only
                // logged.
                Method method = application.getClass().getMethod("attachPluginContext", new Class[]{Class.class, Object.class});
                method.setAccessible(true);
                method.invoke(application, new Object[]{SliceApi.class, this});
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // attachBaseContext is protected, so it is invoked reflectively.
            SliceInstrumentation.attachBaseContextMethod.invoke(application, pluginContext);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        this.application = application;
        installContentProviders(pluginContext);

        // If instantiation failed, application is null: providers are still installed and onCreate
        // is skipped.
        if (application != null) {
            application.onCreate();
        }

        Log.e(TAG, "install: " + application + "  " + (application != null ? application.getBaseContext() : null));
    }


    /**
     * Each provider is attached to the plugin context. One that fails to load is logged and
     * skipped, and the instances are not kept here.
     */
    private void installContentProviders(Context application) {
        if (packageInfo.providers == null) {
            Log.e(TAG, "installContentProvider: no provider");
            return;
        }
        for (ProviderInfo providerInfo : packageInfo.providers) {
            String clazz = resolveComponentName(providerInfo);
            try {
                ContentProvider contentProvider = (ContentProvider) Class.forName(clazz, true, classLoader).newInstance();
                contentProvider.attachInfo(application, providerInfo);
                Log.e(TAG, "installContentProvider: " + clazz);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    private String resolveComponentName(ComponentInfo activityInfo) {
        return resolveComponentName(activityInfo.packageName, activityInfo.name);
    }

    /**
     * Expands a leading-dot name against its package; fully qualified names pass through.
     */
    private String resolveComponentName(String packageName, String name) {
        if (name.startsWith(".")) {
            return packageName + name;
        }
        return name;
    }


    /**
     * The parent skips the host's own loader, so plugin classes are not resolved from the host
     * APK. Optimized dex goes next to the APK.
     */
    private DexClassLoader createClassLoader() {
        return new DexClassLoader(apkFile.getAbsolutePath(), apkFile.getParent(), packageInfo.applicationInfo.nativeLibraryDir, PluginPackage.class.getClassLoader().getParent());
    }

    @Override
    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public ClassLoader getClassLoader2() {
        return classLoader;
    }

    @Override
    public Context getContext() {
        return pluginContext;
    }

    @Override
    public PackageManager getPackageManager() {
        return SliceManager.getInstance().getPackageManager();
    }

    @Override
    public Intent requestSliceIntent(Intent raw) {
        return SliceManager.getInstance().wrapIntent(packageInfo.packageName, raw);
    }

    public ActivityInfo resolveActivityInfo(Intent intent) {
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return null;
        }
        return findActivityInfo(componentName.getClassName());
    }

    /**
     * The activity theme wins; 0 means unset, so the application theme is used.
     */
    public int resolveThemeResId(ActivityInfo activityInfo) {
        int themeResId = activityInfo.theme;
        if (themeResId == 0) {
            themeResId = packageInfo.applicationInfo.theme;
        }
        return themeResId;
    }

    /**
     * Matches by fully qualified name, expanding leading-dot names on both sides. Returns null for
     * null input or when nothing matches.
     */
    public ActivityInfo findActivityInfo(String clazz) {
        if (clazz == null) {
            return null;
        }
        if (clazz.startsWith(".")) {
            clazz = packageInfo.packageName + clazz;
        }
        for (ActivityInfo ai : packageInfo.activities) {
            String found = ai.name;
            if (found.startsWith(".")) {
                found = ai.packageName + found;
            }
            if (TextUtils.equals(found, clazz)) {
                return ai;
            }
        }
        return null;
    }

    /**
     * Context handed to plugin code: plugin resources, assets, theme, class loader and
     * Application. It uses SliceManager's package manager and redirects activity starts.
     */
    public class PluginContext extends ContextWrapper {

        private final int themeResId;
        private final FallbackResources resources;
        private final AssetManager assets;
        private Resources.Theme theme;

        public PluginContext(Context base, int themeResId, FallbackResources resources) {
            super(base);
            this.themeResId = themeResId;
            this.resources = resources;
            this.assets = resources.getAssets();
        }

        @Override
        public Context getApplicationContext() {
            return application;
        }

        @Override
        public Context getBaseContext() {
            return super.getBaseContext();
        }

        @Override
        public Resources.Theme getTheme() {
            // Built lazily from plugin resources on first request, then reused.
            if (theme == null) {
                theme = resources.newTheme();
                theme.applyStyle(themeResId, true);
            }
            return theme;
        }


        @Override
        public PackageManager getPackageManager() {
            return SliceManager.getInstance().getPackageManager();
        }

        @Override
        public ClassLoader getClassLoader() {
            return getClassLoader2();
        }

        @Override
        public Resources getResources() {
            return resources;
        }

        /**
         * Re-wraps so that resources stay the plugin's under the new configuration.
         */
        @Override
        public Context createConfigurationContext(Configuration overrideConfiguration) {
            FallbackResources resources = this.resources.withConfiguration(overrideConfiguration);
            return new PluginContext(getBaseContext(), themeResId, resources);
        }

        @Override
        public AssetManager getAssets() {
            return assets;
        }

        @Override
        public void startActivity(Intent intent) {
            Intent newIntent = redirectIntent(intent);
            super.startActivity(newIntent);
        }

        @Override
        public void startActivity(Intent intent, Bundle options) {
            Intent newIntent = redirectIntent(intent);
            super.startActivity(newIntent, options);
        }

        /**
         * With a caller package in the intent, that plugin is the target, or SliceResolvedActivity
         * when it is not installed. A resolved activity becomes a SliceActivity launch carrying a
         * SliceRequest. Anything unresolved goes out unchanged.
         */
        public Intent redirectIntent(Intent intent) {
            PluginPackage target = PluginPackage.this;
            String caller = SliceRequest.getCaller(intent);
            if (caller != null) {
                SliceTask sliceTask = SliceTask.forPackage(caller);
                // Both checks are made, so an installed task with no plugin package also falls
                // back to the resolver.
                target = sliceTask.isLoaded() ? sliceTask.getPluginPackage() : null;
                if (target == null || !sliceTask.isLoaded()) {
                    SliceRequest sliceIntent = new SliceRequest(null, intent, sliceTask.getPackageName());
                    Intent newIntent = new Intent(getContext(), SliceResolvedActivity.class);
                    sliceIntent.attachTo(newIntent);
                    return newIntent;
                }
            }
            // The explicit component is tried first, then SliceManager's lookup when that finds
            // nothing.
            ActivityInfo activityInfo = target.resolveActivityInfo(intent);
            if (activityInfo == null) {
                activityInfo = SliceManager.getInstance().findActivityInfo(target, intent);
            }
            if (activityInfo != null) {
                Intent newIntent = new Intent();
                newIntent.setComponent(new ComponentName(PluginPackage.this.getContext(), SliceActivity.class));
                SliceRequest sliceIntent = new SliceRequest(activityInfo, intent, activityInfo.packageName);
                sliceIntent.attachTo(newIntent);
                return newIntent;
            }
            return intent;

        }
    }

    private Application application;

    public Application getApplication() {
        return application;
    }

    @Override
    public Context newContext(Context callingContext, int themeResId) {
        FallbackResources fr = new FallbackResources(packageInfo.packageName, assets, callingContext.getResources());
        return new PluginContext(pluginContext, themeResId, fr);
    }
}
