/*
 * Runs local update work on a worker HandlerThread owned by each instance, and reports results to
 * a BaseLocalUpdateFragment on the main thread. All data work goes through the shared
 * LocalAppRepository instance. This covers querying the update and ignored lists, apk cleanup per
 * package, starting and cancelling downloads, ignoring and unignoring, and saving grouped apps.
 * Most public methods only post a task to workerHandler, so tasks run one at a time in the order
 * posted. release drops the fragment, so late results are discarded, and quits the worker looper;
 * subclasses supply ignoreApp.
 */
package com.galtenor.kxqp.gs.ui.update.local;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.StatFs;
import android.widget.Toast;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.update.model.LocalAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class LocalUpdatePresenter implements BasePresenter {
    protected BaseLocalUpdateFragment fragment;
    protected Context context;
    protected Handler workerHandler;
    protected Handler mainHandler;
    protected LocalAppRepository dataManager;

    public LocalUpdatePresenter(BaseLocalUpdateFragment uiCallback, Context context) {
        this.fragment = uiCallback;
        this.context = context;
        // Each presenter starts its own thread, which only release stops.
        HandlerThread thread = new HandlerThread("LocalUpdateWorker");
        thread.start();
        workerHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        dataManager = LocalAppRepository.getInstance(context);
    }

    public void reloadApps(){
        // The fragment is checked once to show loading. The main-thread callback checks the field
        // again because release may have cleared it in the meantime.
        final BaseLocalUpdateFragment cl = fragment;
        if (cl != null){
            cl.showLoading();
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Both queries run on the worker thread. queryApps(false) gives the update
                    // list and getVisibleApps gives the list passed to onAppsLoaded as ignored.
                    List<LocalAppInfo> updateList = dataManager.queryApps(false);
                    final List<LocalAppInfo> ignoredList = dataManager.getVisibleApps();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment != null){
                                fragment.hideLoading();
                                fragment.onAppsLoaded(updateList, ignoredList);
                            }
                        }
                    });
                }
            });
        }
    }

    public void onPackageAdded(final String packageName) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Deletes the saved apk for the package and clears the repository's bitmap cache,
                // both on the worker thread.
                String savePath = dataManager.getApkPath(packageName);
                deleteApkFile(savePath);
                dataManager.clearBitmapCache();
            }
        });
    }

    private boolean deleteApkFile(String file) {
        return dataManager.deleteApkFile(file);
    }

    public void installApp(final LocalAppInfo item) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                dataManager.downloadApp(item);
            }
        });
    }

    public DownBean createDownBean(LocalAppInfo item) {
        // Runs on the caller's thread, unlike most methods here.
        return dataManager.prepareDownBean(item);
    }

    public void onPackageRemoved(final String pkg) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                dataManager.cancelDownload(pkg);
            }
        });
    }

    public void startDownload(DownBean bean) {
        // Passes the bean to the repository's pauseDownload, on the caller's thread.
        dataManager.pauseDownload(bean);
    }

    public void release(){
        fragment = null;
        // Quitting the looper ends the worker thread, and tasks still queued are dropped.
        workerHandler.getLooper().quit();
    }

    public void setDisplayLimit(final int count) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                dataManager.saveAppCount(count);
            }
        });
    }

    public void cancelDownloads(List<LocalAppInfo> allApps, final boolean ignore) {
        // The list is captured as given, not copied. The fragment builds a fresh list for each
        // call.
        final List<LocalAppInfo> allDownloading = allApps;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                dataManager.saveDownloadingApps(allDownloading, ignore);
            }
        });
    }

    public void startInstalls(List<LocalAppInfo> allApps, final boolean ignore) {
        final List<LocalAppInfo> allInstallable = allApps;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                dataManager.saveDownloadedApps(allInstallable, ignore);
            }
        });
    }

    public void resumeDownloads(List<LocalAppInfo> allApps, final boolean ignore) {
        final List<LocalAppInfo> allPaused = allApps;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                dataManager.savePausedApps(allPaused, ignore);
            }
        });
    }

    /**
     * Updates the ignore state synchronously on the caller's thread, then reloads both lists. The
     * two methods below follow the same pattern for lists.
     */
    protected void downloadApp(LocalAppInfo item) {
        dataManager.ignoreApp(item);
        reloadApps();
    }

    protected void startInstallList(List<LocalAppInfo> items) {
        dataManager.ignoreApps(items);
        reloadApps();
    }

    protected void startInstallAll(List<LocalAppInfo> items) {
        dataManager.unignoreApps(items);
        reloadApps();
    }

    public void onPackageUpdated(final String pkg) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // onPackageAdded posts another task to this same looper. The apk deletion
                // therefore runs only after this task finishes, after the unignore and the queries
                // below.
                onPackageAdded(pkg);
                // set not ignore
                dataManager.unignorePackage(pkg);
                // update ui
                final List<LocalAppInfo> allApps;
                allApps = dataManager.queryApps(false);
                final List<LocalAppInfo> ignoredApps = dataManager.getVisibleApps();
                // Unlike reloadApps, no hideLoading call is made here.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment != null){
                            fragment.onAppsLoaded(allApps, ignoredApps);
                        }
                    }
                });
            }
        });
    }

    public abstract void ignoreApp(LocalAppInfo item);

    public void downloadAll(List<LocalAppInfo> allApps) {
        final List<LocalAppInfo> finalAllApps = allApps;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Free space in bytes is the block size times the number of available blocks on
                // external storage.
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                final long availableSize = blockSize * availableBlocks;
                long needSize = 0;
                List<LocalAppInfo> list = new ArrayList<>();
                for (LocalAppInfo item : finalAllApps) {
                    // Apps with status 2, 1 or 5 are skipped and do not count toward the needed
                    // space.
                    if (item.downloadStatus != 2
                        && item.downloadStatus != 1
                        && item.downloadStatus != 5)
                    {
                        needSize += item.appSize;
                        list.add(item);
                    }
                }

                // All or nothing. For example, statuses 0, 4 and 2 at 40 MB each need 80 MB, so
                // with 100 MB free the first two are downloaded. With exactly 80 MB free, equal
                // space is refused: none is downloaded and a toast is posted to the main thread.
                if (needSize >= availableSize) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, SwipeResourceUtil.getString(
                                context, "no_enough_storage"), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        LocalAppInfo item = list.get(i);
                        dataManager.downloadApp(item);
                    }
                }
            }
        });
    }
}
