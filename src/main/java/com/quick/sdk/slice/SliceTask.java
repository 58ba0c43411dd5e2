/*
 * A per-package load task whose source is an ApkLoadTask run on the shared thread pool, and whose
 * value is the loaded PluginPackage. Tasks are shared through SliceManager, so forPackage returns
 * the same task each time for a given name. Separately, fetchResult asks UpdateApi for update
 * info, using the base name and token from this package's PluginVersionStore. It keeps a
 * successful response and requests again after a failed one.
 */
package com.quick.sdk.slice;

import com.quick.sdk.slice.update.ApkLoadTask;
import com.quick.sdk.slice.update.UpdateApi;
import com.quick.sdk.slice.update.UpdateInfo;
import com.zero.support.core.ThreadUtils;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.observable.Observable;
import com.zero.support.core.observable.Observer;
import com.zero.support.core.task.Response;
import com.zero.support.core.task.SourcedTask;
import com.zero.support.core.task.TaskSource;

public class SliceTask extends SourcedTask<PluginPackage> {
    /**
     * Holds the latest update response. A version of -1 is read as never having been set.
     */
    private final Observable<Response<UpdateInfo>> resultObservable2 = new Observable<>();

    public static SliceTask forPackage(String packageName) {
        return SliceManager.getInstance().getOrCreateTask(packageName);
    }

    private final String packageName;

    public SliceTask(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    @Override
    protected TaskSource<PluginPackage> createSource() {

        // Each call builds a new ApkLoadTask that is bound to this task and runs on the pool
        // executor.
        ApkLoadTask apkLoadTask = new ApkLoadTask();
        apkLoadTask.setTask(this);
        apkLoadTask.setExecutor(ThreadUtils.getPoolExecutor());
        return apkLoadTask;
    }

    /**
     * Trace: on the first call nothing is stored and the version is -1, so a request fires. After
     * a success, later calls return the same observable without a new request. After a failure,
     * the stored value is reset and a new request fires.
     */
    public synchronized Observable<Response<UpdateInfo>> fetchResult() {
        Response<UpdateInfo> response = resultObservable2.getValue();
        if(response!=null) {
            if (response.isSuccess()) {
                return resultObservable2;
            }
            resultObservable2.reset();
        }
        if (response!=null || resultObservable2.getVersion() == -1) {
            //fire update
            ApiManager2.create(UpdateApi.class).fetchUpdate(getSlice().getBaseName(), getSlice().getToken()).observe(new Observer<Response<UpdateInfo>>() {
                @Override
                public void onChanged(Response<UpdateInfo> response) {
                    // Any response is stored, success or failure. A failure is cleared only by the
                    // next fetchResult call.
                    resultObservable2.setValue(response);
                }
            });

        }
        return resultObservable2;
    }

    /** The loaded plug-in package, or null while it is not loaded. */
    public PluginPackage getPluginPackage() {
        // Returns null until the task reports loaded, even if getValue already holds something.
        return isLoaded() ? getValue() : null;
    }

    public PluginVersionStore getSlice() {
        // Shares the manager's per-package store, so every caller using this package name sees the
        // same object.
        return SliceManager.getInstance().getSliceCache(packageName);
    }


}
