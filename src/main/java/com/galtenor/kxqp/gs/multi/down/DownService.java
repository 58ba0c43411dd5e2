/*
 * Shows download, install and Google service progress notifications, and keeps the service in the
 * foreground while any caller holds it. Static helpers send explicit intents whose action selects
 * the work. onStartCommand posts each one to a single HandlerThread, so the id map, the name
 * cache, the counter and the foreground set change in arrival order on that thread. Notifications
 * share one name-to-id map, filled with package names by updateProgress and with app names by
 * addNotification and clickInstallApk. Foreground holds are counted in a set: the first id pauses
 * the DownManager and starts the foreground notification, and removing the last id undoes both.
 */
package com.galtenor.kxqp.gs.multi.down;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.NotificationHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DownService extends Service {

    /**
     * DownManager handed to binding clients; bind, unbind and rebind toggle its handle-pause flag.
     */
    private DownManager binder;
    /**
     * This instance, used as the Context for resource lookups and notification building.
     */
    private DownService service;
    private NotificationManager mNm;
    private NotificationHelper.NotificationBuilder mNb;
    /**
     * Maps a name to its notification id. An entry is dropped when its download notification
     * finishes or is cancelled for good, so a later notification under that name gets a new id.
     */
    private Map<String, Integer> mNotificationIds = new HashMap<>();
    private Handler mHandler;
    /**
     * Caches package name to display label, so PackageManager is asked at most once per package
     * while the service lives.
     */
    private Map<String, String> mAppNames = new HashMap<>();
    /**
     * Ids currently holding the service in the foreground; its size serves as the reference count.
     */
    private Set<String> mForegroundPackageNameSet = new HashSet<>();

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("DownService", "onBind:");
        // Sets the flag while a client is bound; onUnbind clears it and onRebind sets it again.
        binder.setHandlePause(true);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DownService",String.format("DownService/onCreate:thread(%s)",
                Thread.currentThread().getName()));
        service = this;
        binder = DownManager.getInstance(this);
        // Both fields take DownManager.getInstance(this); this one is used only by the foreground
        // start and stop code.
        foregroundBinder = DownManager.getInstance(this);
        //操作其他线程的数据下载情况，避免主线程操作。
        HandlerThread serviceWorkThread = new HandlerThread("DownService");
        serviceWorkThread.start();
        // Every action from onStartCommand runs on this looper one at a time, which is what keeps
        // the plain HashMap and HashSet fields from being changed by two threads at once.
        mHandler = new Handler(serviceWorkThread.getLooper());
    }

    /**
     * 将DownService置为前台。
     */
    private void startForegroundNotification() {
        Log.d("DownService",String.format("DownService/startForegroundInternal:thread(%s)",
                Thread.currentThread().getName()));
        Notification notification = null;
        try {
            String title = ResourceUtil2.getString(service, "do_not_close_app");
            String text = String.format(ResourceUtil2.getString(service, "app_running_download"),
                    ResourceUtil2.getString(service, "app_name"));
            Intent intent = new Intent(this, MainActivity.class);
            PendingIntent resultIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification = new NotificationHelper.NotificationBuilder()
                    .setIconName("icon")
                    .setTitle(text)
                    .setContent(title)
                    .setContentIntent(resultIntent)
                    .build(service);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("DownService", "DownService/startForeground:" + ex.toString());
        }

        // If building the notification failed, a blank Notification stands in so startForeground
        // still receives a non-null one.
        if (notification == null) {
            notification = new Notification();
        }

        if (Build.VERSION.SDK_INT >= 16) {
            notification.priority = Notification.PRIORITY_MAX;
        }
        try {
            // Id 2 is reserved for this notification; getNotificationId never hands out 2, so
            // download notifications cannot replace it.
            startForeground(2, notification);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the service with nothing to deliver, so
        // the service stops itself.
        if (intent == null) {
            Log.d("DownService",String.format("DownService/onStartCommand:thread(%s) intent",
                    Thread.currentThread().getName(), intent));
            stopSelf();
        } else {
            String action = intent.getAction();
            // The two foreground actions are the package name joined directly to the suffix, with
            // no separator, which matches what startForegroundExternal and stopForegroundExternal
            // build; the other actions are plain strings.
            if (TextUtils.equals(action, service.getPackageName() + "action.stopForeground")) {
                // The intent is captured and its extras are read on the worker thread, not on the
                // main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String foregroundId = intent.getStringExtra("key_foreground_id");
                        if (TextUtils.isEmpty(foregroundId)) {
                            return;
                        }
                        stopForegroundForPackage(foregroundId);
                    }
                });
            } else if (TextUtils.equals(action, service.getPackageName() + "action.startForeground")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String foregroundId = intent.getStringExtra("key_foreground_id");
                        if (TextUtils.isEmpty(foregroundId)) {
                            return;
                        }
                        startForegroundForPackage(foregroundId);
                    }
                });
            } else if (TextUtils.equals(action, "action.updateProgress")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(intent);
                    }
                });
            } else if (TextUtils.equals(action, "action.updateState")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateState(intent);
                    }
                });
            } else if (TextUtils.equals(action, "action_notify_progress")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyProgress(intent);
                    }
                });
            } else if (TextUtils.equals(action, "action_click_install_apk")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        clickInstallApk(intent);
                    }
                });
            } else if(TextUtils.equals(action,"action.close.process.state")){
                //解除通知
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelNotification(intent);
                    }
                });
            }
        }
        // START_NOT_STICKY: after the process is killed the service is not recreated until a new
        // start command arrives.
        return START_NOT_STICKY;
    }

    private void clickInstallApk(Intent intent) {
        String path = intent.getStringExtra("key_apk_path");
        String appName = intent.getStringExtra("key_app_name");
        Log.d("DownService",String.format("DownService/clickInstallApk:thread(%s) appName(%s) apkPath(%s)",
                Thread.currentThread().getName(), appName, path));

        String content = String.format("%s下载完成，点击安装", appName);
        String title = String.format(ResourceUtil2.getString(service, "app_downloading"), appName);
        // Keyed by the app name, so this reuses the id of the progress notification shown under
        // the same name and replaces it with the install prompt.
        int notificationId = getNotificationId(appName);
        Intent cancelIntent = GSUtil.getInstallActivityIntent(path);
        // NEW_TASK is needed to start an activity from outside an activity context; the read grant
        // lets the receiving activity open the intent's data URI.
        cancelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent resultIntent = PendingIntent.getActivity(service, 0, cancelIntent, 0);
        Notification notification = new NotificationHelper.NotificationBuilder()
                .setIconName("icon")
                .setTitle(title)
                .setContent(content)
                .setProgress(100, 100, false)
                .setContentIntent(resultIntent)
                .build(service);
        getNotificationManager().notify(notificationId, notification);
    }

    /**
     * Progress defaults to 0 when absent. Below 100 the content is the percentage, so 37 gives
     * "37%". At 100 or more the notification is cancelled and its id dropped, so a later
     * addNotification under that name gets a new id.
     */
    private void notifyProgress(Intent intent) {
        int progress = intent.getIntExtra("key_progress", 0);
        String appName = intent.getStringExtra("key_app_name");
        String content = String.format("%d%%", progress);
        String title = String.format(ResourceUtil2.getString(service, "app_downloading"), appName);
        int notificationId = getNotificationId(appName);
        if (progress < 100) {
            Notification notification = getNotificationBuilder()
                    .setTitle(title)
                    .setContent(content)
                    .setProgress(100, progress, false)
                    .build(service);
            getNotificationManager().notify(notificationId, notification);
        } else {
            getNotificationManager().cancel(notificationId);
            mNotificationIds.remove(appName);
        }
    }

    private void startForegroundForPackage(String packageName) {
        // A repeated start for an id already held is ignored, so one stop releases it however many
        // starts were sent.
        if(mForegroundPackageNameSet.contains(packageName)){
            return;
        }
        mForegroundPackageNameSet.add(packageName);
        // Only the id that takes the set from empty to one entry pauses the manager and starts the
        // foreground notification; later ids only add themselves.
        if(mForegroundPackageNameSet.size()==1){
            foregroundBinder.setMainlandPaused(true);
            startForegroundNotification();
        }
    }

    private void stopForegroundForPackage(String packageName) {
        // A stop for an id that holds nothing is ignored.
        if(mForegroundPackageNameSet.contains(packageName)){
            mForegroundPackageNameSet.remove(packageName);
            LogUtil2.d("DownService",String.format("DownService/stopForegroundByPackageName:thread(%s) mForegroundPackageNameSet(%s)",
                    Thread.currentThread().getName(),mForegroundPackageNameSet.size()));
            // When the last hold ends, the manager is unpaused, the id that released it is posted
            // on LiveDataBus under key_stop_foreground, and stopForeground(true) removes
            // notification 2.
            if(mForegroundPackageNameSet.size()==0){
                foregroundBinder.setMainlandPaused(false);
                LiveDataBus.getInstance().with("key_stop_foreground").postValue(packageName);
                stopForeground(true);
                Log.d("DownService",String.format("DownService/stopForegroundByPackageName:thread(%s) stopForeground...",Thread.currentThread().getName()));
            }
        }
    }

    /**
     * 更新进度信息和状态信息
     * <p/>
     */
    private void updateProgress(Intent intent) {
        if (intent == null) {
            return;
        }
        // Type picks the path: 5 goes to the Google service notification with id 1, 4 resolves a
        // label when none is given, and any other type uses the supplied name as it is.
        int type = intent.getIntExtra("type", 0);
        int yalpType = intent.getIntExtra("yalp_type", 0);
        int progress = intent.getIntExtra("progress", 0);
        String packageName = intent.getStringExtra("packageName");
        if (type == 5) {
            updateGoogleServiceProgress(progress);
        } else if (type == 4) {
            String appName = intent.getStringExtra("appName");
            // For type 4 with no appName extra, the label comes from the cache or else from
            // PackageManager. A package that is not installed leaves it null, and it is then shown
            // as "".
            if (appName == null && packageName != null) {
                appName = mAppNames.get(packageName);
                if (appName == null) {
                    PackageManager pm = getPackageManager();
                    try {
                        appName = pm.getApplicationLabel(
                                pm.getApplicationInfo(packageName,
                                        0)
                        ).toString();
                        mAppNames.put(packageName, appName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Log.e("DownService", "DownService/onStartCommand:" + e.toString());
                    }
                }
            }
            updateNotification(packageName, appName == null ? "" : appName,
                    progress, type, yalpType, intent);
        } else {
            String appName = intent.getStringExtra("appName");
            // Other types cache the supplied name, so a later type 4 update for the same package
            // without a name finds it here.
            if (appName != null && packageName != null) {
                mAppNames.put(packageName, appName);
            }
            updateNotification(packageName, appName == null ? "" : appName,
                    progress, type, yalpType, intent);
        }
    }

    private void updateState(Intent intent) {
        String pkgName = intent.getStringExtra("packageName");
        // State defaults to 2 when absent, and only 1 cancels. The id stays in the map, so later
        // notifications for the package reuse it.
        int state = intent.getIntExtra("state", 2);
        int notifiId = getNotificationId(pkgName);
        LogUtil2.d("DownService0216", "state:" + state);
        if (state == 1) {
            getNotificationManager().cancel(notifiId);
        }
    }

    private void updateNotification(String packageName, String appName, int progress,
                               int type, int yalpType, Intent intent) {
        // Keyed by package name, so every update for a package edits the same notification.
        int notificationId = getNotificationId(packageName);
        boolean isJmode = AppConfig.isFlagJ(service);
        Notification notification;
        String contentText;
        String titleText;
        if (progress < 100) {
            String speed = intent.getStringExtra("speed");
            String needTime = intent.getStringExtra("needTime");
            // Speed and remaining time are shown only when both are present, using the resource
            // template or, when the lookup returns null, the built-in one. Otherwise the content
            // is the bare percentage.
            if (speed != null && needTime != null) {
                String key = ResourceUtil2.getString(this, "speed_and_rest_time");
                if (key == null) {
                    key = "%s  剩余时间 %s";
                }
                contentText = String.format(key, speed, needTime);
            } else {
                contentText = String.format("%d%%", progress);
            }
            // When AppConfig.isFlagJ is true, types 4, 7 and 9, and any type with yalpType 3, get
            // the resource-downloading title. Otherwise only type 4 does, and everything else gets
            // app_downloading.
            if (isJmode) {
                switch (type) {
                    case 4:
                    case 7:
                    case 9:
                        titleText = String.format(ResourceUtil2.getString(service, "app_resource_downloading"), appName);
                        break;
                    default:
                        if (yalpType == 3) {
                            titleText = String.format(ResourceUtil2.getString(service, "app_resource_downloading"), appName);
                        } else {
                            titleText = String.format(ResourceUtil2.getString(service, "app_downloading"), appName);
                        }
                        break;
                }
            } else {
                if (type == 4) {
                    titleText = String.format(ResourceUtil2.getString(service, "app_resource_downloading"), appName);
                } else {
                    titleText = String.format(ResourceUtil2.getString(service, "app_downloading"), appName);
                }
            }

            // The percentage is appended to the title as well, e.g. progress 42 gives "<title>
            // 42%".
            titleText += String.format("  %d%%", progress);
            notification = getNotificationBuilder()
                    .setTitle(titleText)
                    .setContent(contentText)
                    .setProgress(100, progress, false)
                    .build(service);
            getNotificationManager().notify(notificationId, notification);
        } else {
            // At 100 or above the listed types end with the notification removed and the id
            // forgotten; every other type switches to an installing notification with the bar at
            // its progress value.
            if (isJmode) {
                if (type == 6
                        || type == 4
                        || type == 7
                        || type == 9
                        || type == 10) {
                    if (notificationId != 0) {
                        getNotificationManager().cancel(notificationId);
                        mNotificationIds.remove(packageName);
                    }
                    return;
                }
            } else {
                if (type == 6
                        || type == 4) {
                    if (notificationId != 0) {
                        getNotificationManager().cancel(notificationId);
                        mNotificationIds.remove(packageName);
                    }
                    return;
                }
            }
            contentText = ResourceUtil2.getString(service, "installing_now");
            if (type == 4) {
                titleText = String.format(ResourceUtil2.getString(service, "app_resource_installing"), appName);
            } else {
                titleText = String.format(ResourceUtil2.getString(service, "app_installing"), appName);
            }
            notification = getNotificationBuilder()
                    .setTitle(titleText)
                    .setContent(contentText)
                    .setProgress(100, progress, false)
                    .build(service);
            getNotificationManager().notify(notificationId, notification);
        }
    }

    private int getNotificationId(String packageName) {
        // Unknown names get the next counter value and keep it until removed. With the counter at
        // 3, the first name gets 4 and the next gets 5.
        Integer integer = mNotificationIds.get(packageName);
        if (integer == null) {
            integer = ++mNotificationIdCount;
            //1 是谷歌服务下载进度通知的id。
            if (integer == 1) {
                integer = ++mNotificationIdCount;
            }
            //2 是前台服务通知的id。
            if ((integer) == 2) {
                integer = ++mNotificationIdCount;
            }
            mNotificationIds.put(packageName, integer);
        }
        return integer;
    }

    /**
     * Starts at 3, so the first id handed out is 4.
     */
    private int mNotificationIdCount = 3;

    private void updateGoogleServiceProgress(int progress) {
        NotificationManager manager = getNotificationManager();
        // Id 1 is reserved for this notification. It is posted on every update and cancelled right
        // after when progress is exactly 100.
        manager.notify(
                1,
                getNotificationBuilder()
                        .setTitle(ResourceUtil2.getString(service, "download_google_service"))
                        .setContent(String.format("%d%%", progress))
                        .setProgress(100, progress, false).build(service));
        if (progress == 100) {
            manager.cancel(1);
        }
    }

    private NotificationHelper.NotificationBuilder getNotificationBuilder() {
        // Built on first use and returned to every caller after that, starting with a MainActivity
        // content intent, a default content text and the icon; callers set their own title,
        // content and progress on it.
        if (mNb == null) {
            Resources res = service.getResources();
            int iconRes = res.getIdentifier("icon", "drawable", service.getPackageName());

            String title = ResourceUtil2.getString(service, "note_background_running_download");
            String appname = ResourceUtil2.getString(service, "app_name");
            String msg = String.format(ResourceUtil2.getString(service, "app_running_download"), appname);
            Intent in = new Intent(this, MainActivity.class);
            PendingIntent resultIntent = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);

            mNb = new NotificationHelper.NotificationBuilder()
                    .setContentIntent(resultIntent)
                    .setContent(title)
                    .setIconName("icon");
        }
        return mNb;
    }

    private NotificationManager getNotificationManager() {
        if (mNm == null) {
            mNm = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        return mNm;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("DownService", "onUnbind");
        binder.setHandlePause(false);
        // Returning true makes the system call onRebind on later binds, which is where the
        // handle-pause flag is set again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i("DownService", "onRebind");
        binder.setHandlePause(true);
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DownService",String.format("DownService/onDestroy:thread(%s)",
                Thread.currentThread().getName()));
        if (binder != null) {
            // Cancels the manager's tasks, drops the foreground notification and quits the worker
            // looper; runnables still queued there are discarded by quit.
            binder.cancelAllTasks();
        }
        stopForeground(true);
        mHandler.getLooper().quit();
    }

    private DownManager foregroundBinder;
    public static void startForegroundExternal(Context appContext, String foregroundId) {
        // Explicit component plus the package-prefixed action that onStartCommand checks; a failed
        // startService, such as the platform refusing a start, is logged and not thrown.
        Intent intent = new Intent(appContext.getPackageName() + "action.startForeground");
        ComponentName componentName = new ComponentName(appContext, DownService.class);
        intent.setComponent(componentName);
        intent.putExtra("key_foreground_id", foregroundId);
        try {
            appContext.startService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("DownService", "DownService/startForegroundExternal:" + ex.toString());
        }
    }

    public static void stopForegroundExternal(Context appContext, String packageName) {
        // Sends the matching stop for an id given to startForegroundExternal; the extra key is the
        // same, so both reach the same set entry.
        Intent intent = new Intent(appContext.getPackageName() + "action.stopForeground");
        ComponentName componentName = new ComponentName(appContext, DownService.class);
        intent.setComponent(componentName);
        intent.putExtra("key_foreground_id", packageName);
        try {
            appContext.startService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("DownService", "DownService/stopForegroundExternal:" + ex.toString());
        }
    }

    /**
     * Asks the service to cancel the notification keyed by this name ("action.close.process.state").
     */
    public static void removeNotification(Context appContext, String packageName) {
        // The name goes in the packageName extra, which cancelNotification uses to look up the id
        // stored for it.
        Intent intent = new Intent("action.close.process.state");
        intent.setComponent(new ComponentName(appContext, DownService.class));
        intent.putExtra("packageName", packageName);
        try {
            appContext.startService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("DownService", "DownService/removeNotification:" + ex.toString());
        }
    }

    /**
     * Shows the download notification for this name at 0% ("action_notify_progress"); the same
     * name is later updated and removed with removeNotification.
     */
    public static void addNotification(Context appContext, String name) {
        Intent intent = new Intent("action_notify_progress");
        intent.setComponent(new ComponentName(appContext, DownService.class));
        intent.putExtra("key_progress", 0);
        intent.putExtra("key_app_name", name);
        try {
            appContext.startService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("DownService", "DownService/addNotification:" + ex.toString());
        }
    }

    // The work below holds the service in the foreground under its own id, as
    // startForegroundExternal / stopForegroundExternal do; each start pairs with its end.
    public static void onInstallStart(Context appContext, String packageName) {
        startForegroundExternal(appContext, packageName);
    }

    public static void onInstallEnd(Context appContext, String packageName) {
        stopForegroundExternal(appContext, packageName);
    }

    public static void onSplitRefreshStart(Context appContext, String packageName) {
        startForegroundExternal(appContext, packageName);
    }

    public static void onSplitRefreshEnd(Context appContext, String packageName) {
        stopForegroundExternal(appContext, packageName);
    }

    public static void addCheckingPkg(Context appContext, String packageName) {
        // These pairs pass the package name as the foreground id, so checking, installing and
        // split refresh of one package share a single set entry, and whichever end call comes
        // first releases that hold.
        startForegroundExternal(appContext, packageName);
    }

    public static void removeCheckingPkg(Context appContext, String packageName) {
        stopForegroundExternal(appContext, packageName);
    }

    /** Ends the foreground hold of the task with this id. */
    public static void removeTask(Context appContext, String taskId) {
        stopForegroundExternal(appContext, taskId);
    }

    /**
     *  取消通知
     */
    private void cancelNotification(Intent intent){
        // Looks up the id for the name sent in packageName; the map entry is kept after the
        // cancel, so a later notification under the same name reuses this id.
        String pkgName = intent.getStringExtra("packageName");
        int notificationId = getNotificationId(pkgName);
        getNotificationManager().cancel(notificationId);
    }

}
