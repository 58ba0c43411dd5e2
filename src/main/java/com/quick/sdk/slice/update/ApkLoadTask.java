package com.quick.sdk.slice.update;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.quick.sdk.slice.PluginPackage;
import com.quick.sdk.slice.PluginVersionStore;
import com.quick.sdk.slice.SliceTask;
import com.zero.support.core.AppContext;
import com.zero.support.core.task.AsyncTask2;
import com.zero.support.core.task.ObservableTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Executor;

/**
 * Loads the plug-in APK that a SliceTask's version store holds as current (taking a pending
 * downloaded version first) into a PluginPackage.
 */
public class ApkLoadTask extends ObservableTask<SliceTask, PluginPackage> {

    public void setTask(SliceTask task) {
        setParam(task);
    }

    /** Starts loading on the given executor. */
    @Override
    public AsyncTask2<SliceTask, PluginPackage> setExecutor(Executor executor) {
        start(executor);
        return this;
    }

    @Override
    protected PluginPackage compute(SliceTask task) throws Throwable {
        PluginVersionStore store = task.getSlice();
        store.applyPendingNext();
        String path = store.getCurrent();
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("no plug-in apk for " + task.getPackageName());
        }
        PackageManager pm = AppContext.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
                | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS | PackageManager.GET_META_DATA);
        if (info == null || info.applicationInfo == null) {
            throw new IllegalStateException("not an apk: " + path);
        }
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, path);
        return new PluginPackage(info, assets);
    }
}
