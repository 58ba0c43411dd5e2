/*
 * Keeps the daily-task period and its expired flag in a LiveData and keeps the periodic checker in
 * step with it. On creation it loads the saved values on an IO thread and registers for switch
 * data from the server. Both paths end in updateInfo, which posts a fresh info object. When the
 * task is active, updateInfo runs the reset and play-game checks and starts the checker; once the
 * task is expired, it stops the checker. refreshDailyTask, called by the checker, reruns those
 * checks only while the last delivered info is active.
 */
package com.galtenor.kxqp.gs.ui.medal.helper;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.NetworkHelper;
import com.galtenor.kxqp.gs.util.SwitchConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 每日任务信息管理器
 */
public class DailyTaskManager implements SwitchConfig.SwitchDataCallback {
     private static volatile DailyTaskManager instance;
     private final Application application;

     /**
      * Storage is read asynchronously, so info stays null until that load posts a value. Later
      * switch data from the server updates it through onDataReceived.
      */
     private DailyTaskManager(Context context) {
          application = (Application) context;
          loadFromStorage();
          // Registers this instance as the switch callback, so server switch data reaches
          // onDataReceived.
          SwitchConfig.getInstance(application).setDataCallback(this);
     }

     public static DailyTaskManager getInstance(Context context) {
          if (instance == null) {
               synchronized (DailyTaskManager.class) {
                    if (instance == null) {
                         instance = new DailyTaskManager(context.getApplicationContext());
                    }
               }
          }
          return instance;
     }

     /**
      * Field initializers run before the constructor body, so this is ready before loadFromStorage
      * can post to it.
      */
     MutableLiveData<DailyTaskInfo> info = new MutableLiveData<>();

     public LiveData<DailyTaskInfo> getInfo() {
          return info;
     }

     public void refreshDailyTask() {
          // A value that has been posted but not yet delivered is not seen here, so the checks
          // follow the last delivered state.
          DailyTaskInfo info = this.info.getValue();
          if (info == null) {
               return;
          }
          if (info.expired) {
               return;
          }
          TaskHelper.checkDailyReset(application);
          TaskHelper.checkPlayGameTask(application);
     }

     /**
      * Expects dates shaped like yyyy-MM-dd and keeps only month and day, giving "MM.dd - MM.dd".
      * Empty or shorter strings make substring throw, which is caught and turned into an empty
      * result.
      */
     public String getDateRange() {
          DailyTaskInfo info = this.info.getValue();
          if (info == null) {
               return "";
          }
          try {
               return info.startDate.substring(5, 7) +
                 "." +
                 info.startDate.substring(8, 10) +
                 " - " +
                 info.endDate.substring(5, 7) +
                 "." +
                 info.endDate.substring(8, 10);
          } catch (Exception e) {
               Log.e("DailyTaskDatetimeHelper", "getDate: " + e.getMessage());
               return "";
          }
     }

     @Override
     public void onDataReceived(JSONObject bean) {
          // isShow of 1 means active and any other value marks the task expired. A missing
          // dailyTask object marks it expired with empty dates, which also stops the checker.
          if (bean.has("dailyTask")) {
               try {
                    JSONObject dailyTask = bean.getJSONObject("dailyTask");
                    String startDate = dailyTask.getString("startDate");
                    String endDate = dailyTask.getString("endDate");
                    boolean show = dailyTask.getInt("isShow") == 1;
                    updateInfo(startDate, endDate, !show);
               } catch (JSONException e) {
                    e.printStackTrace();
               }
          } else {
               updateInfo("", "", true);
          }
     }

     private void loadFromStorage() {
          ThreadPool.io(new Runnable() {
               @Override
               public void run() {
                    String startDate = NetworkHelper.getDailyTaskStartDate(application);
                    String endDate = NetworkHelper.getDailyTaskEndDate(application);
                    // The stored show flag is inverted into expired, matching the server path.
                    boolean expired = !NetworkHelper.isDailyTaskShow(application);
                    updateInfo(startDate, endDate, expired);
               }
          });
     }

     /**
      * Runs on whichever thread delivered the data, either the IO pool or the switch callback.
      * postValue allows this off the main thread, but the new value may reach observers only after
      * the checks below have already run.
      */
     private void updateInfo(String startDate, String endDate, boolean expired) {
          DailyTaskInfo info = new DailyTaskInfo();
          info.startDate = startDate;
          info.endDate = endDate;
          info.expired = expired;
          this.info.postValue(info);

          if (!info.expired) {
               TaskHelper.checkDailyReset(application);
               TaskHelper.checkPlayGameTask(application);

               //定时检测任务是否失效
               DailyTaskChecker.getInstance(application).start();
          } else {
               //停止定时检测任务
               DailyTaskChecker.getInstance(application).stop();
          }
     }

     public static class DailyTaskInfo {
          public String startDate;
          public String endDate;
          public boolean expired;

          @Override
          public String toString() {
               return "DailyTaskDatetime{" +
                 "start='" + startDate + '\'' +
                 ", end='" + endDate + '\'' +
                 ", expired=" + expired +
                 '}';
          }
     }

}
