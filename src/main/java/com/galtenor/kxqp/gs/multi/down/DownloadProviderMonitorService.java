/*
 * Runs APK downloads from URLs through the system DownloadManager and installs the results.
 * launchDownload sends an intent whose action onStartCommand matches, and the work then runs on a
 * background work thread. There, startDownload skips URLs that already have a record, and
 * enqueueDownload queues the file and stores a WebDownBean in AppRepository. Completion broadcasts
 * trigger installApk, and parseFileInstall hands the file to installWebDownload, which checks the
 * APK on a second thread before opening the installer. A content observer on the downloads
 * provider, registered only while records exist, drops failed records, and the query action
 * reconciles every stored record.
 */
package com.galtenor.kxqp.gs.multi.down;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.WebDownBean;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.repository.AppRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadProviderMonitorService extends Service {

    /**
     * Also part of both intent action strings and the thread names, so changing it changes which
     * actions onStartCommand accepts.
     */
    private final static String TAG = "DownloadProviderMonitorService";

    /**
     * Set to this in onCreate; the methods below use it as their Context.
     */
    private DownloadProviderMonitorService serviceContext;

    private DownloadObserver downloadObserver;
    /**
     * Volatile because it is written on the main thread (onCreate, onDestroy) and on the work
     * thread (enqueueDownload, stopObserverIfIdle).
     */
    private volatile boolean observing;
    /**
     * Runs start, query, observer and completion work one at a time on a single background thread,
     * so record checks and updates made there do not interleave.
     */
    private Handler workHandler;
    /**
     * A separate thread for APK parsing and the installer launch, so slow parsing does not hold up
     * the work thread.
     */
    private Handler installHandler;
    private DownloadCompleteReceiver downloadReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadObserver = new DownloadObserver();
        LogUtil2.d(TAG, String.format("DownloadService/onCreate:thread(%s)", Thread.currentThread().getName()));
        serviceContext = this;
        // Both threads live until onDestroy quits their loopers; any runnables still queued at
        // that point are dropped.
        HandlerThread handlerThread = new HandlerThread(TAG + "_work");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());

        HandlerThread installHandleThread = new HandlerThread(TAG + "_install");
        installHandleThread.start();
        installHandler = new Handler(installHandleThread.getLooper());

        // The receiver stays registered for the whole service lifetime, while the observer is
        // registered only if records already exist.
        registerDownloadReceiver();
        registerContentObserver2();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each recognised action posts its work to the work thread and returns at once.
        if (intent != null) {
            String action = intent.getAction();
            // Must equal the action built in launchDownload; any other action is ignored, and the
            // service keeps running.
            if (TextUtils.equals(action, serviceContext.getPackageName() + "action.startDownload" + "." + TAG)) {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startDownloadFromIntent(intent);
                    }
                });
            } else if (TextUtils.equals(action, serviceContext.getPackageName() + "action.queryDownloadTask" + "." + TAG)) {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        queryCurrentDownTask();
                    }
                });
            }
        } else {
            // With no intent there is nothing to do, so the service stops itself.
            LogUtil2.d(TAG, String.format("DownloadProviderMonitorService/onStartCommand:thread(%s) intent", Thread.currentThread().getName(), intent));
            stopSelf();
        }

        // The system will not recreate the service after killing it; stored records can still be
        // handled later through the query action.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil2.d(TAG, String.format("DownloadProviderMonitorService/onDestroy:thread(%s)", Thread.currentThread().getName()));
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        unregisterContentObserver2();
        installHandler.getLooper().quit();
        workHandler.getLooper().quit();
    }

    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The receiver acts only on the completion action.
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        downloadReceiver = new DownloadCompleteReceiver();
        serviceContext.registerReceiver(downloadReceiver, intentFilter);
    }


    private void registerContentObserver2() {
        LogUtil2.d(TAG, "registerContentObserver  enter:");
        // notifyForDescendants is true, so changes to individual download rows under this URI also
        // fire onChange.
        if (!ListUtil.isEmpty(AppRepository.getInstance(serviceContext).getWebDownBeans()) && downloadObserver != null) {
            getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver);
            observing = true;
        } else {
            observing = false;
        }
    }

    private void unregisterContentObserver2() {
        LogUtil2.d(TAG, "unregisterContentObserver  enter:");
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
        observing = false;
    }

    /**
     * Returns three ints, and only index 2 is filled, with the DownloadManager status; indices 0
     * and 1 stay -1. If no row matches the id, index 2 stays 0, which equals no status constant,
     * so callers treat the download as not failed.
     */
    private int[] queryDownloadStatus(long downloadId) {
        int[] result = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) serviceContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                result[2] = cursor.getInt(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Installs a finished download if its status is STATUS_SUCCESSFUL, reporting stage 2 first.
     * The record is removed afterwards in every case, including other statuses and exceptions,
     * because the removal sits after the try block.
     */
    private void installApk(final Context context, final WebDownBean webDownBean) {
        LogUtil2.d(TAG, "installApk enter webDownBean:" + webDownBean);
        Cursor cursor = null;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(webDownBean.downloadId);
        try {
            cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(index);
                LogUtil2.d(TAG, "installApk  webDownBean:" + webDownBean + " status:" + status);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    ToastUtil.showToast(context, context.getString(R.string.download_success));
                    StatisticsManager2.getInstance().reportWebDownload(context, 2, webDownBean.fromServerDownloadPkg, webDownBean.bannerId);
                    LogUtil2.d(TAG, "installApk  webDownBean:" + webDownBean);

                    // Must run before the finally block closes the cursor, since it reads the
                    // local file URI from the current row.
                    parseFileInstall(cursor, serviceContext, webDownBean);
                }
            }
        } catch (Exception e) {
            LogUtil2.d(TAG, "installApk error webDownBean:" + webDownBean);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        AppRepository.getInstance(context).removeWebDownBean(webDownBean.downloadId);
    }


    /**
     * Only URLs ending in ".apk" are handled. A URL that already has a stored record, or a null
     * list from the lookup, gets the already-downloading toast instead of a second download.
     */
    private void startDownload(String url, final String userAgent, final String contentDisposition, String mimetype, final long contentLength, String pageBannerId, String pageBannerDownloadPkg) {

        LogUtil2.d(TAG, "startDownload enter url:" + url + " userAgent:" + userAgent + " contentDisposition:" + contentDisposition + " mimetype:" + mimetype + " contentLength:" + contentLength
                + " bannerId:" + pageBannerId + " bannerDownloadPkg:" + pageBannerDownloadPkg
        );

        if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
            List<WebDownBean> webDownBeans = AppRepository.getInstance(this.serviceContext).getWebDownBeansFor(url);
            if (webDownBeans != null && webDownBeans.size() == 0) {
                final Uri source = Uri.parse(url);
                LogUtil2.d(TAG, "startDownload 1 url:" + url + " userAgent:" + userAgent + " contentDisposition:" + contentDisposition + " mimetype:" + mimetype + " contentLength:" + contentLength
                        + " bannerId:" + pageBannerId + " bannerDownloadPkg:" + pageBannerDownloadPkg
                );
                if (source != null) {
                    String path = url;
                    // The file name is the last path segment without ".apk": a URL ending in
                    // "/dl/game.apk" gives "game". Without a slash, the whole URL is kept before
                    // stripping.
                    String[] split = path.split("/");
                    if (split.length > 1) {
                        path = split[split.length - 1];
                    }
                    // The substring up to lastIndexOf(".apk") is valid here because the URL, and
                    // so its last segment, ends with ".apk".
                    enqueueDownload(url, userAgent, contentDisposition, mimetype, contentLength, path.substring(0, path.lastIndexOf(".apk")), source,
                            pageBannerId, pageBannerDownloadPkg
                    );
                }
            } else {
                ToastUtil.showToast(serviceContext, serviceContext.getString(R.string.note_background_running_download));
            }

        }
    }

    /**
     * Extra keys must match those set in launchDownload; a missing content length becomes 0.
     */
    private void startDownloadFromIntent(Intent intent) {
        LogUtil2.d(TAG, "startDownload enter ");

        String url = intent.getStringExtra("key_url");
        String userAgent = intent.getStringExtra("key_user_agent");
        String contentDisposition = intent.getStringExtra("key_content_disposition");
        String mimetype = intent.getStringExtra("key_mime_type");
        long contentLength = intent.getLongExtra("content_length", 0L);

        String pageBannerId = intent.getStringExtra("page_banner_id");
        String pageBannerDownloadPkg = intent.getStringExtra("page_banner_download_pkg");

        LogUtil2.d(TAG, "startDownload url:" + url + " userAgent:" + userAgent + " contentDisposition:" + contentDisposition + " mimetype:" + mimetype + " contentLength:" + contentLength
                + " bannerId:" + pageBannerId + " bannerDownloadPkg" + pageBannerDownloadPkg
        );

        startDownload(url, userAgent, contentDisposition, mimetype, contentLength, pageBannerId, pageBannerDownloadPkg);
    }

    private void enqueueDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, String path, Uri source, String pageBannerId, String pageBannerDownloadPkg) {
        LogUtil2.d(TAG, "download 2 url:" + url + " userAgent:" + userAgent + " contentDisposition:" + contentDisposition + " mimetype:" + mimetype + " contentLength:" + contentLength
                + " bannerId:" + pageBannerId + " bannerDownloadPkg" + pageBannerDownloadPkg + "path:" + path
        );


        DownloadManager downloadManager = (DownloadManager) serviceContext.getSystemService(DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(source);

        // Both mobile and Wi-Fi are allowed, and the notification stays visible after completion.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Without mounted external storage no destination is set, and DownloadManager picks its
        // default location.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            request.setDestinationInExternalFilesDir(serviceContext, Environment.DIRECTORY_DOWNLOADS, path + ".apk");
        }


        try {
            // The record is stored only after enqueue succeeds; if enqueue throws, nothing is
            // recorded and the failure is only logged.
            Long downloadId = downloadManager.enqueue(request);
            WebDownBean webDownBean = new WebDownBean();
            webDownBean.downloadId = downloadId;
            webDownBean.url = url;
            webDownBean.size = contentLength;
            webDownBean.fromServerDownloadPkg = pageBannerDownloadPkg;
            webDownBean.bannerId = pageBannerId;
            AppRepository.getInstance(this.serviceContext).addWebDownBean(webDownBean);

            // The download has only been queued at this point, so this URI serves only the log
            // line.
            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);

            LogUtil2.d(TAG, "download 3 url:" + url + " userAgent:" + userAgent + " contentDisposition:" + contentDisposition + " mimetype:" + mimetype + " contentLength:" + contentLength
                    + " downloadId:" + downloadId + " uri_file:" + uri + " bannerDownloadPkg" + pageBannerDownloadPkg);

            ToastUtil.showToast(serviceContext, "开始下载");
            // The observer is unregistered whenever the record list empties, so a new download
            // registers it again.
            if (!observing) {
                registerContentObserver2();
            }

            // Stage codes passed to reportWebDownload: 1 on enqueue, 2 on successful completion, 3
            // when the installer is launched.
            StatisticsManager2.getInstance().reportWebDownload(serviceContext, 1, pageBannerDownloadPkg, pageBannerId);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.d(TAG, "fail download 2 url:" + url + " userAgent:" + userAgent + " contentDisposition:" + contentDisposition + " mimetype:" + mimetype + " contentLength:" + contentLength
                    + " bannerDownloadPkg" + pageBannerDownloadPkg
            );
        }

    }

    /**
     * Checks each stored record: successful downloads are reported, installed, and removed after
     * the loop; failed ones are removed; paused ones are cancelled and enqueued again. Pending and
     * running downloads are left as they are.
     */
    private void queryCurrentDownTask() {
        LogUtil2.d(TAG, "queryCurrentDownTask  enter:");
        List<WebDownBean> webDownBeans = AppRepository.getInstance(serviceContext).getWebDownBeans();
        Cursor cursor = null;
        DownloadManager downloadManager = (DownloadManager) serviceContext.getSystemService(DOWNLOAD_SERVICE);
        List<WebDownBean> resolved = new ArrayList<>();
        if (webDownBeans != null && webDownBeans.size() > 0) {
            for (WebDownBean webDownBean : webDownBeans) {
                LogUtil2.d(TAG, "queryCurrentDownTask  webDownBean:" + webDownBean);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(webDownBean.downloadId);
                try {
                    cursor = downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(index);
                        LogUtil2.d(TAG, "queryCurrentDownTask  webDownBean:" + webDownBean + " status:" + status);
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            resolved.add(webDownBean);
                            StatisticsManager2.getInstance().reportWebDownload(serviceContext, 2, webDownBean.fromServerDownloadPkg, webDownBean.bannerId);
                            parseFileInstall(cursor, serviceContext, webDownBean);
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            AppRepository.getInstance(serviceContext).removeWebDownBean(webDownBean.downloadId);
                        } else if (status == DownloadManager.STATUS_PAUSED) {
                            // The record must be removed before startDownload, which would
                            // otherwise see the URL as already downloading and skip it. The user
                            // agent, disposition and MIME type are not kept in the record, so null
                            // is passed.
                            AppRepository.getInstance(serviceContext).removeWebDownBean(webDownBean.downloadId);
                            downloadManager.remove(webDownBean.downloadId);
                            startDownload(webDownBean.url, null, null, null, webDownBean.size, webDownBean.bannerId, webDownBean.fromServerDownloadPkg);
                        }
                    }
                } catch (Exception e) {
                    LogUtil2.d(TAG, "queryCurrentDownTask  error webDownBean:" + webDownBean);
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            for (WebDownBean webDownBean : resolved) {
                AppRepository.getInstance(serviceContext).removeWebDownBean(webDownBean.downloadId);
            }

            // Only reached when there were records; unregisters the observer if the list is now
            // empty.
            stopObserverIfIdle();
        }
    }

    /**
     * Turns the row's COLUMN_LOCAL_URI into a file path and a Uri. On Android N and later, the Uri
     * comes from FileProvider with authority "<package>.fileProvider", which must match the app's
     * declared provider. An empty local URI does nothing, and any exception is only logged.
     */
    private void parseFileInstall(Cursor cursor, Context context, WebDownBean webDownBean) {
        LogUtil2.e(TAG, "parseFileInstall: webDownBean:" + webDownBean);
        try {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            String fileUrl = cursor.getString(columnIndex);
            if (fileUrl != null && fileUrl.length() > 0) {
                Uri parse = Uri.parse(fileUrl);
                String path = parse.getPath();
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(path));
                } else {
                    uri = Uri.fromFile(new File(path));
                }
                // The Uri is only logged by installWebDownload; the install intent is built from
                // the path.
                installWebDownload(context, path, uri, webDownBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.e(TAG, "parseFileInstall: webDownBean:" + webDownBean + e.toString());
        }

    }

    /**
     * On the install thread, parses the APK and opens the installer only if the package name was
     * read, matches the record's fromServerDownloadPkg, is neither this app's package nor
     * ArchCompatManager's process package, and the installed version is not newer. Example:
     * installed versionCode 12 and downloaded 10 give shouldInstall false, so the file is deleted
     * and nothing is installed.
     */
    private void installWebDownload(Context context, final String path, Uri uri, final WebDownBean webDownBean) {
        LogUtil2.d(TAG, "installWebDownload uri :" + uri + " path:" + path + " webDownBean:" + webDownBean);
        installHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ToastUtil.showToast(serviceContext, "开始解析");
                    boolean shouldInstall = true;
                    String packageName = null;
                    String appName = "";
                    File file = new File(path);
                    // A missing file ends the task without deleting or installing anything.
                    if (!file.exists()) {
                        LogUtil2.d(TAG, "installWebDownload file no exit : path:" + path);
                    } else {
                        int versionCode = 0;
                        PackageInfo plugInfo = GSUtil.getPackageInfoFromApk(context, path);
                        if (plugInfo != null) {
                            PackageManager pm = context.getPackageManager();
                            packageName = plugInfo.packageName;
                            String versionName = plugInfo.versionName;
                            versionCode = plugInfo.versionCode;
                            ApplicationInfo appInfo = plugInfo.applicationInfo;
                            if (appInfo != null) {
                                // Pointing the source paths at the APK lets loadLabel read the
                                // label from the downloaded file.
                                appInfo.sourceDir = path;
                                appInfo.publicSourceDir = path;
                                appName = appInfo.loadLabel(pm).toString();
                            }
                            LogUtil2.d(TAG, "installWebDownload  appName:" + appName
                                    + "  packageName:" + packageName + " versionName: " + versionName + " versionCode:" + versionCode + " path:" + path);
                        }

                        if (!TextUtils.isEmpty(packageName)) {
                            PackageManager pm = context.getPackageManager();
                            try {
                                // A null result or an exception leaves shouldInstall true, so a
                                // package that is not installed yet can still be installed.
                                PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(packageName, 0);
                                if (packageInfo != null) {
                                    int versionCodeNative = packageInfo.versionCode;
                                    LogUtil2.d(TAG, "installWebDownload versionCode:" + versionCode + " versionCodeNative:" + versionCodeNative);
                                    // Equal versions still count as installable, since the test is
                                    // <=.
                                    shouldInstall = versionCodeNative <= versionCode ? true : false;
                                } else {
                                    LogUtil2.d(TAG, "installWebDownload enter packageInfo == null webDownBean:" + webDownBean);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil2.d(TAG, "installWebDownload native fail webDownBean:" + webDownBean);
                            }
                        }
                        // Example: a download whose package differs from fromServerDownloadPkg is
                        // rejected even when its version is newer.
                        if (!shouldInstall || StringUtils.isEmpty(packageName)
                                || !TextUtils.equals(webDownBean.fromServerDownloadPkg, packageName)
                                || TextUtils.equals(context.getPackageName(), packageName)
                                || TextUtils.equals(ArchCompatManager.getInstance(context).getProcessPackageName(), packageName)) {
                            // The file is deleted in every rejected case except when the package
                            // is this app's own or the process package.
                            if (!TextUtils.equals(context.getPackageName(), packageName)
                                    && !TextUtils.equals(ArchCompatManager.getInstance(context).getProcessPackageName(), packageName)) {
                                FileUtil.deleteFile(file.getAbsolutePath());
                            }
                            LogUtil2.d(TAG, "installWebDownload not install uri :" + uri + " path:" + path);
                            return;

                        }

                        LogUtil2.d(TAG, "installWebDownload install uri :" + uri + " path:" + path);
                        final Intent install = GSUtil.getInstallActivityIntent(path);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the context here is always the
                        // service, not an Activity.
                        install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(install);
                        // Stored and reported only after startActivity returns, so a failed launch
                        // skips both.
                        GSUtil.putWebDownloadInfo(context, webDownBean.fromServerDownloadPkg, webDownBean.bannerId);
                        StatisticsManager2.getInstance().reportWebDownload(context, 3, webDownBean.fromServerDownloadPkg, webDownBean.bannerId);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Unregisters the observer once no records remain; it is called after each install and after
     * each reconciliation.
     */
    private void stopObserverIfIdle() {
        // 监听任务结束
        if (observing && ListUtil.isEmpty(AppRepository.getInstance(serviceContext).getWebDownBeans()) && downloadObserver != null) {
            unregisterContentObserver2();
        }
    }

    /**
     * Static entry point for callers: non-APK URLs are dropped before any service start, and the
     * extras below must match the keys read in startDownloadFromIntent.
     */
    public static void launchDownload(Context context, String url, String userAgent, String contentDisposition, String mimetype, long contentLength,
                                      String bannerId, String pageBannerDownloadPkg) {

        LogUtil2.d(TAG, "startDownload 0 url:" + url + " userAgent:" + userAgent + " contentDisposition:" + contentDisposition
                + " mimetype:" + mimetype + " contentLength:" + contentLength + " downloadPkg:" + pageBannerDownloadPkg
        );
        if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
            Intent intent = new Intent(context, DownloadProviderMonitorService.class);
            intent.setAction(context.getPackageName() + "action.startDownload" + "." + TAG);
            intent.putExtra("key_url", url);
            intent.putExtra("key_user_agent", userAgent);
            intent.putExtra("key_content_disposition", contentDisposition);
            intent.putExtra("key_mime_type", mimetype);
            intent.putExtra("content_length", contentLength);

            intent.putExtra("page_banner_id", bannerId);
            intent.putExtra("page_banner_download_pkg", pageBannerDownloadPkg);

            try {
                // startService can throw, for example when the app may not start services from the
                // background; the failure is only logged.
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.d(TAG, "startDownload fail url:" + url + " userAgent:" + userAgent + " contentDisposition:" + contentDisposition +
                        " mimetype:" + mimetype + " contentLength:" + contentLength + " downloadPkg:" + pageBannerDownloadPkg
                        + " e:" + e.getMessage()
                );
            }
        }
    }

    /**
     * Callbacks arrive on the main looper and are moved to the work thread. The observer only
     * removes records whose download failed; successful downloads are handled by
     * DownloadCompleteReceiver.
     */
    private class DownloadObserver extends ContentObserver {

        DownloadObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil2.d(TAG, String.format("onChange/handleMessage:thread(%s) ", Thread.currentThread()));
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<WebDownBean> webDownBeans = AppRepository.getInstance(serviceContext).getWebDownBeans();
                    if (webDownBeans != null && webDownBeans.size() > 0) {
                        for (WebDownBean webDownBean : webDownBeans) {
                            // Each change notification costs one DownloadManager query per stored
                            // record.
                            int[] status = queryDownloadStatus(webDownBean.downloadId);
                            LogUtil2.d(TAG, String.format("onChange/handleMessage:thread(%s) %d %d %d  webBean:(%s)", Thread.currentThread(), status[0], status[1], status[2], webDownBean.toString()));
                            // A missing row yields status 0 from queryDownloadStatus, so its
                            // record is kept.
                            if (status[2] == DownloadManager.STATUS_FAILED) {
                                AppRepository.getInstance(serviceContext).removeWebDownBean(webDownBean.downloadId);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Broadcasts carry the DownloadManager id; ids with no stored record, such as downloads not
     * started here, are ignored.
     */
    public class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent == null ? null : intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                LogUtil2.d(TAG, "onReceive downloadApkId:" + downloadApkId);
                // The lookup runs on the main thread; the install itself is posted to the work
                // thread.
                final WebDownBean webDownBean = AppRepository.getInstance(context).getWebDownBean(downloadApkId);
                if (webDownBean != null) {
                    LogUtil2.d(TAG, "onReceive installApk webDownBean:" + webDownBean);
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // installApk removes the record first, so the idle check that follows
                            // can find the list empty.
                            installApk(context, webDownBean);
                            stopObserverIfIdle();
                        }
                    });
                }
            }
        }
    }
}
