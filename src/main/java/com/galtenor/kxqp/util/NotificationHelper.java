/*
 * Builds and posts Android notifications in two ways: a fluent NotificationBuilder that keeps its
 * settings in fields until build, and static one-call helpers, with install and environment
 * notifications layered on top through a shared instance. On Android 8.0+ with a target SDK of at
 * least 26, each path first registers a notification channel named after the last segment of the
 * package name and builds against it. Otherwise it uses the legacy builder, with priority and
 * defaults on the notification itself. A notification is posted under its integer id only when
 * asked, and the same id later cancels it. Install notifications derive their id from the package
 * name, so showing and cancelling need no stored state.
 */
package com.galtenor.kxqp.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;

public class NotificationHelper {

    /**
     * Setters only store values and return this; nothing touches the system until build or
     * buildOrThrow, so setters may be called in any order, and one builder can be built again to
     * re-post with changed fields such as progress.
     */
    public static class NotificationBuilder {
        /**
         * -1 means not set; createChannel then falls back to IMPORTANCE_LOW.
         */
        private int channelImportance = -1;
        // -3 means no priority was set
        private int priority = -3;
        private String title;
        private String content;
        private PendingIntent contentIntent;
        /**
         * Defaults to 0 when never set, so builders that skip setNotifyId all post, and replace
         * each other, under id 0.
         */
        private int notifyId;
        private boolean ongoing;
        private boolean shouldNotify;
        private String iconName;
        private Bitmap largeIcon;
        /**
         * 0 means no progress bar; any non-zero max turns one on at build.
         */
        private int progressMax;
        private int progress;
        private boolean indeterminate;
        /**
         * Bit mask of Notification.DEFAULT_* flags; 0 means none were given.
         */
        private int defaults;
        private CharSequence ticker;


        @TargetApi(26)
        private NotificationChannel createChannel(Context context) {
            NotificationChannel mNotificationChannel = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = context.getPackageName();
                String[] split = CHANNEL_ID.split("\\.");
                // Example: a package "com.example.app" splits into three parts and gives id and
                // name "app"; a package with no dot is used whole.
                CHANNEL_ID = split[split.length - 1];
                String CHANNEL_NAME = CHANNEL_ID;
                if (channelImportance == -1) {
                    channelImportance = NotificationManager.IMPORTANCE_LOW;
                }
                mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, channelImportance);
                // Only the lights and vibrate bits of defaults reach the channel; a sound bit is
                // not checked here. With no defaults at all, lights are on.
                if (defaults != 0) {
                    if ((defaults & Notification.DEFAULT_LIGHTS) == Notification.DEFAULT_LIGHTS) {
                        mNotificationChannel.enableLights(true);
                    }
                    if ((defaults & Notification.DEFAULT_VIBRATE) == Notification.DEFAULT_VIBRATE) {
                        mNotificationChannel.enableVibration(true);
                    }
                } else {
                    //默认开启闪光
                    mNotificationChannel.enableLights(true);
                }
                // Notification.PRIORITY_MAX is 2; only that priority raises the channel to
                // IMPORTANCE_HIGH, overriding whatever channelImportance gave.
                if (priority == Notification.PRIORITY_MAX) {
                    mNotificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                }
                mNotificationChannel.setLightColor(Color.GREEN);
                mNotificationChannel.setShowBadge(true);
                mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Registering an id that already exists does not reset the importance the system
                // holds for it, so later changes to channelImportance or priority may not take
                // effect for that id.
                nm.createNotificationChannel(mNotificationChannel);
            }
            return mNotificationChannel;
        }

        /**
         * Shared body of build and buildOrThrow: it takes the channel path when createChannel
         * returned a channel and the legacy path otherwise, then sets flags and posts if asked.
         */
        private Notification buildNotification(Context context) {
            NotificationChannel mNotificationChannel = createChannel(context);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            Notification notification = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O
                    && mNotificationChannel != null) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, mNotificationChannel.getId())
                        .setContentTitle(title);
                String model = Build.MODEL;
                LogUtil2.d("NotificationUtil", "createNotification mode" + model);
                // Only for model "mi 8" (compared lower-cased) at exactly API 28 is the builder
                // priority set, to 2-1 = 1, which is NotificationCompat.PRIORITY_HIGH; on this
                // path the priority field is never applied.
                if (!StringUtils.isEmpty(model) && model.toLowerCase().equals("mi 8") && Build.VERSION.SDK_INT == 28) {
                    LogUtil2.d("NotificationUtil", "createNotification mi 8");
                    builder.setPriority(2-1);
                }
                builder.setContentText(content)
                        .setSmallIcon(ResourceUtil2.getDrawableId(context, !TextUtils.isEmpty(iconName) ? iconName : "icon"));
                // Ticker, timestamp, large icon and tap intent are set together and only when a
                // content intent exists; a null or empty ticker falls back to the app_name string.
                if (contentIntent != null) {
                    builder.setTicker(TextUtils.isEmpty(ticker) ? ResourceUtil2.getString(context, "app_name") : ticker)
                            .setWhen(System.currentTimeMillis())
                            .setLargeIcon(largeIcon == null ? BitmapFactory.decodeResource(context.getResources(),
                                    ResourceUtil2.getDrawableId(context, "icon"))
                                    : largeIcon)
                            .setContentIntent(contentIntent);
                }
                if(progressMax != 0) {
                    builder.setProgress(progressMax, progress, indeterminate);
                }
                notification = builder.build();
            } else {
                // Legacy path: the large icon is always the decoded "icon" drawable, and the
                // style, priority, progress and defaults below are applied only when a content
                // intent is set.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(ResourceUtil2.getDrawableId(context, !TextUtils.isEmpty(iconName) ? iconName : "icon"));
                if (contentIntent != null) {
                    builder.setTicker(TextUtils.isEmpty(ticker) ? ResourceUtil2.getString(context, "app_name") : ticker)
                            .setWhen(System.currentTimeMillis())
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                    ResourceUtil2.getDrawableId(context, "icon")))
                            .setContentIntent(contentIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                            .setPriority(priority == -3 ? Notification.PRIORITY_DEFAULT : priority);
                    // Progress wins over defaults: with a non-zero progressMax, the defaults mask
                    // is never applied on this path.
                    if (progressMax != 0) {
                        builder.setProgress(progressMax, progress, indeterminate);
                    } else if (defaults != 0) {
                        builder.setDefaults(defaults);
                    }
                }
                notification = builder.build();
            }
            if (notification != null) {
                // Auto-cancel is added to the flags the builder set, plus no-clear when ongoing.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                if (ongoing) {
                    notification.flags |= Notification.FLAG_NO_CLEAR;
                }
                // Without setShouldNotify(true), the notification is only returned, and posting it
                // is left to the caller.
                if (shouldNotify) {
                    mNotificationManager.notify(notifyId, notification);
                }
            }
            return notification;
        }

        public NotificationBuilder() {
        }

        public NotificationBuilder setShouldNotify(boolean shouldNotify) {
            this.shouldNotify = shouldNotify;
            return this;
        }

        public NotificationBuilder setIconName(String iconName) {
            this.iconName = iconName;
            return this;
        }

        public NotificationBuilder setLargeIcon(Bitmap largeIcon) {
            this.largeIcon = largeIcon;
            return this;
        }

        public NotificationBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public NotificationBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public NotificationBuilder setContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        public NotificationBuilder setChannelImportance(int channelImportance) {
            this.channelImportance = channelImportance;
            return this;
        }

        public NotificationBuilder setOngoing(boolean ongoing) {
            this.ongoing = ongoing;
            return this;
        }

        public NotificationBuilder setNotifyId(int notifyId) {
            this.notifyId = notifyId;
            return this;
        }

        public NotificationBuilder setProgress(int max, int progress, boolean indeterminate) {
            this.progressMax = max;
            this.progress = progress;
            this.indeterminate = indeterminate;
            return this;
        }

        public NotificationBuilder setDefaults(int defaults) {
            this.defaults = defaults;
            return this;
        }
        
        public NotificationBuilder setPriority(int priority){
            this.priority = priority;
            return this;
        }
        
        public NotificationBuilder setTicker(CharSequence ticker){
            this.ticker = ticker;
            return this;
        }

        /**
         * Any Exception from building or posting is printed and null is returned, so callers must
         * handle a null result.
         */
        public Notification build(Context context) {
            // 当前方法屏蔽异常 , throwable 则不会被捕获
            Notification notification = null;
            try {
                notification = buildNotification(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return notification;
        }

        /**
         * Same work as build, but exceptions reach the caller.
         */
        public Notification buildOrThrow(Context context) {
            return buildNotification(context);
        }
    }


    //这里是检查和创建渠道
    @TargetApi(26)
    public static NotificationChannel createNotificationChannel2(Context context, String channelId, String channelName
            , int importance) {
        // An empty channelId or channelName falls back to the last package-name segment, and
        // importance -1 means IMPORTANCE_LOW. Unlike the builder's channel, lights are always
        // enabled. Returns null below API 26 or when the target is below 26.
        NotificationChannel mNotificationChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = context.getPackageName();
            String[] split = CHANNEL_ID.split("\\.");
            Log.d("NotificationUtil", "createNotificationChannel: " + CHANNEL_ID + ", " + split.length);
            if (TextUtils.isEmpty(channelId)) {
                channelId = split[split.length - 1];
            }
            if (TextUtils.isEmpty(channelName)) {
                channelName = split[split.length - 1];
            }
            if (importance == -1) {
                importance = NotificationManager.IMPORTANCE_LOW;
            }
            mNotificationChannel = new NotificationChannel(channelId, channelName, importance);
            mNotificationChannel.enableLights(true);
            mNotificationChannel.setLightColor(Color.GREEN);
            mNotificationChannel.setShowBadge(true);
            //锁屏可见
            mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(mNotificationChannel);
        }
        return mNotificationChannel;
    }

    /**
     * One-shot variant of NotificationBuilder with fewer options: no progress, custom ticker,
     * large icon or priority.
     */
    public static Notification createNotification(Context context, String iconName, String title, String content,
                                                  PendingIntent contentIntent
            , int channelImportance, int notifyId, boolean ongoing, boolean shouldNotify) {

        Notification notification = null;
        try {
            // Null id and name mean every notification from this method uses the one default
            // channel id, shared with the builder's channel.
            NotificationChannel mNotificationChannel = createNotificationChannel2(context, null, null,
                    channelImportance);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O
                    && mNotificationChannel != null) {
                // The framework Notification.Builder is used with the channel id here, while the
                // legacy branch uses NotificationCompat.
                Notification.Builder builder = new Notification.Builder(context, mNotificationChannel.getId())
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(ResourceUtil2.getDrawableId(context, TextUtils.isEmpty(iconName) ? "icon" : iconName));

                if (contentIntent != null) {
                    builder.setTicker(ResourceUtil2.getString(context, "app_name"))
                            .setWhen(System.currentTimeMillis())
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                    ResourceUtil2.getDrawableId(context, "icon")))
                            .setContentIntent(contentIntent);
                }
                notification = builder.build();
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(ResourceUtil2.getDrawableId(context, TextUtils.isEmpty(iconName) ? "icon" : iconName));
                if (contentIntent != null) {
                    // With a content intent, the legacy path applies DEFAULT_ALL and
                    // PRIORITY_DEFAULT; without one, only title, text and small icon are set.
                    builder.setTicker(ResourceUtil2.getString(context, "app_name"))
                            .setWhen(System.currentTimeMillis())
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                    ResourceUtil2.getDrawableId(context, "icon")))
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                            .setPriority(Notification.PRIORITY_DEFAULT);
                }

                notification = builder.build();
            }
            // The builder's flags are kept: no-clear is added when ongoing, auto-cancel
            // otherwise.
            if (notification != null) {
                //一直显示，不可被清除。
                if (ongoing) {
                    notification.flags |= Notification.FLAG_NO_CLEAR;
                } else {
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                }
                if (shouldNotify) {
                    mNotificationManager.notify(notifyId, notification);
                    Log.d("NotificationUtil", "notify");
                }
            }
            Log.d("NotificationUtil", "createNotification: " + notification.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when anything before build throws; a failure after build, such as in notify, still
        // returns the built notification.
        return notification;
    }

    /**
     * Cancels by id with no tag, matching how notify(id, ...) posts in this class.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    // ---- install and environment notifications, one per package ----

    private static final NotificationHelper INSTANCE = new NotificationHelper();
    /**
     * A fixed id, so each environment-ready notification replaces the previous one instead of
     * stacking.
     */
    private static final int ENVIRONMENT_READY_ID = 0x6e76;

    /**
     * Created eagerly; the instance holds no fields, so every reference behaves the same.
     */
    public static NotificationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Null when the package has no launch activity, and createNotification then skips ticker,
     * timestamp, large icon and tap action. FLAG_IMMUTABLE is added only from API 23, and with
     * request code 0 and FLAG_UPDATE_CURRENT every call reuses one PendingIntent and refreshes its
     * extras.
     */
    private static PendingIntent launchIntent(Context context) {
        android.content.Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return null;
        }
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        return PendingIntent.getActivity(context, 0, intent, flags | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Stable per package, so show and cancel agree without storing ids; for example "a".hashCode()
     * is 97. A null package maps to 0.
     */
    private static int installId(String packageName) {
        return packageName == null ? 0 : packageName.hashCode();
    }

    /**
     * "App installed" notification for the app, tapping it opens this app.
     */
    public void showInstallDoneNotification(Context context, com.galtenor.kxqp.platforms.GaltenorAppInfo info) {
        if (context == null || info == null) {
            return;
        }
        // The format string resource gets the app name as its argument, and the same name is the
        // title.
        String content = context.getString(com.mibelor.ggspace.main.R.string.notification_install_done, info.getAppName());
        // Not ongoing, so the notification gets FLAG_AUTO_CANCEL and goes away when tapped.
        createNotification(context, null, info.getAppName(), content, launchIntent(context),
                NotificationManager.IMPORTANCE_DEFAULT, installId(info.getAppPackageName()), false, true);
    }

    /**
     * Delegates unchanged to showInstallDoneNotification.
     */
    public void gameInstallSuccess(Context context, com.galtenor.kxqp.platforms.GaltenorAppInfo info) {
        showInstallDoneNotification(context, info);
    }

    /**
     * A null info is ignored; a null context is checked in the package-based method.
     */
    public void cancelInstallNotification(Context context, com.galtenor.kxqp.platforms.GaltenorAppInfo info) {
        if (info != null) {
            cancelInstallNotificationByPackage(context, info.getAppPackageName());
        }
    }

    public void cancelInstallNotificationByPackage(Context context, String packageName) {
        if (context != null && packageName != null) {
            cancelNotification(context, installId(packageName));
        }
    }

    /**
     * On a removed download: drops the package's notification from this helper (DownService
     * removes its own progress notification).
     */
    public void cancelProcessNotification(Context context, String packageName) {
        cancelInstallNotificationByPackage(context, packageName);
    }

    public void showEnvironmentReadyNotification(Context context) {
        if (context == null) {
            return;
        }
        // The title is the app_name string, posted with auto-cancel under ENVIRONMENT_READY_ID.
        createNotification(context, null, ResourceUtil2.getString(context, "app_name"),
                context.getString(com.mibelor.ggspace.main.R.string.notification_environment_ready), launchIntent(context),
                NotificationManager.IMPORTANCE_DEFAULT, ENVIRONMENT_READY_ID, false, true);
    }
}
