/*
 * Registers a notification channel, builds a notification and can optionally post it.
 * createNotification first calls createNotificationChannel3. On Android O and up, when the app
 * also targets O, it builds with the platform Notification.Builder on that channel. Otherwise it
 * uses NotificationCompat with no channel. It then sets the clear-behaviour flag and posts under
 * the caller's id when asked. cancelNotification removes whatever was posted under that same id.
 */
package com.mibelor.xapk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class NotificationUtil {

  private static final String LOG_TAG = "NotificationUtil";

  /**
   * Returns null below Android O, or when the app targets a lower SDK, because channels only apply
   * when both are O or higher. An empty id or name falls back to the last segment of the package
   * name; for example "com.example.tool" gives "tool". An importance of -1 becomes IMPORTANCE_LOW,
   * and any other value is passed through unchanged.
   */
  public static NotificationChannel createNotificationChannel3(Context context,String channelId,String channelName,int inportance){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
      String packageName = context.getPackageName();
      // split takes a regular expression, so the dot is escaped. An unescaped "." would match
      // every character and return an empty array, and the index on the next lines would then
      // throw.
      String[] strArr = packageName.split("\\.");
      Log.d("NotificationUtil", "createNotificationChannel: " + packageName + ", " + strArr.length);
      if (TextUtils.isEmpty(channelId)) channelId = strArr[strArr.length - 1];
      if (TextUtils.isEmpty(channelName)) channelName = strArr[strArr.length - 1];
      if (inportance == -1) inportance = NotificationManager.IMPORTANCE_LOW;
      NotificationChannel notificationChannel = new NotificationChannel(
              channelId, channelName, inportance);
      notificationChannel.enableLights(true);
      notificationChannel.setLightColor(Color.GREEN);
      notificationChannel.setShowBadge(true);
      notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // The channel must be registered with the system before any notification can be posted on
      // its id.
      notificationManager.createNotificationChannel(notificationChannel);
      return notificationChannel;
    }else{
      return null;
    }

  }

  /**
   * 取消通知
   */
  public static void cancelNotification(Context context,int notifyId){
    // NOTIFICATION_SERVICE is a static constant; here it is read through the instance.
    String ns = context.NOTIFICATION_SERVICE;
    NotificationManager mnotificationManager = (NotificationManager) context.getSystemService(ns);
    // notifyId must match the finalRandom id that createNotification used when posting.
    mnotificationManager.cancel(notifyId);
  }

  /**
   * @param is8Reminder 为true时通知不可清除
   */
  public static Notification createNotification(Context context,String title,String content,PendingIntent pendingIntent,int from,int finalRandom,boolean is8Reminder,boolean send){
    Notification notification = null;
    try{
      //不传渠道id和名称时使用默认值
      NotificationChannel notificationChannel = NotificationUtil.createNotificationChannel3(context, null, null, from);
      NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // This repeats the channel method's own version gate and also requires the channel it
      // returned.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >=Build.VERSION_CODES.O && notificationChannel!=null){
        Notification.Builder builder=new Notification.Builder(context,notificationChannel.getId())
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.gamestoday_icon)
        ;
        if(pendingIntent!=null){//点击的意图ACTION是跳转到Intent
          builder.setWhen(System.currentTimeMillis())
                  .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.gamestoday_icon))
                  .setContentIntent(pendingIntent);
        }
        // Without a pendingIntent, only the title, text and small icon are set.
        notification = builder.build();
      }else{
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.gamestoday_icon);
        if(pendingIntent != null){
          // 通知出现在状态栏时显示的ticker文本
          builder.setTicker("ourplay")
                  //通知时间
                  .setWhen(System.currentTimeMillis())
                  .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.gamestoday_icon))
                  //点击事件
                  .setContentIntent(pendingIntent)
                  //使用当前的用户默认设置添加声音、闪灯和振动效果
                  .setDefaults(Notification.DEFAULT_ALL)
                  //bigText样式可以显示较长的文字
                  .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                  .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
        notification = builder.build();
      }

      if(notification!=null){
        // Flags are OR'd into the built object. FLAG_NO_CLEAR keeps the notification through a
        // user's "clear all", while FLAG_AUTO_CANCEL removes it once tapped.
        if(is8Reminder){
          notification.flags |= Notification.FLAG_NO_CLEAR;
        }else{
          notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        if(send){
          // Posting again with the same finalRandom id replaces the earlier notification instead
          // of adding a second one.
          mNotifyMgr.notify(finalRandom,notification);
          Log.d(LOG_TAG,"notify");
        }
      }
      Log.d(LOG_TAG,"createNotification: " + notification.toString());

    }catch (Exception e){
      e.printStackTrace();
    }

    return notification;
  }
}
